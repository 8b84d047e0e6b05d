/*
 * Gives each media session of a player its own tracker, which the player feeds with track* calls
 * and hands back to destroyTracker at the end. SimpleMediaTracker ignores every event but can poll
 * its player's position. WrappedMediaTracker forwards to an inner tracker that may be swapped or
 * absent. MergedMediaAnalytics fans one session out to many analytics, and its tracker remembers
 * which analytics made each inner tracker, so destroyTracker must get the very tracker that
 * createTracker returned.
 */
package com.garlavo.media.control;

import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Makes a tracker for each media session of a player; the player reports its events to it.
 */
public abstract class MediaAnalytics {

    /**
     * May return null when the session is not tracked.
     */
    public abstract MediaTracker createTracker(MediaControl control);

    /**
     * Takes a tracker made by this same analytics; MergedMediaAnalytics relies on that pairing
     * when it tears down a session.
     */
    public abstract void destroyTracker(MediaTracker tracker);

    /**
     * One method per player event, largely parallel to MediaControl.Callback; every tracker in
     * this file passes the boolean flags through unchanged.
     */
    public interface MediaTracker {
        void trackOpen();

        void trackPreparing();

        void trackPrepared(long preparingMillis);

        void trackResume(boolean fromUser);

        void trackPause(boolean fromUser);

        void trackSeek(long position);

        void trackSeekCompleted();

        void trackBitrateSwitched(DataType.IdBitrate bitrate);

        void trackBitrateChanged(int bitrate);

        void trackCodecInformationReady(Map<String, String> information);

        void trackCompletion();

        void trackError(boolean fromPlayer);

        void trackReset(boolean fromUser);

        void trackRelease(boolean fromUser);
    }

    /**
     * Does nothing on each event; it can report the position of its player at an interval.
     */
    public static class SimpleMediaTracker implements MediaTracker {

        /**
         * Kept so subclasses can read player state inside their track* methods.
         */
        protected final MediaControl mPlayer;

        /**
         * One listener object for the tracker's whole life, so stopUpdatePosition removes exactly
         * what startUpdatePosition added; the duration it receives is dropped.
         */
        private final MediaControl.OnPositionUpdateListener mPositionListener = new MediaControl.OnPositionUpdateListener() {
            @Override
            public void onPositionUpdate(long position, long duration) {
                trackPositionUpdate(position);
            }
        };

        public SimpleMediaTracker(MediaControl player) {
            mPlayer = player;
        }

        /**
         * Each position the player reports lands in trackPositionUpdate. Pair every call with
         * stopUpdatePosition, because the player holds the listener, and through it this tracker,
         * until it is removed.
         */
        public void startUpdatePosition(long interval) {
            mPlayer.addOnPositionUpdateListener(mPositionListener, interval);
        }

        public void stopUpdatePosition() {
            mPlayer.removeOnPositionUpdateListener(mPositionListener);
        }

        /**
         * Override to record positions; by default it does nothing, and it is reached only while
         * updates are started.
         */
        protected void trackPositionUpdate(long position) {
        }

        /**
         * The track* overrides below are empty, so a subclass overrides only the events it needs.
         */
        @Override
        public void trackOpen() {
        }

        @Override
        public void trackPreparing() {
        }

        @Override
        public void trackPrepared(long preparingMillis) {
        }

        @Override
        public void trackResume(boolean fromUser) {
        }

        @Override
        public void trackPause(boolean fromUser) {
        }

        @Override
        public void trackSeek(long position) {
        }

        @Override
        public void trackSeekCompleted() {
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
        }

        @Override
        public void trackBitrateChanged(int bitrate) {
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> information) {
        }

        @Override
        public void trackCompletion() {
        }

        @Override
        public void trackError(boolean fromPlayer) {
        }

        @Override
        public void trackReset(boolean fromUser) {
        }

        @Override
        public void trackRelease(boolean fromUser) {
        }
    }

    /**
     * Passes each event on to mInnerTracker while it is set.
     */
    public static class WrappedMediaTracker implements MediaTracker {

        /**
         * Null means events are dropped. Each forwarding method checks it on every call, so a
         * subclass may set or clear it at any point between events.
         */
        protected MediaTracker mInnerTracker;

        @Override
        public void trackOpen() {
            if (mInnerTracker != null)
                mInnerTracker.trackOpen();
        }

        @Override
        public void trackPreparing() {
            if (mInnerTracker != null)
                mInnerTracker.trackPreparing();
        }

        @Override
        public void trackPrepared(long preparingMillis) {
            if (mInnerTracker != null)
                mInnerTracker.trackPrepared(preparingMillis);
        }

        @Override
        public void trackResume(boolean fromUser) {
            if (mInnerTracker != null)
                mInnerTracker.trackResume(fromUser);
        }

        @Override
        public void trackPause(boolean fromUser) {
            if (mInnerTracker != null)
                mInnerTracker.trackPause(fromUser);
        }

        @Override
        public void trackSeek(long position) {
            if (mInnerTracker != null)
                mInnerTracker.trackSeek(position);
        }

        @Override
        public void trackSeekCompleted() {
            if (mInnerTracker != null)
                mInnerTracker.trackSeekCompleted();
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
            if (mInnerTracker != null)
                mInnerTracker.trackBitrateSwitched(bitrate);
        }

