// Stand-in for the cast companion library's logger (obfuscated name a.a_2): debug and verbose
// lines are written only while debugging is switched on; info, warnings and errors always.
package com.google.sample.castcompanionlibrary.a;

import android.util.Log;

public final class a_2 {
    private static boolean sDebugging;

    private a_2() {
    }

    /** Switches debug and verbose logging on or off. */
    public static void a(boolean debugging) {
        sDebugging = debugging;
    }

    /** Returns the log tag of a class. */
    public static String a(Class<?> cls) {
        return cls.getSimpleName();
    }

    /** Debug. */
    public static void a(String tag, String message) {
        a(tag, message, null);
    }

    public static void a(String tag, String message, Throwable throwable) {
        if (sDebugging) {
            Log.d(tag, message, throwable);
        }
    }

    /** Verbose. */
    public static void b(String tag, String message) {
        b(tag, message, null);
    }

    public static void b(String tag, String message, Throwable throwable) {
        if (sDebugging) {
            Log.v(tag, message, throwable);
        }
    }

    /** Info. */
    public static void c(String tag, String message) {
        Log.i(tag, message);
    }

    public static void c(String tag, String message, Throwable throwable) {
        Log.i(tag, message, throwable);
    }

    /** Warning. */
    public static void d(String tag, String message) {
        Log.w(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    /** Error. */
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
