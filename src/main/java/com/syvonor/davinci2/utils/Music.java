package com.syvonor.davinci2.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.syvonor.davinci2.R;

/**
 * The one looping background music player.
 */
public class Music {
    /**
     * Made on the first getInstance; later calls ignore their context.
     */
    private static Music instance;
    private final MediaPlayer player;

    /**
     * The application context keeps the player from holding on to an activity.
     */
    private Music(Context context) {
        // create returns null when the sound cannot be prepared; the game then stays silent.
        player = MediaPlayer.create(context.getApplicationContext(), R.raw.music);
        if (player != null) {
            player.setLooping(true);
        }
    }

    public static Music getInstance(Context context) {
        if (instance == null) {
            instance = new Music(context);
        }
        return instance;
    }

    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void play() {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Releases the player; the next getInstance makes a new one.
     */
    public void dispose() {
        if (player != null) {
            player.release();
        }
        // Callers must drop their reference: the old object keeps a released player.
        instance = null;
    }
}
