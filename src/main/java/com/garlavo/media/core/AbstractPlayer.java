/*
 * Describes a player outside the engine through the same calls the engine player offers: commands,
 * state queries and one listener of each kind. Each listener is called back with the player itself
 * as the first argument, so one listener can serve several players.
 */
package com.garlavo.media.core;

import android.view.SurfaceHolder;

/**
 * A player outside the engine (such as a remote one) that UniformPlayer drives as its extended
 * backend.
 */
public interface AbstractPlayer {

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long position);

    void setVolume(float leftVolume, float rightVolume);

    void setDisplay(SurfaceHolder holder);

    int getVideoWidth();

    int getVideoHeight();

    boolean isLive();

    boolean isPlaying();

    boolean isPaused();

    boolean isStopped();

    boolean isBuffering();

    boolean canSeek();

    boolean canPreSeek();

    int getExtendFlags();

    long getDuration();

    long getCurrentPosition();

    void setOnPreparedListener(OnPreparedListener l);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l);

    void setOnCompletionListener(OnCompletionListener l);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener l);

    void setOnBufferingStatusListener(OnBufferingStatusListener l);

    void setOnSeekCompletedListener(OnSeekCompletedListener l);

    void setOnErrorListener(OnErrorListener l);

    interface OnPreparedListener {
        void onPrepared(AbstractPlayer player);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(AbstractPlayer player, int width, int height);
    }

    interface OnCompletionListener {
        void onCompletion(AbstractPlayer player);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(AbstractPlayer player, int percent);
    }

    /**
     * Reports entering and leaving buffering, as opposed to the progress reported by
     * OnBufferingUpdateListener.
     */
    interface OnBufferingStatusListener {
        void onBufferingStatus(AbstractPlayer player, boolean buffering);
    }

    interface OnSeekCompletedListener {
        void onSeekCompleted(AbstractPlayer player);
    }

    interface OnErrorListener {
        /**
         * Returns true when the error was handled.
         */
        boolean onError(AbstractPlayer player, int what, int extra, String message);
    }
}
