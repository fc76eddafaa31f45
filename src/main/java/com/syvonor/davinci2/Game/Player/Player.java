/*
 * Holds one player's progress: the hint-answer balance, obtained achievements, and per-category
 * ModelCategory records of completed levels and unlocked hints. Progress is recorded through
 * levelDidComplete and unlockHint, which create the category and level records on first use, and
 * it is queried by category name and level number. The JSON constructor and toJSON round-trip this
 * state, storing completion and hints in separate objects keyed by category.
 */
package com.syvonor.davinci2.Game.Player;

import android.util.Log;

import com.syvonor.davinci2.Game.GameLevel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player {
    public static final String TAG = Player.class.getName();

    private final String name;
    private Set<String> achievements;
    /**
     * Holds at most one record per category name because every insertion first looks it up with
     * categoryWithName; ModelCategory does not override equals, so the set itself would not merge
     * two records with the same name.
     */
    private Set<ModelCategory> completedLevels;
    /**
     * Spendable hint answers; reduceHintAnswer keeps the value from going below zero.
     */
    public int hintAnswersCount;

    public Player(String name) {
        this.name = name;
        achievements = new HashSet<String>();
        completedLevels = new HashSet<ModelCategory>();
    }

    public String getName() {
        return name;
    }

    /**
     * Expects keys name, answers, completed (category to array of level numbers) and achieves; a
     * missing key throws JSONException. The optional hints (category to level number to array of
     * unlocked hint keys) restores unlocked hints.
     */
    public Player(JSONObject json) throws JSONException {
        name = json.getString("name");
        hintAnswersCount = json.getInt("answers");

        achievements = new HashSet<String>();
        completedLevels = new HashSet<ModelCategory>();

        JSONObject json_completed = json.getJSONObject("completed");
        // Data without a hints key loads with no unlocked hints.
        JSONObject json_hints = json.has("hints") ? json.getJSONObject("hints") : new JSONObject();
        Iterator<String> catsIter = json_completed.keys();
        while (catsIter.hasNext()) {
            String cat = catsIter.next();
            JSONArray levelsNumbers = json_completed.getJSONArray(cat);
            Set<Integer> completedInCategory = new HashSet<Integer>(levelsNumbers.length());
            for (int i = 0, n = levelsNumbers.length(); i < n; ++i) {
                completedInCategory.add(levelsNumbers.getInt(i));
            }
            ModelCategory playerCategory = new ModelCategory(cat);
            // The category is new here, so the completed numbers cannot duplicate existing
            // entries.
            playerCategory.setLevelNumbers(completedInCategory);

            // Only categories listed under completed are visited, so hints for a category absent
            // there are not read; toJSON writes each category under both keys.
            JSONObject levelHints = json_hints.has(cat) ? json_hints.getJSONObject(cat) : new JSONObject();
            Iterator<String> numbersIter = levelHints.keys();
            while (numbersIter.hasNext()) {
                String key = numbersIter.next();
                // Level keys must be decimal strings; anything else throws NumberFormatException.
                int number = Integer.parseInt(key);
                ModelLevel level = playerCategory.levelWithNumber(number);
                // A level that has hints but is not listed as completed is restored as not
                // completed.
                if (level == null) {
                    level = new ModelLevel(number);
                    playerCategory.levels.add(level);
                }
                JSONArray hintKeys = levelHints.getJSONArray(key);
                for (int i = 0, n = hintKeys.length(); i < n; ++i) {
                    level.addHintKey(hintKeys.getString(i));
                }
            }

            completedLevels.add(playerCategory);
        }

        JSONArray achieves = json.getJSONArray("achieves");
        for (int i = 0, n = achieves.length(); i < n; ++i) {
            achievements.add(achieves.getString(i));
        }
    }

    /**
     * Writes the numbers of the completed levels per category, and the unlocked hint keys per
     * category and level number.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("answers", hintAnswersCount);

        JSONObject json_completed = new JSONObject();
        JSONObject json_hints = new JSONObject();
        for (ModelCategory category : completedLevels) {
            String cat = category.name;
            // Only completed levels go into the completed array; levels that merely have unlocked
            // hints appear only under hints.
            Set<Integer> intLevels = category.getLevelNumbers();
            JSONArray levelsNumbers = new JSONArray(intLevels);

            json_completed.put(cat, levelsNumbers);

            JSONObject levelHints = new JSONObject();
            for (ModelLevel level : category.levels) {
                // Every level gets an entry, even with an empty array; for example, a completed
                // level 5 with no hints writes "5": [].
                levelHints.put(String.valueOf(level.number), new JSONArray(level.unlockedHintKeys()));
            }
            json_hints.put(cat, levelHints);
        }
        json.put("completed", json_completed);
        json.put("hints", json_hints);

        JSONArray json_achieves = new JSONArray(achievements);
        json.put("achieves", json_achieves);

        Log.v(TAG, json.toString());
        return json;
    }

    public String toJsonString() {
        // A single space is returned when building the JSON fails.
        String result = " ";
        try {
            result = toJSON().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the category and level records when missing; calling it again for a completed level
     * changes nothing.
     */
    public void levelDidComplete(GameLevel level) {
        ModelCategory category = categoryWithName(level.getCategory());
        if (category == null) {
            category = new ModelCategory(level.getCategory());
            completedLevels.add(category);
        }
        ModelLevel modelLevel = category.levelWithNumber(level.getNumber());
        if (modelLevel == null) {
            modelLevel = category.addLevel(level);
        }
        modelLevel.setIsCompleted(true);
    }

    public void addHintAnswers(int answers) {
        hintAnswersCount += answers;
    }

    public void reduceHintAnswer() {
        if (hintAnswersCount > 0) {
            --hintAnswersCount;
        }
    }

    /**
     * Unlocking a hint creates the category and level entries if needed; the level stays not
     * completed until levelDidComplete marks it.
     */
    public void unlockHint(String hint, GameLevel level) {
        ModelCategory category = categoryWithName(level.getCategory());
        if (category == null) {
            category = new ModelCategory(level.getCategory());
            completedLevels.add(category);
        }
        ModelLevel modelLevel = category.levelWithNumber(level.getNumber());
        if (modelLevel == null) {
            modelLevel = category.addLevel(level);
        }
        modelLevel.addHintKey(hint);
    }

    /**
     * Returns the stored list itself, or null when the player has no record for the level yet.
     */
    public ArrayList<String> unlockedHintsForLevel(GameLevel level) {
        ModelCategory category = categoryWithName(level.getCategory());
        if (category != null) {
            ModelLevel modelLevel = category.levelWithNumber(level.getNumber());
            if (modelLevel != null) {
                return modelLevel.unlockedHintKeys();
            }
        }

        return null;
    }

    /**
     * True when the category has an entry with this number that was marked completed.
     */
    public boolean isLevelCompleted(int number, String category) {
        boolean result = false;

        // A record created only by unlockHint is present but not completed, so it yields false.
        ModelCategory modelCategory = categoryWithName(category);
        if (modelCategory != null) {
            for (ModelLevel modelLevel : modelCategory.levels) {
                if (modelLevel.number == number && modelLevel.isCompleted()) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    private boolean isLevelCompleted(GameLevel level) {
        return isLevelCompleted(level.getNumber(), level.getCategory());
    }

    /**
     * Linear search by exact, case-sensitive name; returns null when no record exists.
     */
    private ModelCategory categoryWithName(String category) {
        for (ModelCategory cat : completedLevels) {
            if (cat.name.equals(category)) {
                return cat;
            }
        }

        return null;
    }

    /**
     * Counts only completed records, so a category that holds only hint entries counts as 0.
     */
    public int countOfLevelsCompletedInCategory(String name) {
        ModelCategory cat = categoryWithName(name);
        return cat != null ? cat.getLevelNumbers().size() : 0;
    }

    public int totalLevelsCompleted() {
        int total = 0;
        for (ModelCategory category : completedLevels) {
            // For example, two categories with 3 and 2 completed levels give 5.
            total += category.getLevelNumbers().size();
        }

        return total;
    }

    /**
     * Achievements are a set, so obtaining one twice keeps a single entry.
     */
    public void achievementDidObtain(String name) {
        achievements.add(name);
    }

    public boolean isAchievementObtained(String name) {
        return achievements.contains(name);
    }
}
