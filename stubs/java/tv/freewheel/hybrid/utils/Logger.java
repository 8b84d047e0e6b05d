/*
 * Stand-in for the FreeWheel hybrid ad SDK, which is not served by Maven Central: only the members
 * the project calls, doing no ad work.
 */
package tv.freewheel.hybrid.utils;

import android.util.Log;

/**
 * Writes to the Android log under the owner's class name.
 */
public class Logger {
    private final String mTag;

    private Logger(String tag) {
        mTag = tag;
    }

    public static Logger getLogger(Object owner) {
        return new Logger(owner.getClass().getSimpleName());
    }

    public void debug(String message) {
        Log.d(mTag, message);
    }

    public void warn(String message) {
        Log.w(mTag, message);
    }

    public void verbose(String message) {
        Log.v(mTag, message);
    }
}
