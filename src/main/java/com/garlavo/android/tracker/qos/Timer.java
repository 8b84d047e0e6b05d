/*
 * Repeating timer built on an Android Handler, so it runs on the Looper of the thread that
 * constructs it and calls the listener on that thread. It moves between pending, running, paused
 * and stopped states, and a paused timer remembers how long was left and resumes with that delay.
 * Nothing works until scheduleAtFixedRate sets a positive period, since every operation checks it.
 */
package com.garlavo.android.tracker.qos;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.garlavo.android.tracker.qos.core.Logger;

class Timer {
    private static final int STATE_PENDING = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_STOP = 3;

    private static final int MSG_TIMER = 1;

    private final EventsListener mListener;
    private final Logger mLogger;
    private final TimerHandler mTimerHandler;

    private int mState;
    private long mPeriod;
    /**
     * Absolute uptime of the next tick while running, remaining delay in ms while paused, and -1
     * after stop or release.
     */
    private long mNextTime;

    public Timer(EventsListener listener) {
        this(listener, null);
    }

    public Timer(EventsListener listener, Logger logger) {
        mState = STATE_PENDING;
        mNextTime = -1;
        mListener = listener;
        mLogger = logger;
        mTimerHandler = new TimerHandler();
    }

    public void start() {
        if(isEnabled()) {
            if(mState == STATE_PENDING || mState == STATE_STOP) {
                mState = STATE_RUNNING;
                mNextTime = SystemClock.uptimeMillis() + mPeriod;
                // The first tick fires at once; handleMessage then queues each later tick one
                // period apart.
                mTimerHandler.start(0);

                log("Timer be started!" + " period: " + mPeriod + " ms");
            } else if(mState == STATE_PAUSE) {
                // When the state is paused, start() defers to resume() and
                // keeps the remaining delay.
                resume();
            }
        }
    }

    public void pause() {
        if(isEnabled() && mNextTime > 0) {
            mState = STATE_PAUSE;
            // Turns the absolute time into the remaining delay, and anything under 1000 ms rounds
            // to 0. With the next tick at 50,000 and now at 47,500, 2500 remains; at 49,400 it
            // becomes 0, so resume fires at once.
            mNextTime -= SystemClock.uptimeMillis();
            if(mNextTime < 0 || mNextTime < 1000) {
                mNextTime = 0;
            }
            mTimerHandler.stop();
            log("Timer pause.");
        }
    }

    public void stop() {
        if(isEnabled()) {
            mState = STATE_STOP;
            mNextTime = -1;
            mTimerHandler.stop();
            log("Timer stop.");
        }
    }

    public void release() {
        if(isEnabled()) {
            // Unlike stop, release returns to pending; start works from either state.
            mState = STATE_PENDING;
            mNextTime = -1;
            mTimerHandler.stop();
            log("Timer destroy.");
        }
    }

    public void scheduleAtFixedRate(long period) {
        if(period <= 0) {
            System.out.println("period time is less or equal 0!");
        }
        // Values up to 1000 are read as seconds, so 30 becomes 30000 ms and 1000 becomes 1,000,000
        // ms. A period of 0 or less leaves the timer disabled.
        mPeriod = (period <= 1000 ? period * 1000 : period);
    }

    public boolean isRunning() {
        return isEnabled() && mState == STATE_RUNNING;
    }

    public boolean isPaused() {
        return isEnabled() && mState == STATE_PAUSE;
    }

    /**
     * True while running or paused.
     */
    public boolean isInCallbackState() {
        return isEnabled() && mState != STATE_PENDING && mState != STATE_STOP;
    }

    private void resume() {
        if(isEnabled() && mNextTime >= 0) {
            mState = STATE_RUNNING;
            mTimerHandler.start(mNextTime);
            log("Timer resume ,next timer will be "+ mNextTime+" ms later.");
        }
    }

    private void log(String info) {
        if(mLogger != null)
            mLogger.log(info);
    }

    private boolean isEnabled() {
        return (mPeriod > 0);
    }

    @SuppressLint("HandlerLeak")
    private final class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The next tick is queued and mNextTime updated before the listener runs, so each tick
            // schedules the following one.
            sendEmptyMessageDelayed(MSG_TIMER, mPeriod);
            mNextTime = SystemClock.uptimeMillis() + mPeriod;

            log("onTimer, next time is " + mPeriod + " ms later.");

            if(isInCallbackState())
                mListener.onTimer();
            else
                log("Timer exit.");
        }

        public void start(long delay) {
            // Removing queued ticks first keeps at most one tick pending.
            clearMessage();
            sendEmptyMessageDelayed(MSG_TIMER, delay);
        }

        public void stop() {
            clearMessage();
        }

        private void clearMessage() {
            removeMessages(MSG_TIMER);
        }
    }

    public static interface EventsListener {
        public void onTimer();
    }
}
