// Stand-in for Google Play services' availability check. It looks the services package up on the
// device, so they count as available only where that package is installed and enabled (under
// Robolectric, only after a test installs it).
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class GooglePlayServicesUtil {
    static final String S_PACKAGE = "com.google.android.gms";

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(S_PACKAGE, 0);
            // Unlike the SDK, this checks no version or signature: any enabled package gives
            // SUCCESS.
            return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
