package com.welvanor.clipsaz.util.mediaplayer;

/**
 * What the screens ask of the song player.
 */
public interface PlayerAdapter {

    void loadMedia(String path);

    void release();

    boolean isPlaying();

    void play();

    void pause();
}
