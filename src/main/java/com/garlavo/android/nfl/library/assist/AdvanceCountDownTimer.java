/*
 * Runs a countdown that measures the real time elapsed between handler messages instead of
 * assuming each tick took exactly one interval. It calls onTick with the remaining time and a 0 to
 * 100 progress value, and calls onFinish once no time is left. start posts the first message, and
 * each handled message subtracts the elapsed time and reschedules itself. cancel drops any pending
 * message and resets the remaining time to the full total.
 */
package com.garlavo.android.nfl.library.assist;

import android.os.Handler;
import android.os.Message;
import android.view.animation.AnimationUtils;

public abstract class AdvanceCountDownTimer {

    private final long mTotalTime;

    private final long mCountdownInterval;

    private long mRemainTime;

    private final CountDownHandler mCountDownHandler;

    private long mLastTimeMillis;

    public AdvanceCountDownTimer(long totalTime, long countdownInterval) {
        this.mTotalTime = totalTime;
        this.mCountdownInterval = countdownInterval;
        // A Handler built with no looper argument binds to the looper of the thread running this
        // constructor, so onTick and onFinish run on that thread.
        mCountDownHandler = new CountDownHandler();
        this.mRemainTime = mTotalTime;
    }

    public abstract void onTick(long remainTime, int progressBartime);

    public abstract void onFinish();

    public final void cancel() {
        mCountDownHandler.removeMessages(CountDownHandler.MSG_RUN);
        mRemainTime = mTotalTime;
    }

    public final synchronized AdvanceCountDownTimer start() {
        // After a finished run the remaining time stays at or below zero until cancel resets it,
        // so start calls onFinish at once; a totalTime of 0 behaves the same way.
        if (mRemainTime <= 0) {
            onFinish();
            return this;
        }

        // This guard stops a second message chain from starting when start is called while a
        // countdown is already running.
        if (!mCountDownHandler.hasMessages(CountDownHandler.MSG_RUN)) {
            mLastTimeMillis = AnimationUtils.currentAnimationTimeMillis();
            mCountDownHandler.sendEmptyMessage(CountDownHandler.MSG_RUN);
        }
        return this;
    }

    private class CountDownHandler extends Handler {

        private static final int MSG_RUN = 1;

        @Override
        public void handleMessage(Message msg) {
            synchronized (AdvanceCountDownTimer.this) {
                if (msg.what == MSG_RUN) {
                    long timeMillis = mLastTimeMillis;
                    mLastTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    // Subtracting the measured elapsed time keeps the count accurate when messages
                    // are delivered late.
                    mRemainTime -= (mLastTimeMillis - timeMillis);
                    if (mRemainTime <= 0) {
                        onFinish();
                    } else {
                        // Progress is the elapsed share of the total: total 10000 and remaining
                        // 2500 give 75.
                        onTick(mRemainTime, (int) (100.0 * (mTotalTime - mRemainTime) / mTotalTime));
                        // The delay is capped at the remaining time, so interval 1000 with 300
                        // left schedules the next check after 300 ms.
                        sendMessageDelayed(obtainMessage(MSG_RUN), Math.min(mCountdownInterval, mRemainTime));
                    }
                }
            }
        }
    }
}
