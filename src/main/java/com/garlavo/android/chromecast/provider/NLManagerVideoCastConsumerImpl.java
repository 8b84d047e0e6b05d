/*
 * Wraps each cast callback with an info-level log line naming the event and its arguments, then
 * hands the call to the superclass so its behaviour is unchanged. Two failure hooks, for
 * application-connect failures and connection failures, only log and do not call super; their
 * versions in NLVideoCastConsumerImpl are empty, so nothing is skipped. In every method here,
 * logging happens before delegation.
 */
package com.garlavo.android.chromecast.provider;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.garlavo.android.chromecast.utils.NLCastLogUtils;

public class NLManagerVideoCastConsumerImpl extends NLVideoCastConsumerImpl {
    /**
     * Tag derived from this class and shared by every log call below.
     */
    private static final String S_LOG_TAG = NLCastLogUtils.makeLogTag(NLManagerVideoCastConsumerImpl.class);

    public void onApplicationConnected(ApplicationMetadata appMetadata,
                                       String sessionId, boolean wasLaunched) {
        // Logs the session id and whether the receiver app was newly launched, then passes all
        // three values on unchanged.
        NLCastLogUtils.logI(S_LOG_TAG, "onApplicationConnected.  "
                + "appMetadata: " + appMetadata
                + ", sessionId: " + sessionId
                + ", wasLaunched: " + wasLaunched);
        super.onApplicationConnected(appMetadata, sessionId, wasLaunched);
    }

    /**
     * Reached through the final onApplicationConnectionFailed in the superclass, which returns
     * false after this hook runs.
     */
    public void onApplicationConnectFailed(int errorCode) {
        NLCastLogUtils.logI(S_LOG_TAG, "onApplicationConnectFailed. "
                + " errorCode: " + errorCode);
    }

    public void onApplicationStatusChanged(String appStatus) {
        NLCastLogUtils.logI(S_LOG_TAG, "onApplicationStatusChanged. "
                + " appStatus: " + appStatus);
        super.onApplicationStatusChanged(appStatus);
    }

    /**
     * Logging comes before super, so the disconnect is recorded even if the superclass throws.
     */
    public void onApplicationDisconnected(int errorCode) {
        NLCastLogUtils.logI(S_LOG_TAG, "onApplicationDisconnected. "
                + " errorCode: " + errorCode);
        super.onApplicationDisconnected(errorCode);
    }

    public void onRemoteMediaPlayerMetadataUpdated() {
        NLCastLogUtils.logI(S_LOG_TAG, "onRemoteMediaPlayerMetadataUpdated.");
        super.onRemoteMediaPlayerMetadataUpdated();
    }

    public void onRemoteMediaPlayerStatusUpdated() {
        NLCastLogUtils.logI(S_LOG_TAG, "onRemoteMediaPlayerStatusUpdated.");
        super.onRemoteMediaPlayerStatusUpdated();
    }

    /**
     * The volume level and mute flag are logged as received, before the superclass acts on them.
     */
    public void onVolumeChanged(double value, boolean isMute) {
        NLCastLogUtils.logI(S_LOG_TAG, "onVolumeChanged. "
                + "value:" + value + ", isMute: " + isMute);
        super.onVolumeChanged(value, isMute);
    }

    public void onApplicationStopFailed(int errorCode) {
        NLCastLogUtils.logI(S_LOG_TAG, "onApplicationStopFailed. errorCode:" + errorCode);
        super.onApplicationStopFailed(errorCode);
    }

    public void onRemovedNamespace() {
        NLCastLogUtils.logI(S_LOG_TAG, "onRemovedNamespace.");
        super.onRemovedNamespace();
    }

    public void onDataMessageSendFailed(int errorCode) {
        NLCastLogUtils.logI(S_LOG_TAG, "onDataMessageSendFailed. errorCode: " + errorCode);
        super.onDataMessageSendFailed(errorCode);
    }

    public void onDataMessageReceived(String message) {
        NLCastLogUtils.logI(S_LOG_TAG, "onDataMessageReceived. message: " + message);
        super.onDataMessageReceived(message);
    }

    public void onConnected() {
        NLCastLogUtils.logI(S_LOG_TAG, "onConnected.");
        super.onConnected();
    }

    public void onDisconnected() {
        NLCastLogUtils.logI(S_LOG_TAG, "onDisconnected.");
        super.onDisconnected();
    }

    /**
     * Reached through the superclass's final onConnectionFailed; the ConnectionResult is logged
     * through its string form.
     */
    public void onConnectFailed(ConnectionResult result) {
        NLCastLogUtils.logI(S_LOG_TAG, "onConnecFailed. result: " + result);
    }

    public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {
        NLCastLogUtils.logI(S_LOG_TAG, "onCastDeviceDetected. info: " + info);
        super.onCastDeviceDetected(info);
    }

    public void onCastAvailabilityChanged(boolean castPresent) {
        NLCastLogUtils.logI(S_LOG_TAG, "onCastAvailabilityChanged. castPresent: " + castPresent);
        super.onCastAvailabilityChanged(castPresent);
    }

    public void onConnectionSuspended(int cause) {
        NLCastLogUtils.logI(S_LOG_TAG, "onConnectionSuspended. cause: " + cause);
        super.onConnectionSuspended(cause);
    }

    public void onConnectivityRecovered() {
        NLCastLogUtils.logI(S_LOG_TAG, "onConnectivityRecovered.");
        super.onConnectivityRecovered();
    }

    /**
     * Both the resource id and status code are logged, and the superclass receives them unchanged.
     */
    public void onFailed(int resourceId, int statusCode) {
        NLCastLogUtils.logI(S_LOG_TAG, "onFailed. resourceId: " + resourceId
                + ", statusCode: " + statusCode);
        super.onFailed(resourceId, statusCode);
    }
}
