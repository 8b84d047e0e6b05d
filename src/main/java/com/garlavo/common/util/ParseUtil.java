/*
 * Lenient conversion of strings to numbers and booleans that returns a fallback instead of
 * throwing on bad input.
 */
package com.garlavo.common.util;

public class ParseUtil {

    /**
     * A null, non-numeric or out-of-range str (for example "3000000000") throws
     * NumberFormatException. The exception is swallowed, so defaultValue is returned.
     */
    public static int parseInt(String str, int defaultValue) {
        int i = defaultValue;
        try {
            i = Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }
        return i;
    }

    public static long parseLong(String str, long defaultValue) {
        long l = defaultValue;
        try {
            l = Long.parseLong(str);
        } catch (NumberFormatException e) {
        }
        return l;
    }

    /**
     * The byte range is -128..127, so "200" returns defaultValue.
     */
    public static byte parseByte(String str, byte defaultValue) {
        byte b = defaultValue;
        try {
            b = Byte.parseByte(str);
        } catch (NumberFormatException e) {
        }
        return b;
    }


    /**
     * Numeric text is true only when it is positive: "2" gives true, while "0" and "-1" give
     * false. Any other text goes to Boolean.parseBoolean, which is true only for "true" in any
     * letter case and false for null.
     */
    public static boolean parseBoolean(String str) {
        boolean b;
        try {
            b = Integer.parseInt(str) > 0;
        } catch (NumberFormatException e) {
            b = Boolean.parseBoolean(str);
        }
        return b;
    }

    /**
     * Three-way result: positive integers give TRUE and negative ones give FALSE. Zero, null,
     * empty or non-numeric text gives null, so unlike parseBoolean, "true" yields null here.
     */
    public static Boolean parseBooleanObject(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            if (Integer.parseInt(str) > 0) {
                return true;
            } else if (Integer.parseInt(str) < 0) {
                return false;
            }
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
