/*
 * When a thread dies from an uncaught exception, reports a rating event to AppiRaterUtil, then
 * hands the crash to the handler that was the default when this object was built, or exits the
 * process if there was none.
 */
package com.garlavo.android.nfl.library.assist;

import android.content.Context;

import com.garlavo.android.nfl.library.util.AppiRaterUtil;

public final class NFLUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mDefaultHanlder;

    public NFLUncaughtExceptionHandler(Context context) {
        mContext = context;
        // Read at construction, so build this before installing it as the default; if it captured
        // itself, the crash ends in exit instead of recursing.
        mDefaultHanlder = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            AppiRaterUtil.onAppRatingEvents(mContext, 2);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (mDefaultHanlder != null && mDefaultHanlder != this) mDefaultHanlder.uncaughtException(thread, ex);
        else {
            System.exit(0);
        }
    }
}
