/*
 * Keeps a single shared game state: the current player, every category with its levels, and every
 * achievement, all loaded through ContentLoader. It reports the status of each level, and when a
 * level is completed it works out which achievements were earned and which levels were unlocked.
 * sharedInstance(player) must run first. Until it does, game() returns null, and ContentLoader's
 * category building depends on game(). Later calls only switch the player.
 */
package com.syvonor.davinci2.Game;

import android.graphics.Bitmap;
import android.util.Log;

import com.syvonor.davinci2.Game.Player.Player;
import com.syvonor.davinci2.Settings;

import java.util.ArrayList;
import java.util.List;

public class Game {
    private final static String TAG = Game.class.getName();
    private Player currentPlayer;
    private List<Achievement> allAchievements;
    private List<Category> allCategories;
    private static Game sharedInstance = null;

    private boolean isLoaded;

    /**
     * The first call creates the instance and loads the content. Later calls only swap the player
     * and never reload. The instance is assigned before reload() because loading categories builds
     * Game.Category objects through game().
     */
    public static Game sharedInstance(Player currentPlayer) {
        if (sharedInstance != null) {
            sharedInstance.changePlayer(currentPlayer);
        } else {
            Log.v(TAG, "Player already exists");
            sharedInstance = new Game(currentPlayer);
            sharedInstance.reload();
        }
        return sharedInstance;
    }

    public Game(Player currentPlayer) {
        this.currentPlayer = currentPlayer;
    }

    public static final Game game() {
        return sharedInstance;
    }

    public void changePlayer(Player newPlayer) {
        if (currentPlayer != newPlayer) {
            currentPlayer = newPlayer;
        }
    }

    /**
     * isLoaded is false while the load runs and becomes true only after categories, puzzles and
     * achievements are all in place.
     */
    public void reload() {
        isLoaded = false;

        allCategories = loadLevels();

        //заранее загружаем головоломки всех уровней
        for (Category category : allCategories) {
            for (GameLevel level : category.levels) {
                // Startup time grows with the total number of levels, because every puzzle is
                // loaded here.
                level.getPuzzle();
            }
        }
        allAchievements = loadAchievements();

        isLoaded = true;
    }

    public List<Category> getAllCategories() {
        return allCategories;
    }

    /**
     * The number is used directly as a 0-based list index, unlike Category.levelWithNumber. The
     * category must exist; if no name matches, selectedCat stays null and the call throws.
     */
    public GameLevel getGameLevel(String category, int number) {
        Category selectedCat = null;
        for (Category cat : allCategories) {
            if (cat.name.equals(category)) {
                Log.v(TAG, "CATEGORY = " + category);
                selectedCat = cat;
                break;
            }
        }
        return selectedCat.levels.get(number);
    }

    private List<Category> loadLevels() {

        List<Category> categories = ContentLoader.getListCategoriesInLocale();
        int catTempIdx = -1;
        Category catTemp = null;
        // For the "ru" locale, moves the category named "9victory" to the end of the list. If
        // several categories match, the last match is the one moved.
        if (Settings.instance().getLocale().equals("ru")) {
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).name.equals("9victory")) {
                    catTempIdx = i;
                    catTemp = categories.get(i);
                }
            }
            if (catTempIdx != -1) {
                categories.remove(catTempIdx);
                categories.add(catTemp);
            }
        }

        return categories;
    }


    public List<Achievement> loadAchievements() {
        return ContentLoader.extractAllAchievements();
    }


    /**
     * Uses a linear scan by id and returns null when nothing matches.
     */
    public Achievement getAchievement(String achievementID) {
        for (Achievement achievement : allAchievements) {
            if (achievement.getId().equals(achievementID)) {
                return achievement;
            }
        }
        return null;
    }

    public Player player() {
        return currentPlayer;
    }

    /**
     * Skips achievements already obtained, so each one is reported only once. Each newly earned
     * achievement is recorded on the player at once.
     */
    public List<Achievement> checkAchievements() {
        List<Achievement> result = new ArrayList<Achievement>();
        for (Achievement achievement : allAchievements) {
            if (!currentPlayer.isAchievementObtained(achievement.getId()) && achievement.isRequirementsSatisfied(currentPlayer)) {
                currentPlayer.achievementDidObtain(achievement.getId());
                result.add(achievement);
            }
        }
        return result;
    }

    /**
     * The checks run in order: a null level, then the paid lock when the level is not free and
     * neither the pro version nor all-levels is enabled, then completion, then the level's own
     * opening rule. So a locked paid level reports NOT_AVAILABLE even if the player completed it.
     */
    public LevelType statusForLevel(GameLevel level) {
        if (level == null) {
            Log.v(TAG, "Level == null");
            return LevelType.NOT_AVAILABLE;
        }
        if (!level.isFree && !Settings.instance().isProVersion() && !Settings.instance().isAllLevels()) {
            return LevelType.NOT_AVAILABLE;
        }
        if (currentPlayer.isLevelCompleted(level.getNumber(), level.getCategory())) {
            return LevelType.COMPLETED;
        }
        return level.isLevelOpened(currentPlayer) ? LevelType.OPENED : LevelType.CLOSED;
    }

    @SuppressWarnings("unchecked")
    public List[] levelDidComplete(GameLevel level) {
        if (currentPlayer == null) {
            Log.v(TAG, "currentPlayer is null");
        }
        List<GameLevel> lockedLevelsBefore = getAllClosedLevels();
        currentPlayer.levelDidComplete(level);
        List<GameLevel> lockedLevelsAfter = filterClosedLevels(lockedLevelsBefore);
        lockedLevelsBefore.removeAll(lockedLevelsAfter);
        return new List[]{checkAchievements(), lockedLevelsBefore};
    }

    public List<GameLevel> getAllClosedLevels() {
        List<GameLevel> closedLevels = new ArrayList<>();
        for (Category category : allCategories) {
            closedLevels.addAll(filterClosedLevels(category.levels));
        }
        return closedLevels;
    }

    /**
     * Keeps only CLOSED levels; NOT_AVAILABLE, OPENED and COMPLETED levels are left out.
     */
    public List<GameLevel> filterClosedLevels(List<GameLevel> levels) {
        List<GameLevel> lockedLevels = new ArrayList<>();
        for (GameLevel level : levels) {
            LevelType status = statusForLevel(level);
            if (status == LevelType.CLOSED) {
                lockedLevels.add(level);
            }
        }
        return lockedLevels;
    }

    public int totalLevelsCount() {
        int count = 0;
        for (Category category : allCategories) {
            count += category.levels.size();
        }
        return count;
    }

    /**
     * Category is an inner class, so each instance is tied to a Game instance and is created with
     * game().new Category.
     */
    public class Category {
        private String EXTENSION = ".png";
        public String name;
        public List<GameLevel> levels;

        public Category(String name, List<GameLevel> levels) {
            this.name = name;
            this.levels = levels;
        }

        /**
         * Uses 1-based numbering: level 1 maps to index 0.
         */
        public GameLevel levelWithNumber(int level) {
            return this.levels.get(level - 1);
        }

        /**
         * Loads "<name>.png" from the images folder, so a category named "football" uses
         * football.png.
         */
        public Bitmap icon() {
            String imageName = name + EXTENSION;
            return ContentLoader.imageNamed(imageName);
        }
    }

    public enum LevelType {
        NOT_AVAILABLE,
        COMPLETED,
        OPENED,
        CLOSED
    }
}
