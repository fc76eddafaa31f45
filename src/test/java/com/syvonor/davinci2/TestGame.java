package com.syvonor.davinci2;

import android.content.Intent;

import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.Player.ProfilesManager;
import com.syvonor.davinci2.utils.Music;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Test helper: the app keeps singletons in static fields, which outlive one Robolectric test;
 * start() clears them and builds the game for the device language as the splash screen does.
 */
public final class TestGame {

    private TestGame() {
    }

    public static Game start() {
        clear(Settings.class, "instance");
        clear(Game.class, "sharedInstance");
        clear(Music.class, "instance");
        DavinciApplication.APP_PROMO_PACKAGE = "";
        // Settings is rebuilt first, with the application context, because the argument-free
        // instance() calls after it need that instance.
        Settings.instance(RuntimeEnvironment.getApplication());
        // The ru and zh locales get their own player; any other locale gets the English one.
        String name = Settings.instance().getLocale().equals("ru") ? Settings.PLAYER_RU
                : Settings.instance().getLocale().equals("zh") ? Settings.PLAYER_ZH : Settings.PLAYER_EN;
        return Game.sharedInstance(ProfilesManager.sharedInstance().playerWithName(name));
    }

    /**
     * Opens a level as FrGridCategory does: zero-based level index and the category name.
     */
    public static PuzzleActivity openLevel(String category, int number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class);
        intent.putExtra("Number", number);
        intent.putExtra("Category", category);
        return Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // A null owner is how Field.set reaches a static field.
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed field stops the test at once instead of leaving the last test's state
            // behind.
            throw new AssertionError(e);
        }
    }
}
