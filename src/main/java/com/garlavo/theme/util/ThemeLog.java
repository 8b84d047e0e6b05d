/*
 * Forwards info messages to Android's log under the tag THEME. Output is gated by a flag that
 * setNeedLog sets directly, or that is read lazily from the SkinManagerBuilder on the first log
 * call.
 */
package com.garlavo.theme.util;

import android.content.res.Resources;
import android.util.Log;

import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.SkinManagerBuilder;

/**
 * 日志记录类<br/>
 * 转发输出log到系统<br/>
 * 可以通过SkinManagerBuilder控制输出<br/>
 * 
 */
public class ThemeLog {

    public static final String S_LOG_TAG = "THEME";
    /**
     * Null means the flag is not decided yet; getNeedLog fills it in once.
     */
    public static Boolean isNeedLog;

    public static void i(String log) {
        if (getNeedLog() && log != null && log.toString().length() > 0) {
            Log.i(S_LOG_TAG, log);
        }
    }

    public static void i(String tag, String log) {
        // For example, tag "Zip" and log "done" are written as "[Zip]done".
        i("[" + tag + "]" + log);
    }

    public static String idToHex(Resources res, int id) {
        return res.getResourceName(id) + "(#0x" + Integer.toHexString(id) + ")";
    }

    public static String colorToHex(int color) {
        // Leading zeros are dropped, so 0x00FF0000 prints as "#0xff0000".
        return "#0x" + Integer.toHexString(color);
    }

    public static void setNeedLog(boolean isNeedLog) {
        ThemeLog.isNeedLog = isNeedLog;
    }

    private static boolean getNeedLog() {
        if (isNeedLog == null) {
            SkinManagerBuilder skinBuilder = SkinManager.getSkinManagerBuilder();
            if (skinBuilder != null) {
                isNeedLog = skinBuilder.isNeedLog();
            } else {
                // With no builder yet, false is cached and stays until setNeedLog is called, even
                // if a builder is registered later.
                isNeedLog = false;
            }
        }
        return isNeedLog.booleanValue();
    }

}
