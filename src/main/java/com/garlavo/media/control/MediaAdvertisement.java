/*
 * A contract between the player and an advertisement source. The player drives it with
 * onMediaOpen, onMediaPrepared, onMediaRelease and the pause and resume calls, and can read
 * indexed durations and the current position. The source reports back through the Callback it is
 * given.
 */
package com.garlavo.media.control;

/**
 * Advertisements played around the media: the player tells it when media opens, is prepared and
 * is released, and it reports through the callback when it starts, is prepared and stops.
 */
public interface MediaAdvertisement {

    int getCount();

    long getDuration(int index);

    int getCurrentIndex();

    long getCurrentPosition();

    /**
     * The request is null when an advertisement is opened on its own.
     */
    void onMediaOpen(MediaRequest request);

    /**
     * duration is -1 for live media.
     */
    void onMediaPrepared(MediaRequest request, long duration);

    void onMediaRelease();

    void registerCallback(Callback callback);

    void unregisterCallback();

    void resumeAdvertisement();

    void pauseAdvertisement();

    /**
     * MediaControl.Callback has the same three events, so a player can pass them straight on.
     */
    interface Callback {
        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);
    }
}
