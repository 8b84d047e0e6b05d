/*
 * Supplies a media analytics factory that attaches QoS reporting to a player only when the
 * player's request carries QosParams. Each player callback reaches a NeuQosTracker, which reads
 * current values from the player and passes them to a GarlavoQosTracker. The GarlavoQosTracker
 * owns the reporting state and the heartbeat timer. Position updates are started when the tracker
 * is created and keep the cached statistics fresh between heartbeats; destroying the tracker stops
 * them.
 */
package com.garlavo.android.tracker;

import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.control.MediaError;
import com.garlavo.media.core.DataType;

import java.util.Map;

public class QualityOfServiceTracker {
    public static final MediaAnalytics MEDIA_ANALYTICE_FACTORY = new MediaAnalytics() {
        private static final int UPDATE_POSITION = 5000;

        @Override
        public MediaTracker createTracker(MediaControl mediaControl) {
            // A request without QosParams under this key gets a null tracker, so no QoS reporting
            // is attached.
            Object params = mediaControl.getMediaRequest().getParam(QosParams.KEY);
            NeuQosTracker tracker = null;
            if(params != null && params instanceof QosParams) {
                QosParams p = (QosParams) params;
                tracker = new NeuQosTracker(mediaControl, p);
                // Starts the base tracker's position updates with UPDATE_POSITION, and
                // destroyTracker stops them.
                tracker.startUpdatePosition(UPDATE_POSITION);
            }
            return tracker;
        }

        @Override
        public void destroyTracker(MediaTracker tracker) {
            // Trackers of any other type are ignored.
            if(tracker != null && tracker instanceof NeuQosTracker) {
                final NeuQosTracker t = (NeuQosTracker) tracker;
                t.stopUpdatePosition();
            }
        }
    } ;

    /**
     * Forwards MediaAnalytics callbacks to a GarlavoQosTracker and fills in player state the
     * tracker cannot read for itself.
     */
    static class NeuQosTracker extends MediaAnalytics.SimpleMediaTracker {
        private final GarlavoQosTracker mTracker;
        /**
         * Holds a bitrate divided by 1000 and is used whenever the player reports no current
         * bitrate. It is seeded from the configured default bandwidth on open and replaced on
         * every non-null switch.
         */
        private int mDefaultBitrate;

        public NeuQosTracker(MediaControl mediaControl, QosParams params) {
            super(mediaControl);
            mTracker = new GarlavoQosTracker(params);
        }

        @Override
        public void trackOpen() {
            super.trackOpen();
            final MediaConfigurator configurator = mPlayer.getConfigurator();
            if(configurator != null)
                mDefaultBitrate = configurator.getDefaultBandwidth();
            mTracker.trackOpen();
        }

        @Override
        public void trackRelease(boolean userInteractionStopped) {
            super.trackRelease(userInteractionStopped);
            mTracker.trackRelease();
        }

        @Override
        public void trackPrepared(long startupElapsedMillis) {
            super.trackPrepared(startupElapsedMillis);
            mTracker.trackStartupTime(startupElapsedMillis);
            mTracker.trackStreamType(mPlayer.isLive());
            mTracker.trackWindowMode(mPlayer.isFullScreen());

            final MediaConfigurator configurator = mPlayer.getConfigurator();
            // A positive configured default bandwidth counts as a manual choice and is recorded as
            // switch method "1".
            boolean isManualBitrate = configurator != null && configurator.getDefaultBandwidth() > 0;
            mTracker.trackBitrateSwitched(isManualBitrate);

            DataType.IdBitrate idBitrate = mPlayer.getCurrentBitrate();
            // For example, a reported 2,500,000 becomes 2500; with no current bitrate, the stored
            // default is used instead.
            int bitrate = (idBitrate == null ? mDefaultBitrate : (int) (idBitrate.bitrate / 1000));
            mTracker.trackPlayerUpdate(mPlayer.getCurrentPosition(), mPlayer.getDuration(),
                    bitrate, mPlayer.getBytesLoaded(), mPlayer.getDropFrameCount(), mPlayer.isFullScreen());

            // The timer starts only after the stream type and the first statistics are recorded,
            // so every heartbeat carries them.
            mTracker.startTrack();
        }

        @Override
        public void trackCompletion() {
            super.trackCompletion();
            mTracker.trackCompletion();
            mTracker.stopTrack();
        }

        @Override
        public void trackError(boolean userInteractionStopped) {
            super.trackError(userInteractionStopped);
            MediaError error = mPlayer.getLastError();
            // A missing error is sent as code -1 with no message. This two-argument form sends the
            // error event and clears the params but leaves the timer as it is.
            mTracker.trackError(error == null ? -1 : error.what, error == null ? null : error.message);
        }

        @Override
        public void trackReset(boolean userInteractionStopped) {
            super.trackReset(userInteractionStopped);
            // Pauses the heartbeat timer only if it is running.
            mTracker.trackReset();
        }

        @Override
        public void trackBitrateSwitched(DataType.IdBitrate idBitrate) {
            super.trackBitrateSwitched(idBitrate);
            if(idBitrate != null) {
                // The switched bitrate becomes the new fallback, so later updates without a
                // current bitrate keep reporting it.
                mDefaultBitrate = (int) (idBitrate.bitrate / 1000);
                mTracker.trackBitrateSwitched(mDefaultBitrate);
            }
        }

        @Override
        public void trackCodecInformationReady(Map<String, String> info) {
            mTracker.trackCodecInformationReady(info);
        }

        @Override
        protected void trackPositionUpdate(long position) {
            super.trackPositionUpdate(position);
            // Refreshes the cached statistics between heartbeats; these values are what the next
            // heartbeat sends.
            DataType.IdBitrate idBitrate = mPlayer.getCurrentBitrate();
            int bitrate = (idBitrate == null ? mDefaultBitrate : (int) (idBitrate.bitrate / 1000));
            mTracker.trackPlayerUpdate(position, mPlayer.getDuration(),
                    bitrate, mPlayer.getBytesLoaded(), mPlayer.getDropFrameCount(), mPlayer.isFullScreen());
        }
    }
}
