/*
 * Saved progress for one level number: whether it is completed, and which hint keys have been
 * unlocked, in unlock order.
 */
package com.syvonor.davinci2.Game.Player;

import java.util.ArrayList;

public class ModelLevel {
    public int number;
    private boolean isCompleted;
    private String hint;
    private ArrayList<String> unlockedHints = new ArrayList<>();

    public ModelLevel() { }

    public ModelLevel(int number) {
        this.number = number;
    }

    public ModelLevel(int number, ArrayList<String> unlockedHints) {
        this.number = number;
        this.unlockedHints = unlockedHints;
    }

    /**
     * Duplicates are not filtered, so unlocking the same key twice stores it twice.
     */
    public void addHintKey(String hintKey) {
        hint = hintKey;
        unlockedHints.add(hint);
    }

    /**
     * Returns the stored list itself, so changes to it alter the saved state.
     */
    public ArrayList<String> unlockedHintKeys() {
        return unlockedHints;
    }

    public void setIsCompleted(boolean completed) {
        isCompleted = completed;
    }

    public boolean isCompleted() {
        return isCompleted;
    }
}
