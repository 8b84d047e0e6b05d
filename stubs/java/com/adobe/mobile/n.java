// Stand-in for the analytics SDK's configuration and lifecycle entry point, known to the app only
// by its obfuscated name. It keeps the context and flags it is given and counts lifecycle starts.
package com.adobe.mobile;

import android.content.Context;

public final class n {

    public static Context sContext;
    public static boolean sDebugLogging;
    public static boolean sCollecting;
    public static int sLaunches;

    private n() {
    }

    /** Sets the application context. */
    public static void a(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /** Turns debug logging on or off. */
    public static void a(boolean debug) {
        sDebugLogging = debug;
    }

    /** Starts collecting lifecycle data; each start from a pause counts as a launch. */
    public static void c() {
        if (!sCollecting) {
            sLaunches++;
        }
        sCollecting = true;
    }

    /** Pauses collecting lifecycle data. */
    public static void d() {
        sCollecting = false;
    }
}
