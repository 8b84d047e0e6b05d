package com.garlavo.android.nfl.library.bean.game.pbp;

/**
 * {@link CoachFilmPendingRunnable}
 * </p>
 * Coach film in game's pending runnable
 */
public class CoachFilmPendingRunnable implements Runnable {
    /**
     * Seek position and direction are fixed at construction and held as public final values for
     * whoever handles this runnable.
     */
    public final int seekPos;
    public final boolean next;

    public CoachFilmPendingRunnable(int seekPos, boolean next) {
        this.seekPos = seekPos;
        this.next = next;
    }

    @Override
    public void run() {

    }
}
