/*
 * Converts booleans and dates to the integers stored in SQLite and back: booleans as 1 or 0, and
 * dates as whole seconds since the epoch, with -1 for null.
 */
package com.garlavo.common.util;

import java.util.Date;

public final class SQLiteUtil {

    private SQLiteUtil() {
    }

    public static int formatBoolean(boolean boolValue) {
        return boolValue ? 1 : 0;
    }

    public static boolean parseBoolean(int intValue) {
        return intValue != 0;
    }


    /**
     * The division drops milliseconds. For example, 1500 ms is stored as 1, and parseDate(1) gives
     * back 1000 ms.
     */
    public static int formatDate(Date date) {
        return date != null ? (int) (date.getTime() / 1000) : -1;
    }

    /**
     * Any negative value maps to null, not only -1. Multiplying by 1000L does the math in long
     * before the Date is built.
     */
    public static Date parseDate(int time) {
        return time >= 0 ? new Date(time * 1000L) : null;
    }

}
