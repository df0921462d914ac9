/*
 * Wraps one lazily made MediaPlayer behind PlayerAdapter. loadMedia creates or resets it and
 * prepares the file synchronously. play and pause act only when the playing state allows. release
 * drops the player, so the next loadMedia builds a new one. State changes and load errors go to
 * the optional PlaybackInfoListener, which may be set at any time and is checked for null on each
 * use.
 */
package com.welvanor.clipsaz.util.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays a song file with MediaPlayer and tells its PlaybackInfoListener of each state change.
 */
public class MediaPlayerHolder implements PlayerAdapter {

    private final Context mContext;
    private MediaPlayer mMediaPlayer;
    private PlaybackInfoListener mPlaybackInfoListener;

    public MediaPlayerHolder(Context context) {
        // The application context is kept, so holding this object does not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    public void setPlaybackInfoListener(PlaybackInfoListener listener) {
        mPlaybackInfoListener = listener;
    }

    /**
     * Loads the file at path from its start, in place of whatever was loaded before.
     */
    @Override
    public void loadMedia(String path) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            // The completion listener is attached once, when the player is created, so a player
            // reused across loads keeps a single listener.
            mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                setState(PlaybackInfoListener.COMPLETED);
                if (mPlaybackInfoListener != null) {
                    mPlaybackInfoListener.onPlaybackCompleted();
                }
            });
        }
        try {
            // reset returns a reused player to the idle state that setDataSource requires; prepare
            // then blocks until the file is ready to start.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
        } catch (IOException e) {
            logToUI("loadMedia: " + e);
        }
    }

    @Override
    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public void play() {
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            setState(PlaybackInfoListener.PLAYING);
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setState(PlaybackInfoListener.PAUSED);
        }
    }

    private void setState(int state) {
        if (mPlaybackInfoListener != null) {
            mPlaybackInfoListener.onStateChanged(state);
        }
    }

    private void logToUI(String message) {
        if (mPlaybackInfoListener != null) {
            mPlaybackInfoListener.onLogUpdated(message);
        }
    }
}
