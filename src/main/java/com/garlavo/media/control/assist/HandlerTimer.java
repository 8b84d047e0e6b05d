/*
 * Runs one Runnable on a Handler bound to the main looper: startUpdate posts it after the
 * constructor delay, and it posts itself again for as long as onUpdate returns a delay of zero or
 * more. mScheduled records whether a post is pending, so startUpdate cannot restart a count
 * already running.
 */
package com.garlavo.media.control.assist;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main thread. Each tick calls onUpdate, whose result is the delay to the next tick
 * in milliseconds, or -1 to stop. By default onUpdate calls onEvaluate and stops; onEvaluate can
 * call onStartFromCurrent to tick again one TICK later, the unit its callers count ticks in.
 */
public class HandlerTimer {

    /** The time between the ticks that onStartFromCurrent asks for, in milliseconds. */
    private static final long TICK = 250L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mDelay;
    private boolean mScheduled;
    private int mTimes;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Cleared before onUpdate, so a tick that returns -1 lets startUpdate run again.
            mScheduled = false;
            // Counted before onUpdate, so currentTimes is 1 during the first tick.
            mTimes++;
            final long next = onUpdate();
            // The base onUpdate returns -1, so a tick that onEvaluate scheduled through
            // onStartFromCurrent stands.
            if (next >= 0)
                schedule(next);
        }
    };

    public HandlerTimer() {
        this(0L);
    }

    /**
     * @param delay the time from startUpdate to the first tick, in milliseconds
     */
    public HandlerTimer(long delay) {
        mDelay = delay;
    }

    /**
     * Starts counting ticks from 0, the first one the delay from now; does nothing while a tick
     * is pending.
     */
    public void startUpdate() {
        if (!mScheduled) {
            mTimes = 0;
            schedule(mDelay);
        }
    }

    protected long onUpdate() {
        onEvaluate();
        return -1L;
    }

    protected void onEvaluate() {
    }

    /**
     * The number of ticks since startUpdate, counting the one running now.
     */
    protected final int currentTimes() {
        return mTimes;
    }

    /**
     * Schedules the next tick one TICK from now, in place of any pending one.
     */
    protected final void onStartFromCurrent() {
        schedule(TICK);
    }

    private void schedule(long delay) {
        // Removing the pending post first keeps at most one tick queued.
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, delay);
        mScheduled = true;
    }
}
