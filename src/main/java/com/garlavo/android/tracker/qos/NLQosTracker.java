/*
 * Collects playback statistics for one viewing session and sends them as HTTP form parameters to a
 * configured QoS server. A static QosConfig must be set through configureAppMeasurement before an
 * instance is built; otherwise the instance stays disabled for its whole life and every call does
 * nothing. Callers record state through the track setters, trackOpen assigns a view ID and the
 * heartbeat period, and startTrack starts the Timer, whose ticks send heartbeat events built from
 * the cached values. Completion, error and release each send a final event and then clear the
 * params and the message counter.
 */
package com.garlavo.android.tracker.qos;

import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracker.qos.bean.QosConfig;
import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.android.tracker.qos.core.Logger;
import com.garlavo.android.tracker.qos.core.QoSUtil;
import com.garlavo.android.tracker.qos.core.QosHttpManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

public class NLQosTracker implements Timer.EventsListener {
    public static final int EVENT_TYPE_HEARTBEAT = 1;
    public static final int EVENT_TYPE_STOP = 2;
    public static final int EVENT_TYPE_ERROR = 3;

    /**
     * Shared by all instances and read at construction and again on every check and send, so
     * clearing it disables existing trackers too.
     */
    private static QosConfig sConfig;
    /**
     * Message ID stamped on each report; it starts at 0 and returns to 0 when a session ends
     * through clear().
     */
    private final AtomicInteger mID;
    private final QosParams mParams;
    private final Timer mTimer;
    /**
     * Numeric string parsed by trackOpen and by each report, so a non-numeric value throws
     * NumberFormatException.
     */
    private final String mUpdateInterval;
    private final QosHttpEventsListener mRequestListener;

    /**
     * Play time and stream length in seconds, or -1 for a live stream.
     */
    private long mPlayTime;
    private long mDuraion;
    private int mBitrate;
    private long mBytesLoaded;
    private int mDropFrameCount;
    /**
     * Null until the first window mode is recorded, so the first call always stores it.
     */
    private Boolean mFullscreenMode;
    private boolean mLiveStreamType;

    public NLQosTracker(QosParams params) {
        mID = new AtomicInteger(0);
        String message = null;
        // Either missing value leaves every final field null, so isEnabled stays false even if a
        // config is set later.
        if(sConfig == null || params == null) {
            mParams = null;
            mTimer = null;
            mRequestListener = null;
            mUpdateInterval = null;

            if(sConfig == null) {
                message = "qos config can not be null! please call configureAppMeasurement(...) first.";
            } else {
                message = "qos params can not be null!";
            }
        } else {
            params.fill(sConfig);
            mParams = params;

            final Logger logger = new Logger(sConfig.debug);
            mTimer = new Timer(this, logger);
            mRequestListener = new QosHttpEventsListener(logger);
            mLiveStreamType = false;
            mUpdateInterval = sConfig.updateInterval;

            // Records the params' own fullscreen flag as the starting window mode.
            trackWindowMode(mParams.isFullscreen());

            // A disabled config still lets state be recorded, but track() sends nothing.
            if(logger != null && !sConfig.enabled)
                logger.log("qos is disabled,please check!");
        }

        if(!TextUtils.isEmpty(message)) {
            System.out.println(message);
        }
    }

    public static void configureAppMeasurement(QosConfig config) {
        sConfig = config;
    }

    public static void clearAppMeasurement() {
        sConfig = null;
    }

    public static boolean hasAppMeasurement() {
        return sConfig != null;
    }

    @Override
    public void onTimer() {
        track(EVENT_TYPE_HEARTBEAT);
    }

    public void startTrack() {
        if(isEnabled()) {
            mTimer.start();
        }
    }

    public void stopTrack() {
        if(isEnabled()) {
            mTimer.stop();
        }
    }

    public void release() {
        if(isEnabled()) {
            mTimer.release();
        }
    }

    public void trackOpen() {
        if(isEnabled()) {
            mParams.putViewID(QoSUtil.generateViewID());
            // Each open starts a new view ID. The period is only stored here; Timer reads values
            // up to 1000 as seconds, so "30" gives 30000 ms.
            mTimer.scheduleAtFixedRate(Long.valueOf(mUpdateInterval));
        }
    }

    public void trackStartupTime(long startupTime) {
        if(isEnabled()) {
            mParams.putStartupTime(startupTime);
        }
    }

    public void trackCompletion() {
        if(isEnabled()) {
            // The stop report is sent before clear(), because clear() resets the message ID and
            // the params that the report reads.
            track(EVENT_TYPE_STOP);
            clear();
        }
    }

    public void trackError(int code, String message) {
        if(isEnabled()) {
            // Without a message, no error text is stored, but the error event is still sent.
            if(message != null) {
                mParams.putErrorMsg(String.valueOf(code), message);
            }
            track(EVENT_TYPE_ERROR);
            clear();
        }
    }

    public void trackReset() {
        // Only a running timer is paused; a later startTrack resumes it with the remaining delay.
        if(isEnabled() && mTimer.isRunning()) {
            mTimer.pause();
        }
    }

    public void trackRelease() {
        if(isEnabled()) {
            track(EVENT_TYPE_STOP);
            clear();
        }
    }

    public void trackBitrateSwitched(boolean swithMethod) {
        if(isEnabled()) {
            mParams.putSwitchMethod(swithMethod ? "1" : "0");
        }
    }

