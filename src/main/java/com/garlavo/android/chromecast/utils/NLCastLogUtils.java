/*
 * Thin logging helpers that build tags with a fixed prefix and prepend the cast manager's version
 * to every message before handing it to the a_2 logger. Each level has a plain and a throwable
 * overload, and all ten go through getVersionPrefix, so the version is read fresh on every call.
 */
package com.garlavo.android.chromecast.utils;

import com.google.sample.castcompanionlibrary.a.a_2;
import com.garlavo.android.chromecast.NLCastManager;

public class NLCastLogUtils {

    private final static String S_NL_LOG_PREFIX = "ccl_nl_";

    private NLCastLogUtils(){}

    /**
     * For a class named PlayerActivity this returns "ccl_nl_PlayerActivity"; a null class throws
     * NullPointerException.
     */
    public static String makeLogTag(Class<?> cls) {
        return S_NL_LOG_PREFIX + cls.getSimpleName();
    }

    public static void logD(String tag, String message){
        a_2.a(tag, getVersionPrefix() + message);
    }

    public static void logD(String tag, String message, Throwable throwable){
        a_2.a(tag, getVersionPrefix() + message, throwable);
    }

    public static void logV(String tag, String message){
        a_2.b(tag, getVersionPrefix() + message);
    }

    public static void logV(String tag, String message, Throwable throwable){
        a_2.b(tag, getVersionPrefix() + message, throwable);
    }

    public static void logI(String tag, String message){
        a_2.c(tag, getVersionPrefix() + message);
    }

    public static void logI(String tag, String message, Throwable throwable){
        a_2.c(tag, getVersionPrefix() + message, throwable);
    }

    public static void logW(String tag, String message){
        a_2.d(tag, getVersionPrefix() + message);
    }

    public static void logW(String tag, String message, Throwable throwable){
        a_2.d(tag, getVersionPrefix() + message, throwable);
    }

    public static void logE(String tag, String message){
        a_2.e(tag, getVersionPrefix() + message);
    }

    public static void logE(String tag, String message, Throwable throwable){
        a_2.e(tag, getVersionPrefix() + message, throwable);
    }

    /**
     * If getVersion returns "2.1" the prefix is "[NLV2.1] ", with a trailing space separating it
     * from the message.
     */
    public static String getVersionPrefix(){
        return "[NLV" + NLCastManager.getVersion() + "] ";
    }
}
