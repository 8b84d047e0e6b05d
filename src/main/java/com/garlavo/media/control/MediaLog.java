/*
 * Forwards log lines to one process-wide logger and holds a separate debug flag. Each line is
 * dropped unless a logger is set and reports itself enabled, and setting a null logger turns
 * logging off.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.OS;

/**
 * The player's log, written through the logger the application sets; without one nothing is
 * logged.
 */
public final class MediaLog {

    public interface MediaLogger {
        boolean isEnabled();

        void i(String tag, CharSequence message);

        void e(String tag, CharSequence message);

        void d(String tag, CharSequence message);
    }

    private static MediaLogger sLogger;
    /**
     * Independent of the logger: debugging can be on while nothing is logged.
     */
    private static boolean sDebugging;

    /**
     * No instances; all state is static.
     */
    private MediaLog() {
    }

    public static void setLogger(MediaLogger logger) {
        sLogger = logger;
    }

    /**
     * Also switches the engine's full logging and the core's debug output.
     */
    public static void setDebugging(boolean debugging) {
        sDebugging = debugging;
        OS.setDebug(debugging);
        MediaPlayerManager.setDebugging(debugging);
    }

    public static boolean isDebugging() {
        return sDebugging;
    }

    public static boolean isLoggingEnabled() {
        // Read once, so the null check and isEnabled act on the same logger.
        final MediaLogger logger = sLogger;
        return logger != null && logger.isEnabled();
    }

    public static void i(String tag, CharSequence message) {
        if (isLoggingEnabled())
            sLogger.i(tag, message);
    }

    public static void e(String tag, CharSequence message) {
        if (isLoggingEnabled())
            sLogger.e(tag, message);
    }

    public static void d(String tag, CharSequence message) {
        if (isLoggingEnabled())
            sLogger.d(tag, message);
    }
}
