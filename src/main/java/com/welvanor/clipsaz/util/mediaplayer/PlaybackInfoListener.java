/*
 * Abstract base with empty callbacks, so a subclass overrides only the events it needs; the three
 * int constants are the states passed to onStateChanged.
 */
package com.welvanor.clipsaz.util.mediaplayer;

/**
 * Hears of the song player's state changes, its completion and its log.
 */
public abstract class PlaybackInfoListener {

    public static final int PLAYING = 0;
    public static final int PAUSED = 1;
    public static final int COMPLETED = 2;

    public static String convertStateToString(int state) {
        switch (state) {
            case PLAYING:
                return "PLAYING";
            case PAUSED:
                return "PAUSED";
            case COMPLETED:
                return "COMPLETED";
            // Any value other than 0, 1 or 2 maps to INVALID.
            default:
                return "INVALID";
        }
    }

    public void onLogUpdated(String message) {
    }

    public void onStateChanged(int state) {
    }

    public void onPlaybackCompleted() {
    }
}