    public void trackPosition(long playTime, long duration) {
        if(isEnabled()) {
            // Milliseconds become whole seconds, so 95,500 becomes 95; a live stream always stores
            // -1, so trackStreamType must be called first.
            mPlayTime = (mLiveStreamType ? -1 : playTime / 1000);
            mDuraion = (mLiveStreamType ? -1 : duration / 1000);
        }
    }

    public void trackBitrate(int bitrate) {
        if(isEnabled()) {
            mBitrate = bitrate;
        }
    }

    public void trackBytesLoaded(long bytesLoaded) {
        if(isEnabled()) {
            mBytesLoaded = bytesLoaded;
        }
    }

    public void trackDropFrameCount(int dropFrameCount) {
        if(isEnabled()) {
            mDropFrameCount = dropFrameCount;
        }
    }

    public void trackStreamType(boolean isLive) {
        if(isEnabled()) {
            mLiveStreamType = isLive;
            mParams.putStreamType(isLive);
        }
    }

    public void trackWindowMode(boolean fullScreen) {
        if(isEnabled()) {
            // The params are written only when the mode changes.
            if(mFullscreenMode == null || fullScreen != mFullscreenMode) {
                mFullscreenMode = fullScreen;
                mParams.putWindowMode(fullScreen);
            }
        }
    }

    public void trackCodecInformationReady(Map<String, String> info) {
        if(isEnabled() && info != null) {
            StringBuilder builder = new StringBuilder();
            // Builds "key:value" entries, each followed by two spaces; one entry codec=h264 gives
            // "codec:h264  ". The order follows the map's key iteration.
            for(String key : info.keySet()) {
                builder.append(key).append(":").append(info.get(key)).append("  ");
            }
            mParams.putPlayerInformation(builder.toString());
        }
    }

    private boolean isEnabled() {
        return (sConfig != null && mParams != null && mTimer != null);
    }

    private void clear() {
        mID.set(0);
        if(mParams != null)
            mParams.clear();
    }

    private void track(int eventType) {
        // Besides the instance checks, sending also needs the config's enabled flag.
        if(isEnabled() && sConfig.enabled) {
            QosHttpManager.request(sConfig.serverUrl, sConfig.formatEncode, generateNameValuePair(eventType), mRequestListener);
        }
    }

    private List<NameValuePair> generateNameValuePair(int eventType) {
        List<NameValuePair> pairList = null;

        // The first report of a session uses ID 0, then 1, 2 and so on.
        int id = mID.getAndIncrement();
        // For a live stream, the elapsed seconds are estimated as interval times id. With "30000"
        // and id 4 this gives 30000 * 4 / 1000 = 120. As in Timer, values up to 1000 are seconds.
        long interval = Integer.valueOf(mUpdateInterval);
        if(interval <= 1000)
            interval *= 1000;
        // A play time of -1 marks a live stream, and the estimate replaces it.
        long playTime = (mPlayTime == -1 ? (interval * id / 1000) : mPlayTime);
        long duration = mDuraion;
        int bitrate =  mBitrate;
        long bytesloaded = mBytesLoaded;
        int dropFrameCount = mDropFrameCount;

        final QosParams p = mParams;
        p.putMsgID(id);
        p.putPlaytime(playTime);
        p.putStreamLength(duration);
        p.putBitrate(bitrate);
        p.putBytesLoaded(bytesloaded);
        p.putDropFrameCount(dropFrameCount);
        p.putNetworkType(sConfig.appContextReference.get());

        // An unknown event type leaves the list null.
        switch (eventType) {
            case EVENT_TYPE_HEARTBEAT:
                pairList = p.getHeartBeat();
                break;
            case EVENT_TYPE_STOP:
                pairList = p.getStop();
                break;
            case EVENT_TYPE_ERROR:
                pairList = p.getError();
                break;
        }

        return pairList;
    }

    private class QosHttpEventsListener implements QosHttpManager.IHttpEventsListener {
        private final Logger mLogger;
        private final StringBuilder mBuilder;
        private long mRequestPosition;

        public QosHttpEventsListener(Logger logger) {
            mLogger = logger;
            mBuilder = new StringBuilder();
        }

        @Override
        public void onRequest(List<NameValuePair> params) {
            // Stores the start time used for the elapsed time logged when the response arrives.
            mRequestPosition = SystemClock.uptimeMillis();

            if(mLogger != null)
                mLogger.logHttpRequestParams(params);
        }

        @Override
        public void onRequestComplete(HttpResponse response) {
            if(mLogger != null) {
                int statusCode = response.getStatusLine().getStatusCode();
                // The builder is reused for each log line and emptied before each one.
                mBuilder.setLength(0);
                mLogger.info(mBuilder.append("response: ").append(statusCode).toString());

                String entity = null;
                // A failed read leaves the entity null, which is then logged as "null".
                try {
                    entity = EntityUtils.toString(response.getEntity());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The body and the round-trip time are logged only for a 200 response.
                if(statusCode == HttpStatus.SC_OK) {
                    mBuilder.setLength(0);
                    mLogger.info(mBuilder.append("entity : ").append(entity).toString());
                    mBuilder.setLength(0);
                    mLogger.info(mBuilder.append("/-------------request: ").
                            append(SystemClock.uptimeMillis() - mRequestPosition).
                            append(" (ms) Total-------------/").toString());
                }
            }
        }

        @Override
        public void onException(Exception e) {
            System.out.print(e);
        }
    }
}
