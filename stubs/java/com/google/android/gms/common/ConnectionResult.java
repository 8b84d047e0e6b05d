// Stand-in for Google Play services' ConnectionResult: the result codes that the cast code tells
// apart. The real SDK is not served by Maven Central.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int INVALID_ACCOUNT = 5;
    public static final int NETWORK_ERROR = 7;
    public static final int SERVICE_INVALID = 9;
    public static final int DATE_INVALID = 12;

    /**
     * The SDK's class has public constructors; this stub allows no instance.
     */
    private ConnectionResult() {
    }
}
