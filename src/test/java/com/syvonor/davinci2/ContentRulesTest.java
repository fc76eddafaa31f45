/*
 * Each test starts from the game that TestGame.start returns, so completions, hint counts and the
 * pro flag do not carry over between tests. The assertions name concrete content: the categories
 * logic and math, logic levels 0 to 3 with level 3 paid and level 1 a 3x3 fifteen puzzle, math
 * levels 0 and 1, and the achievements first, second and logic_master.
 */
package com.syvonor.davinci2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvonor.davinci2.Game.Achievement;
import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.GameLevel;
import com.syvonor.davinci2.Game.Player.Player;
import com.syvonor.davinci2.Game.Player.ProfilesManager;
import com.syvonor.davinci2.Game.Requirements.CountRequirement;
import com.syvonor.davinci2.Game.Requirements.LevelRequirement;
import com.syvonor.davinci2.Game.TextRiddle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game rules, on the shipped content: parsing, level status, answer checking,
 * completion with newly opened levels and chained achievements, and saved players.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentRulesTest {
    /**
     * Game under test, set anew before each test.
     */
    private Game game;

    @Before
    public void setUp() {
        game = TestGame.start();
    }

    private List<String> ids(List<Achievement> achievements) {
        // Keeps list order, so the comparisons check the order of the achievements as well.
        List<String> ids = new ArrayList<>();
        for (Achievement achievement : achievements) {
            ids.add(achievement.getId());
        }
        return ids;
    }

    @Test
    public void contentLoaderReadsLevelsRequirementsAndPuzzles() {
        List<Game.Category> categories = game.getAllCategories();
        assertEquals("logic", categories.get(0).name);
        assertEquals("math", categories.get(1).name);
        GameLevel paid = game.getGameLevel("logic", 3);
        assertFalse(paid.isFree);
        assertTrue(game.getGameLevel("logic", 0).isFree);
        assertEquals(GameLevel.LevelType.FIFTEENS, game.getGameLevel("logic", 1).getType());
        assertEquals(3, game.getGameLevel("logic", 1).getFifteen().getSize());
        assertTrue(game.getGameLevel("logic", 2).getRequirements().get(0) instanceof LevelRequirement);
        assertTrue(game.getGameLevel("math", 1).getRequirements().get(0) instanceof CountRequirement);
        assertTrue(game.getGameLevel("logic", 0).getRequirements().isEmpty());

        TextRiddle riddle = game.getGameLevel("logic", 0).getPuzzle();
        assertEquals("logic1.png", riddle.getImage());
        assertEquals("red apple", riddle.getRightAnswer());
        // Hints are found by the exact wrong answer, so case matters and "Pear" gets none.
        assertTrue(riddle.getHintByWrongAnswer("pear").length() > 0);
        assertNull(riddle.getHintByWrongAnswer("Pear"));
        TextRiddle numeric = game.getGameLevel("math", 0).getPuzzle();
        assertEquals(TextRiddle.PuzzleType.NUMERIC, numeric.getType());
        // The math riddle is numeric and needs the calculator; the logic riddle does not.
        assertTrue(numeric.getNeedCalc());
        assertFalse(riddle.getNeedCalc());

        assertEquals(Arrays.asList("first", "second", "logic_master"), ids(game.loadAchievements()));
        // A count requirement without a category counts all levels and says so.
        assertEquals("2 levels solved in all",
                game.getGameLevel("math", 1).getRequirements().get(0).description());
    }

    @Test
    public void statusForLevelCoversEveryBranch() {
        // A null level counts as not available.
        assertEquals(Game.LevelType.NOT_AVAILABLE, game.statusForLevel(null));
        GameLevel first = game.getGameLevel("logic", 0);
        GameLevel closed = game.getGameLevel("logic", 2);
        GameLevel paid = game.getGameLevel("logic", 3);
        assertEquals(Game.LevelType.OPENED, game.statusForLevel(first));
        assertEquals(Game.LevelType.CLOSED, game.statusForLevel(closed));
        // A paid level reads as NOT_AVAILABLE rather than CLOSED until the pro version is set.
        assertEquals(Game.LevelType.NOT_AVAILABLE, game.statusForLevel(paid));

        game.levelDidComplete(first);
        assertEquals(Game.LevelType.COMPLETED, game.statusForLevel(first));
        // Completing level 0 meets level 2's level requirement, so level 2 opens.
        assertEquals(Game.LevelType.OPENED, game.statusForLevel(closed));

        Settings.instance().upgradeToPro();
        assertEquals(Game.LevelType.OPENED, game.statusForLevel(paid));
    }

    @Test
    public void checkAnswerMatchesWholeWordsInAnyOrderAndFoldsLetters() {
        TextRiddle riddle = game.getGameLevel("logic", 0).getPuzzle();
        // Case and surrounding spaces are ignored, and the words may come in either order.
        assertTrue(riddle.checkAnswer("  Apple RED "));
        // Extra words are allowed as long as every answer word is present.
        assertTrue(riddle.checkAnswer("a red apple indeed"));
        assertFalse(riddle.checkAnswer("pear"));
        // Words must match whole, so "apples" does not count as "apple".
        assertFalse(riddle.checkAnswer("apples"));

        // ё folds to е and й to и, so "Чаи черныи" matches, while "чаинки" is a different word.
        TextRiddle russian = new TextRiddle("?", Arrays.asList("чёрный чай"), null, null);
        assertTrue(russian.checkAnswer("Чаи черныи"));
        assertFalse(russian.checkAnswer("чаинки черныи"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void levelDidCompleteOpensLevelsAndChainsAchievements() {
        // Index 0 holds the achievements gained and index 1 the levels newly opened; one
        // completion yields both first and second, since second is chained on first.
        List[] first = game.levelDidComplete(game.getGameLevel("logic", 0));
        assertEquals(Arrays.asList("first", "second"), ids(first[0]));
        assertEquals(Arrays.asList(game.getGameLevel("logic", 2)), first[1]);

        // Two completed levels reach math level 1's count of 2 and also earn logic_master.
        List[] second = game.levelDidComplete(game.getGameLevel("logic", 1));
        assertEquals(Arrays.asList("logic_master"), ids(second[0]));
        assertEquals(Arrays.asList(game.getGameLevel("math", 1)), second[1]);

        // Completing a level again gains and opens nothing.
        List[] again = game.levelDidComplete(game.getGameLevel("logic", 1));
        assertTrue(again[0].isEmpty() && again[1].isEmpty());
    }

    @Test
    public void profilesManagerSavesAndReadsPlayers() {
        ProfilesManager profiles = ProfilesManager.sharedInstance();
        Player player = game.player();
        // The English player starts with 13 hint answers, while the Chinese profile starts with
        // 50.
        assertEquals(13, player.hintAnswersCount);
        // Creating a player under an existing name returns null.
        assertNull(profiles.createNewPlayer(Settings.PLAYER_EN));
        assertEquals(50, profiles.playerWithName(Settings.PLAYER_ZH).hintAnswersCount);

        game.levelDidComplete(game.getGameLevel("logic", 0));
        player.reduceHintAnswer();
        profiles.savePlayer(player);

        Player read = profiles.playerWithName(Settings.PLAYER_EN);
        // 13 minus the one hint used gives 12; the completed index-0 level reads back as level 1,
        // since isLevelCompleted counts from 1.
        assertEquals(12, read.hintAnswersCount);
        assertTrue(read.isLevelCompleted(1, "logic"));
        assertFalse(read.isLevelCompleted(2, "logic"));
        assertTrue(read.isAchievementObtained("second"));
        assertEquals(1, read.totalLevelsCompleted());
    }
}
