// Stand-in for the cast companion library's cast consumer base (obfuscated name cast.a.d): the
// cast manager's callbacks, each a no-op to override. It declares nothing else, so that the names
// used in an anonymous subclass resolve to the class around it.
package com.google.sample.castcompanionlibrary.cast.a;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

public class d {

    public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
    }

    public void onCastAvailabilityChanged(boolean castPresent) {
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public boolean onConnectionFailed(ConnectionResult result) {
        return true;
    }

    public void onConnectionSuspended(int cause) {
    }

    public void onConnectivityRecovered() {
    }

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    public boolean onApplicationConnectionFailed(int errorCode) {
        return true;
    }

    public void onApplicationStatusChanged(String appStatus) {
    }

    public void onApplicationDisconnected(int errorCode) {
    }

    public void onApplicationStopFailed(int errorCode) {
    }

    public void onVolumeChanged(double value, boolean isMute) {
    }

    public void onRemoteMediaPlayerStatusUpdated() {
    }

    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    public void onRemovedNamespace() {
    }

    public void onDataMessageSendFailed(int errorCode) {
    }

    public void onDataMessageReceived(String message) {
    }

    public void onFailed(int resourceId, int statusCode) {
    }
}