        @Override
        public void trackBitrateChanged(int bitrate) {
            if (mInnerTracker != null)
                mInnerTracker.trackBitrateChanged(bitrate);
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> information) {
            if (mInnerTracker != null)
                mInnerTracker.trackCodecInformationReady(information);
        }

        @Override
        public void trackCompletion() {
            if (mInnerTracker != null)
                mInnerTracker.trackCompletion();
        }

        @Override
        public void trackError(boolean fromPlayer) {
            if (mInnerTracker != null)
                mInnerTracker.trackError(fromPlayer);
        }

        @Override
        public void trackReset(boolean fromUser) {
            if (mInnerTracker != null)
                mInnerTracker.trackReset(fromUser);
        }

        @Override
        public void trackRelease(boolean fromUser) {
            if (mInnerTracker != null)
                mInnerTracker.trackRelease(fromUser);
        }
    }

    /**
     * Joins several analytics: each session gets a tracker from every one of them, and events go
     * to all those trackers in the order the analytics were added.
     */
    public static class MergedMediaAnalytics extends MediaAnalytics {

        /**
         * Analytics in the order added; that order fixes the order in which every merged tracker
         * delivers events.
         */
        private final List<MediaAnalytics> mAnalytics = new ArrayList<MediaAnalytics>();

        /**
         * Null is ignored. Adding the same analytics twice gives each session two trackers from
         * it.
         */
        public void add(MediaAnalytics analytics) {
            if (analytics != null)
                mAnalytics.add(analytics);
        }

        @Override
        public MediaTracker createTracker(MediaControl control) {
            // Always returns a merged tracker, even when no analytics was added or all of them
            // returned null; such an empty tracker does nothing on each event.
            final MergedMediaTracker merged = new MergedMediaTracker();
            for (MediaAnalytics analytics : mAnalytics) {
                // An analytics that declines the session is left out of both lists, which keeps
                // them index-aligned. With A, B and C where B returns null, the lists become [A,
                // C] and [a, c].
                final MediaTracker tracker = analytics.createTracker(control);
                if (tracker != null) {
                    // merged.mAnalytics is the tracker's own list, not this class's list of the
                    // same name.
                    merged.mAnalytics.add(analytics);
                    merged.mTrackers.add(tracker);
                }
            }
            return merged;
        }

        @Override
        public void destroyTracker(MediaTracker tracker) {
            // Trackers not made by createTracker here are ignored. For a merged one, tracker i
            // goes back to analytics i, for example A.destroyTracker(a) and then
            // C.destroyTracker(c).
            if (tracker instanceof MergedMediaTracker) {
                final MergedMediaTracker merged = (MergedMediaTracker) tracker;
                for (int i = 0; i < merged.mTrackers.size(); i++)
                    merged.mAnalytics.get(i).destroyTracker(merged.mTrackers.get(i));
            }
        }
    }

    /**
     * Filled by MergedMediaAnalytics.createTracker. Its two lists must keep the same length and
     * order, because destroyTracker walks them by index.
     */
    static final class MergedMediaTracker implements MediaTracker {

        final List<MediaAnalytics> mAnalytics = new ArrayList<MediaAnalytics>();
        final List<MediaTracker> mTrackers = new ArrayList<MediaTracker>();

        @Override
        public void trackOpen() {
            // Every event goes to each inner tracker in turn; nothing here catches an exception,
            // so one thrown by a tracker stops delivery to the rest.
            for (MediaTracker tracker : mTrackers)
                tracker.trackOpen();
        }

        @Override
        public void trackPreparing() {
            for (MediaTracker tracker : mTrackers)
                tracker.trackPreparing();
        }

        @Override
        public void trackPrepared(long preparingMillis) {
            for (MediaTracker tracker : mTrackers)
                tracker.trackPrepared(preparingMillis);
        }

        @Override
        public void trackResume(boolean fromUser) {
            for (MediaTracker tracker : mTrackers)
                tracker.trackResume(fromUser);
        }

        @Override
        public void trackPause(boolean fromUser) {
            for (MediaTracker tracker : mTrackers)
                tracker.trackPause(fromUser);
        }

        @Override
        public void trackSeek(long position) {
            for (MediaTracker tracker : mTrackers)
                tracker.trackSeek(position);
        }

        @Override
        public void trackSeekCompleted() {
            for (MediaTracker tracker : mTrackers)
                tracker.trackSeekCompleted();
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate bitrate) {
            for (MediaTracker tracker : mTrackers)
                tracker.trackBitrateSwitched(bitrate);
        }

        @Override
        public void trackBitrateChanged(int bitrate) {
            for (MediaTracker tracker : mTrackers)
                tracker.trackBitrateChanged(bitrate);
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> information) {
            for (MediaTracker tracker : mTrackers)
                tracker.trackCodecInformationReady(information);
        }

        @Override
        public void trackCompletion() {
            for (MediaTracker tracker : mTrackers)
                tracker.trackCompletion();
        }

        @Override
        public void trackError(boolean fromPlayer) {
            for (MediaTracker tracker : mTrackers)
                tracker.trackError(fromPlayer);
        }

        @Override
        public void trackReset(boolean fromUser) {
            for (MediaTracker tracker : mTrackers)
                tracker.trackReset(fromUser);
        }

        @Override
        public void trackRelease(boolean fromUser) {
            for (MediaTracker tracker : mTrackers)
                tracker.trackRelease(fromUser);
        }
    }
}
