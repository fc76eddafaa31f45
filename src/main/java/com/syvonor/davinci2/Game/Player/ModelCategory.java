package com.syvonor.davinci2.Game.Player;

import com.syvonor.davinci2.Game.GameLevel;

import java.util.HashSet;
import java.util.Set;

/**
 * Saved progress for one category: the levels the player has data for, completed or with unlocked
 * hints.
 */
public class ModelCategory {
    public String name;
    /**
     * ModelLevel does not override equals, so the set does not stop two entries with the same
     * number; lookups return whichever is found first.
     */
    public Set<ModelLevel> levels = new HashSet<ModelLevel>();

    public ModelCategory(String name) {
        this.name = name;
        levels = new HashSet<ModelLevel>();
    }

    public boolean containsLevel(int number) {
        for (ModelLevel level : levels) {
            if (number == level.number) {
                return true;
            }
        }

        return false;
    }

    public ModelLevel levelWithNumber(int number) {
        for (ModelLevel level : levels) {
            if (level.number == number) {
                return level;
            }
        }

        return null;
    }

    /**
     * Always adds a new entry; callers check levelWithNumber first to avoid duplicates.
     */
    public ModelLevel addLevel(GameLevel level) {
        ModelLevel saveLevel = new ModelLevel(level.getNumber());
        levels.add(saveLevel);
        return saveLevel;
    }

    /**
     * The numbers of the completed levels.
     */
    public Set<Integer> getLevelNumbers() {
        Set<Integer> result = new HashSet<Integer>();
        for (ModelLevel level : levels) {
            if (level.isCompleted()) {
                result.add(level.number);
            }
        }

        return result;
    }

    /**
     * Adds to the existing levels rather than replacing them; the numbers are restored as
     * completed levels, without hints.
     */
    public void setLevelNumbers(Set<Integer> levelNumbers) {
        for (Integer number : levelNumbers) {
            ModelLevel level = new ModelLevel(number.intValue());
            level.setIsCompleted(true);
            levels.add(level);
        }
    }
}
