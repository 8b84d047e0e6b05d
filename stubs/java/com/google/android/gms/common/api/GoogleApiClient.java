// Stand-in for Google Play services' GoogleApiClient: the session with the cast device, which the
// cast companion library stand-in connects when a route is selected and disconnects at the end.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private boolean mConnected;

    public void connect() {
        // Connects at once, unlike the SDK's asynchronous connect.
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
