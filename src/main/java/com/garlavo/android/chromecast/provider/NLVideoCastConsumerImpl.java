/*
 * Turns the two boolean failure callbacks of d into void hooks that subclasses override.
 */
package com.garlavo.android.chromecast.provider;

import com.google.android.gms.common.ConnectionResult;
import com.google.sample.castcompanionlibrary.cast.a.d;

public class NLVideoCastConsumerImpl extends d {
    public void onApplicationConnectFailed(int errorCode) {}

    public void onConnectFailed(ConnectionResult result) {}

    /**
     * Final, so subclasses handle failures only through the hooks; it returns false after the hook
     * runs.
     */
    @Deprecated
    @Override
    public final boolean onApplicationConnectionFailed(int errorCode){
        onApplicationConnectFailed(errorCode);
        return false;
    }

    @Deprecated
    @Override
    public final boolean onConnectionFailed(ConnectionResult result){
        onConnectFailed(result);
        return false;
    }
}
