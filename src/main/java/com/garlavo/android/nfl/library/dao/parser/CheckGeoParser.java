/*
 * Because CHECK_GEO is fixed to false, every call returns true without reading its arguments.
 */
package com.garlavo.android.nfl.library.dao.parser;

public class CheckGeoParser {

    private CheckGeoParser() {
        // no instances
    }

    private static final boolean CHECK_GEO = false;

    public static boolean checkLocation(String location, boolean avaliable) {
        if (CHECK_GEO) {
            return false;
        } else {
            return true;
        }
    }

}
