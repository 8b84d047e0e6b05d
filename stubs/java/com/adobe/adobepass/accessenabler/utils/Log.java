// Stand-in for the TV-provider sign-in SDK's log: writes to android.util.Log while logging is on.
package com.adobe.adobepass.accessenabler.utils;

public final class Log {

    private static volatile boolean sEnabled = true;

    private Log() {
    }

    public static void setLogging(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String tag, String message) {
        if (sEnabled) {
            android.util.Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (sEnabled) {
            android.util.Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (sEnabled) {
            android.util.Log.e(tag, message);
        }
    }
}
