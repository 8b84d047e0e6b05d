/*
 * Chooses the location string to report while location use is on. A test location overrides the
 * stored one, and when both are empty a zero placeholder is used. getPreferredLocation can also
 * split the chosen value into trimmed latitude and longitude parts. generateLocationString builds
 * a "lat,lon" string from an Android Location.
 */
package com.garlavo.android.nfl.library.bean;

import android.location.Location;

import com.garlavo.android.nfl.library.util.LocationUtil;

import java.io.Serializable;

public class LocationInformation implements Serializable {

    private static final long serialVersionUID = -5576567346000583263L;

    private static final String FAKE_LOCATION = "0.00000" + ", " + "0.00000";

    private boolean mUseLocation = true;
    private String mLocation;
    private String mTestLocation;


    public void setUseLocation(final boolean mUseLocation) {
        this.mUseLocation = mUseLocation;
    }

    public void setLocation(final String mLocation) {
        this.mLocation = mLocation;
    }

    public void setTestLocation(final String mTestLocation) {
        this.mTestLocation = mTestLocation;
    }

    public boolean isUseLocation() {
        return mUseLocation;
    }

    public String getLocation() {
        return mLocation;
    }

    public String getTestLocation() {
        return mTestLocation;
    }

    public String getPreferredLocation() {
        return getPreferredLocation(null);
    }

    public String getPreferredLocation(String[] outLatAndLon) {
        String result = null;
        boolean isFound = false;

        // Sets both slots to null first, so every return path leaves the array defined; the array
        // needs at least two slots.
        fillLocations(result, outLatAndLon); // give an initial value to
                                             // outLatAndLon;

        if (mUseLocation) {
            // The test location is checked first, so it wins whenever non-empty; for example "
            // 40.1, -75.2" fills the array with "40.1" and "-75.2".
            if (mTestLocation != null && mTestLocation.length() > 0) {
                result = mTestLocation;
                isFound = true;
                fillLocations(result, outLatAndLon);
            } else if (mLocation != null && mLocation.length() > 0) {
                result = mLocation;
                isFound = true;
                fillLocations(result, outLatAndLon);
            }

            if (!isFound) {
                // The placeholder is returned without filling the array, so both parts stay null
                // from the first fill.
                result = FAKE_LOCATION;
            }
        }

        // With location use off, this returns null and the array holds nulls.
        return result;
    }

    private static void fillLocations(String toFill, String[] outLatAndLon) {
        if (outLatAndLon != null) {
            String[] locArr;
            String lat = null;
            String lon = null;

            // Fewer than two comma-separated parts leaves both null, and any parts after the
            // second are ignored.
            if (toFill != null && (locArr = toFill.split(",")) != null && locArr.length >= 2) {
                lat = locArr[0];
                lon = locArr[1];
                if (lat != null) {
                    lat = lat.trim();
                }
                if (lon != null) {
                    lon = lon.trim();
                }
            }

            outLatAndLon[0] = lat;
            outLatAndLon[1] = lon;
        }
    }

    public static String generateLocationString(Location location) {
        if (LocationUtil.validateLocation(location)) {
            // No space after the comma, unlike the placeholder; fillLocations trims either form.
            return location.getLatitude() + "," + location.getLongitude();
        }
        return null;
    }
}
