/*
 * Keeps a process-wide debug flag in a static field; it starts false.
 */
package com.garlavo.media.core;

/**
 * Process-wide switches of the core player.
 */
public class OS {

    private static boolean sDebug;

    public static boolean isDebug() {
        return sDebug;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
