/*
 * Reports whether either the network or the GPS location provider is enabled, asking the system
 * LocationManager on each call.
 */
package com.garlavo.common.util;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtil {

    public static boolean isLocationServicesEnabled(final Context context) {
        final LocationManager systemService = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return systemService.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || systemService.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
