/*
 * A fragment that routes messages to one of two handlers: one on the main thread and one provided
 * by a LooperThread. Both are built in onActivityCreated around a single shared callback. The
 * callback tells them apart by each message's target and calls handleMainMessage or
 * handleLooperMessage. onDestroy sets the destroyed flag and quits the looper thread.
 */
package com.garlavo.android.nfl.library.ui.fragment.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.garlavo.common.component.LooperThread;

public abstract class NFLLooperFragment extends Fragment {
    private Handler mHandler;

    private LooperThread mLooperThread;

    private boolean mDestroyed;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mDestroyed = false;

        // One callback serves both handlers, so the dispatch below relies on mHandler being
        // assigned before any message arrives.
        final HandlerCallback callback = new HandlerCallback();
        mHandler = new Handler(callback);
        mLooperThread = new LooperThread(callback);
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;

        // This is called without a null check, so onActivityCreated must have run first.
        mLooperThread.quit();

        super.onDestroy();
    }

    public void sendMessage(int what, Object object, boolean inMainThread) {
        Handler handler = getHandler(inMainThread);
        handler.sendMessage(handler.obtainMessage(what, object));
    }

    protected void sendMessage(Message msg, boolean inMainThread) {
        getHandler(inMainThread).sendMessage(msg);
    }

    public void sendEmptyMessage(int what, boolean inMainThread) {
        getHandler(inMainThread).sendEmptyMessage(what);
    }

    protected final Handler getHandler(boolean inMainThread) {
        // Until onActivityCreated runs, neither handler exists, so sending a message earlier
        // throws NullPointerException.
        return inMainThread ? mHandler : mLooperThread.getHandler();
    }

    public final boolean isDestroyed() {
        return mDestroyed;
    }

    protected abstract void handleMainMessage(Message message);

    protected abstract void handleLooperMessage(Message message);

    private final class HandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Any message whose target is not the main handler goes to handleLooperMessage, and
            // returning true marks the message as handled.
            boolean inMainThread = msg.getTarget() == mHandler;

            if (inMainThread) {
                handleMainMessage(msg);
            } else {
                handleLooperMessage(msg);
            }

            return true;
        }
    }
}
