/*
 * Loads, creates and saves Player profiles in the private SharedPreferences file Profiles, with
 * one entry per player name holding that player's JSON. Callers get a fresh Player from
 * playerWithName, change it, and must pass it to savePlayer for the change to persist.
 */
package com.syvonor.davinci2.Game.Player;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syvonor.davinci2.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfilesManager {
    private static final String PREFS = "Profiles";
    private static final String TAG = ProfilesManager.class.getName();

    static final int INITIAL_HINT_ANSWERS_COUNT = 13;
    static final int INITIAL_HINT_ANSWERS_COUNT_ZH = 50;

    private static ProfilesManager sharedInstance = null;

    public static ProfilesManager sharedInstance() {
        if (sharedInstance != null) {
            return sharedInstance;
        }

        sharedInstance = new ProfilesManager();

        return sharedInstance;
    }

    public Player playerWithName(String name) {
        Player result = null;

        Context context = Settings.instance().getContext();
        SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String savedStringData = pref.getString(name, null);

        // An absent entry makes a new player, which is saved at once.
        if (savedStringData == null) {
            result = createNewPlayer(name);
        } else {
            Log.v(TAG, "PLAYER ALREADY EXIST");
            JSONObject savedData = null;
            try {
                savedData = new JSONObject(savedStringData);
                // If the stored text is not valid player JSON, the exception is printed and null
                // is returned.
                result = new Player(savedData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public Player createNewPlayer(String name) {
        Player result = null;
        // Returns null when a profile with this name is already stored, leaving that profile
        // untouched.
        if (!doesPlayerExist(name)) {
            result = new Player(name);
            // The player named Settings.PLAYER_ZH starts with 50 hint answers; every other new
            // player starts with 13.
            result.hintAnswersCount = name.equals(Settings.PLAYER_ZH) ? INITIAL_HINT_ANSWERS_COUNT_ZH : INITIAL_HINT_ANSWERS_COUNT;
            savePlayer(result);
        }

        return result;
    }

    public void savePlayer(Player player) {
        Context context = Settings.instance().getContext();
        SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(player.getName(), player.toJsonString());
        // commit writes synchronously, so the profile is stored before this method returns.
        editor.commit();
    }

    public boolean doesPlayerExist(String name) {
        Context context = Settings.instance().getContext();
        SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return pref.getString(name, null) != null;
    }
}
