/*
 * Describes one level, identified by its category and number, with its puzzle type, icon, free
 * flag and unlock requirements. The level's content is parsed on demand into a TextRiddle or
 * FifteensPuzzle, and isLevelOpened checks the requirements against a Player. Equality and hashing
 * use only category and number, so two instances for the same level are interchangeable as map
 * keys.
 */
package com.syvonor.davinci2.Game;

import android.util.Log;

import com.syvonor.davinci2.Game.Player.Player;
import com.syvonor.davinci2.Game.Requirements.Requirement;
import com.syvonor.davinci2.R;
import com.syvonor.davinci2.Settings;
import com.syvonor.davinci2.fifteen.FifteensPuzzle;

import java.util.List;

public class GameLevel {

    public static enum LevelType {
        TEXTRIDDLE,
        FIFTEENS,
        MATCHES
    }


    private static final String TAG = GameLevel.class.getName();

    private final String category;
    private final int number;

    private LevelType type;
    private String icon;
    private List<Requirement> requirements;
    /**
     * Zero means not yet computed; a computed hash that happens to be zero is computed again on
     * each call.
     */
    private int cachedHash;
    public final boolean isFree;

    public GameLevel(String category, int number, boolean isFree) {
        this.category = category;
        this.number = number;
        cachedHash = 0;
        this.isFree = isFree;
    }

    public void setRequirements(List<Requirement> req) {
        requirements = req;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPuzzleType(LevelType type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategory() {
        return category;
    }

    public int getNumber() {
        return number;
    }

    public LevelType getType() {
        return type;
    }

    public List<Requirement> getRequirements() {
        return requirements;
    }

    /**
     * Each call parses the level's content again; the result is not kept.
     */
    public TextRiddle getPuzzle() {
        return TextRiddle.parsePuzzle(this);
    }

    public FifteensPuzzle getFifteen() {
        return FifteensPuzzle.parsePuzzle(this);
    }

    /**
     * A level is open when it has no requirements (null or empty); otherwise every requirement
     * must be satisfied, and the loop stops at the first one that fails.
     */
    public boolean isLevelOpened(Player player) {
        boolean result = true;
        if (requirements!=null && !requirements.isEmpty()) {
            for (Requirement req : requirements) {
                if (!req.isSatisfied(player)) {
                    result = false;
                    break;
                }
            }
            if (result) {
                Log.v(TAG, "All requirements satisfied for level: " + number + " in " + category);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return Settings.instance().getContext().getString(R.string.gameLevel,number, Settings.instance().getLocalizedString(category));
    }

    @Override
    public int hashCode() {
        if (cachedHash == 0) {
            // For example, number 3 gives 111 plus the category's hash; this agrees with equals,
            // which compares the same two fields.
            cachedHash = number * 37 + category.hashCode();
        }

        return cachedHash;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other != null && other instanceof GameLevel) {
            if (this == other) {
                result = true;
            } else {
                GameLevel otherLevel = (GameLevel) other;
                result = category.equals(otherLevel.category) && number == otherLevel.number;
            }
        }

        return result;
    }

}
