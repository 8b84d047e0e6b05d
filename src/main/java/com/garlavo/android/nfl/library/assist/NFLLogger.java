/*
 * Instance-based logger with a settable tag: log writes at info level, logWarning at warn and
 * logError at error. Each call checks the logging switch again, so turning logging on or off takes
 * effect at once.
 */
package com.garlavo.android.nfl.library.assist;

import android.util.Log;

import org.json.JSONObject;

/**
 * Logcat writer of the player and cast code. It writes only while the application's logging is on
 * (the "logging" setting, through com.garlavo.common.application.Log).
 */
public class NFLLogger {
    private String mTag = "NFLLogger";

    public void setTag(String tag) {
        mTag = tag;
    }

    public void log(String msg) {
        // Only info has a form that takes its own tag; warnings and errors always use mTag.
        log(mTag, msg);
    }

    public void log(String tag, String msg) {
        if (com.garlavo.common.application.Log.isLog()) {
            Log.i(tag, msg);
        }
    }

    public void logWarning(String msg) {
        if (com.garlavo.common.application.Log.isLog()) {
            Log.w(mTag, msg);
        }
    }

    public void logError(String msg) {
        if (com.garlavo.common.application.Log.isLog()) {
            Log.e(mTag, msg);
        }
    }

    public void printCustomData(JSONObject customData) {
        // Concatenation calls JSONObject.toString, or writes "null" for a null object; the string
        // is built even while logging is off.
        log("customData: " + customData);
    }
}
