/*
 * Runs a background thread with its own Looper and forwards each message it receives to a weakly
 * held callback until quit. The constructor starts the thread. getHandler blocks on a latch until
 * run has created the handler, so callers can post as soon as it returns. quit posts a marker
 * message whose obj is this thread, and the looper stops only when that marker is handled, after
 * any messages queued before it.
 */
package com.garlavo.common.component;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

public class LooperThread extends Thread implements Handler.Callback {

    private static final int STATE_RUNNING = 1;
    private static final int STATE_QUITTING = 2;
    private static final int STATE_QUITTED = 3;

    private final CountDownLatch mCountDownLatch = new CountDownLatch(1);

    /**
     * Held weakly so this thread does not keep the callback alive; once the callback is collected,
     * messages are reported as unhandled.
     */
    private final WeakReference<Callback> mWeakReference;

    private Handler mLooperHandler;

    private int mState;

    public LooperThread(Callback callback) {
        this.mWeakReference = new WeakReference<>(callback);
        this.mState = STATE_RUNNING;
        start();
    }

    public Handler getHandler() {
        try {
            // Released by run after the handler exists; an interrupt ends the wait early, in which
            // case the handler may still be null.
            mCountDownLatch.await();
        } catch (InterruptedException ignore) {
        }
        return mLooperHandler;
    }

    public void quit() {
        if (mState == STATE_RUNNING) {
            mState = STATE_QUITTING;
            Handler handler = getHandler();
            handler.sendMessage(handler.obtainMessage(1, this));
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        mLooperHandler = new Handler(this);
        // Counting down only after the handler is assigned ensures a non-interrupted getHandler
        // never sees it unset.
        mCountDownLatch.countDown();
        Looper.loop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (mState) {
            // Only the quit message sent by quit() quits the looper; messages queued before it
            // still reach the callback.
            case STATE_QUITTING:
                if (msg.obj == this) {
                    mState = STATE_QUITTED;
                    Looper.myLooper().quit();
                    break;
                }
                // fall through
            case STATE_RUNNING:
                Callback callback = mWeakReference.get();
                handled = callback != null && callback.handleMessage(msg);
                break;
            // After quitting, stray messages are ignored but still reported as handled.
            case STATE_QUITTED:
                break;
        }
        return handled;
    }
}
