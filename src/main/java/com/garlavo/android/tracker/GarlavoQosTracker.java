/*
 * Adapts the generic QoS tracker to player events by grouping several state setters into one call
 * per event, and starts or stops the heartbeat timer as playback begins and ends.
 */
package com.garlavo.android.tracker;

import com.garlavo.android.tracker.qos.NLQosTracker;
import com.garlavo.android.tracker.qos.bean.QosParams;

public class GarlavoQosTracker extends NLQosTracker {
    @Override
    public void trackOpen() {
        super.trackOpen();
    }

    @Override
    public void trackRelease() {
        super.trackRelease();
        // Runs after the stop event has been sent and the params cleared, and returns the timer to
        // its pending state.
        release();
    }

    public GarlavoQosTracker(QosParams params) {
        super(params);
    }

    public void trackPrepared(long startupTime, boolean isStreamLive, boolean isFullScreen, long duration) {
        trackStartupTime(startupTime);
        // Stream type must be set before the position, so that a live stream records -1 for play
        // time and length.
        trackStreamType(isStreamLive);
        trackWindowMode(isFullScreen);
        trackPosition(0, duration);
        startTrack();
    }

    @Override
    public void trackCompletion() {
        super.trackCompletion();
        stopTrack();
    }

    public void trackError(boolean userInteractionStopped, int what, String message) {
        trackError(what, message);
        stopTrack();
    }

    public void trackReset(boolean userInteractionStopped) {
        trackReset();
    }

    public void trackBitrateSwitched(int bitrate) {
        // Any positive bitrate is reported as switch method "1", and zero or less as "0".
        trackBitrateSwitched(bitrate > 0);
    }

    public void trackPlayerUpdate(long position, long duration, int bitrate, long bytesLoaded, int droppedFrameCount, boolean isFullScreen) {
        trackPosition(position, duration);
        trackBitrate(bitrate);
        trackBytesLoaded(bytesLoaded);
        trackDropFrameCount(droppedFrameCount);
        trackWindowMode(isFullScreen);
    }
}
