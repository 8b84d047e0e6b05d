/*
 * Reads a config value given in seconds and returns it in milliseconds.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.framework.application.config.ConfigManager;

public class NFLConfigParser {
    public static long parseLong(String key, long defValue) {
        String value = ConfigManager.getValue(key);
        long ret;
        try {
            // For example, "30" gives 30000; a missing or non-numeric value with default 5 gives
            // 5000.
            ret = Long.valueOf(value) * 1000;
        } catch (NumberFormatException e) {
            ret = defValue * 1000;
        }
        return ret;
    }
}
