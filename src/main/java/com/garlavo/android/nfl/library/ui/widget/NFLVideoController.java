/*
 * Extends the common video controller so playback drives a StreamStitcherHelper for hybrid streams
 * and reports viewing to the analytics tracker. When hybrid mode is turned on before a request
 * opens, onOpen builds the helper from the hybrid URL or the request's data source and starts it.
 * After that, onPositionUpdate feeds it the position in whole seconds, and onID3DataStreamUpdate
 * feeds it TIT2 text frames stamped with the current position. onPrepared caches the live flag and
 * sends one of three analytics events, picked by the request's common event params. onReset stops
 * and drops the helper, while onCompletion only stops it.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.assist.NFLLogger;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventCommonParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventGameParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventNFLNParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventRedZoneParams;
import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.StreamType;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.util.PListUtil;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.R;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.impl.CommonVideoController;
import com.garlavo.media.core.DataType;

import java.net.MalformedURLException;
import java.net.URL;

import tv.freewheel.hybrid.StreamStitcherHelper;

public class NFLVideoController extends CommonVideoController {

    /**
     * Lets a host receive every position update in the original milliseconds, before the
     * conversion to seconds made for the helper.
     */
    public interface INFLVideoEventListener {
        void onPositionUpdate(long position);
    }

    private Context mContext;
    /**
     * Set only in onOpen, when mShowHybrid is true and the URL parses, so every use checks it for
     * null first.
     */
    private StreamStitcherHelper mStitcherHelper;
    /**
     * Stays null when the layout has no view with this id of the selector type, and then
     * setOnClosedCaptionEventsListener does nothing.
     */
    private NFLClosedCaptionSelector mClosedCaption;

    private INFLVideoEventListener mEventListener;

    /**
     * Cached in onPrepared, before any track method runs, so each event reports LIVE or VOD for
     * the prepared stream.
     */
    private boolean mIsLive;
    /**
     * mShowHybrid and mHybridHelperUrl are read only in onOpen, so they must be set before a
     * request is opened to affect it.
     */
    private boolean mShowHybrid;
    private String mHybridHelperUrl;

    private NFLLogger mLogger;

    public NFLVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mLogger = new NFLLogger();
        // All log lines of this class share this tag, so the numbered STEP messages from position
        // and ID3 handling can be filtered together.
        mLogger.setTag("handleMetadata");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View child = findViewById(R.id.m_closed_caption);
        // Assigns mClosedCaption only when the found view really is the closed-caption selector
        // type.
        if (child != null && child instanceof NFLClosedCaptionSelector) {
            mClosedCaption = (NFLClosedCaptionSelector) child;
        }
    }

    @Override
    protected void onRefreshComponents() {
        super.onRefreshComponents();
        // Recomputed on every component refresh, so the screen is kept on only while playing with
        // the media connection enabled, and the flag clears on the next refresh after either stops
        // holding.
        setKeepScreenOn(isInPlaybackState() && isMediaConnectionEnabled());
    }

    @Override
    protected void onFullScreenChanged(boolean isFullscreen) {
        super.onFullScreenChanged(isFullscreen);
        // Only leaving full screen is reported.
        if (!isFullscreen) {
            try {
                AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.FULLSCREEN, "fullscreenclick");
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    protected void onOpen(MediaRequest request) {
        super.onOpen(request);
        if (mShowHybrid && request != null) {
            // Example: with a null mHybridHelperUrl the helper reads the request's own data
            // source.
            String dataUrl = mHybridHelperUrl == null ? request.getDataSource() : mHybridHelperUrl;
            URL url = null;
            try {
                url = new URL(dataUrl);
                // The context given to the constructor must be an Activity here. A
                // ClassCastException is not caught, because the catch below handles only a
                // malformed URL.
                mStitcherHelper = new StreamStitcherHelper((Activity) mContext, mContext, url);
                mLogger.log("StreamStitcherHelper create.");
                // setLogLevel is static, so level 2 applies to the helper class as a whole and not
                // just this instance. It is set only when the "logging" config value parses as
                // true.
                Boolean isLogging = ParseUtil.parseBoolean(ConfigManager.getValue("logging"));
                if (isLogging) {
                    StreamStitcherHelper.setLogLevel(2);
                    mLogger.log("StreamStitcherHelper setLogLevel(2).");
                }
                mStitcherHelper.start();
                mLogger.log("StreamStitcherHelper start.");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPrepared() {
        super.onPrepared();

        final MediaRequest request = mVideoView.getMediaRequest();

        if (mVideoView != null) {
            mIsLive = mVideoView.isLive();
        }

        // Requests without common event params, or with another event type, send no analytics
        // event.
        if (request != null) {
            // The params are stored on the request under their class name as the key.
            EventCommonParams eventCommon = (EventCommonParams) request.getParam(EventCommonParams.class.getName());
            if (eventCommon != null && eventCommon.eventType != null) {
                switch (eventCommon.eventType) {
                    case EVENT_REDZONE:
                        trackRedZone(eventCommon);
                        break;
                    case EVENT_NETWORK:
                        trackNetwork(eventCommon);
                        break;
                    case EVENT_GAME:
                        trackGame(eventCommon);
                        break;
                }
            }
        }

    }

    @Override
    protected void onReset(boolean isFinished) {
        super.onReset(isFinished);
        // Stopping and then nulling the helper makes later position and ID3 callbacks skip it
        // until the next onOpen creates a new one.
        if (mStitcherHelper != null) {
            mStitcherHelper.stop();
            mStitcherHelper = null;
        }
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        // The reference is kept after stop, so later callbacks still reach the stopped helper
        // until onReset clears it.
        if (mStitcherHelper != null) {
            mStitcherHelper.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onBitrateSwitched(DataType.IdBitrate idBitrate) {
        // String.valueOf turns a null bitrate into the text "null" instead of throwing.
        AdobeAnalyticsTrackerImpl.getInstance()
                .trackAction(TrackerActionType.STREAMQUALITY, String.valueOf(idBitrate));
    }

    @Override
    protected void onPositionUpdate(long positon) {
        super.onPositionUpdate(positon);
        if (mStitcherHelper != null) {
            // Integer division truncates: 65,432 ms becomes 65 seconds.
            long value = positon / 1000;
            mStitcherHelper.handleProgressUpdate(value);
            mLogger.log("[STEP - 5] onPositionUpdate: " + value);
        }

        if (mEventListener != null) {
            mEventListener.onPositionUpdate(positon);
        }
    }

    @Override
    protected void onID3DataStreamUpdate(long eventId, long eventTimeStamp, byte[] payload, int segment) {
        super.onID3DataStreamUpdate(eventId, eventTimeStamp, payload, segment);
        mLogger.log("[STEP - 1] onID3DataStreamUpdate: " + payload);
        // A null or empty payload is ignored, so no metadata reaches the helper.
        if (payload != null && payload.length > 0) {
            String symantics = "TIT2";
            // Pulls the text of the TIT2 frame out of the raw ID3 payload.
            String content = PListUtil.ExtractTIT2Frame(payload, symantics);
            mLogger.log("[STEP - 2] ExtractTIT2Frame result: " + content);
            // Uses the same truncation to seconds as onPositionUpdate, so metadata and progress
            // share one time base.
            long value = getCurrentPosition() / 1000;
            if (mStitcherHelper != null) {
                mStitcherHelper.handleMetadata(symantics, content, value);
                mLogger.log("[STEP - 3] handleMetadata(\"" + symantics + "\","
                        + content + "," + value + ")");
            }
        }
    }

    public void setOnVideoEventsListener(INFLVideoEventListener listener) {
        this.mEventListener = listener;
    }

    public void setOnClosedCaptionEventsListener(NFLClosedCaptionSelector.IVideoClosedCaptionEventsListener listener) {
        if(mClosedCaption != null){
            mClosedCaption.setOnClosedCaptionEventsListener(listener);
        }
    }

    public void setShowHybrid(boolean show) {
        mShowHybrid = show;
    }

    public void setHybridHelperUrl(String path) {
        mHybridHelperUrl = path;
    }

    /**
     * Returns 0 when no seek range exists, which can't be told apart from a range that starts at
     * 0. getStreamEndPosition does the same with endTime.
     */
    public long getStreamStartPosition() {
        DataType.SeekRange range = getSeekRange();
        return range != null ? range.beginTime : 0;
    }

    public long getStreamEndPosition() {
        DataType.SeekRange range = getSeekRange();
        return range != null ? range.endTime : 0;
    }


    /**
     * Builds the network event from the request's common params plus the current bitrate (null if
     * unknown), the phone or tablet platform and the cached live flag.
     */
    private void trackNetwork(EventCommonParams eventCommon) {

        DataType.IdBitrate idBitrate = mVideoView.getCurrentBitrate();
        EventNFLNParams params = new EventNFLNParams(
                eventCommon.userName,
                eventCommon.videoId,
                NFLManager.getInstance().isPhone() ? Platform.MOBILE_WEB_PHONE : Platform.MOBILE_WEB_TABLET,
                eventCommon.ProductSKU,
                idBitrate != null ? idBitrate.toString() : null,
                mIsLive ? StreamType.LIVE : StreamType.VOD,
                eventCommon.week,
                eventCommon.playOn
        );
        AdobeAnalyticsTrackerImpl.getInstance().trackNFLNEvent(params);
    }

    /**
     * Same inputs as trackNetwork, plus the matchup and season, sent as a game event.
     */
    private void trackGame(EventCommonParams eventCommon) {

        DataType.IdBitrate newbitrate = mVideoView.getCurrentBitrate();
        EventGameParams params = new EventGameParams(
                eventCommon.userName,
                eventCommon.videoId,
                eventCommon.matchup,
                NFLManager.getInstance().isPhone() ? Platform.MOBILE_WEB_PHONE : Platform.MOBILE_WEB_TABLET,
                eventCommon.ProductSKU,
                newbitrate != null ? newbitrate.toString() : null,
                mIsLive ? StreamType.LIVE : StreamType.VOD,
                eventCommon.week,
                eventCommon.playOn,
                eventCommon.season
        );
        AdobeAnalyticsTrackerImpl.getInstance().trackGameEvent(params);
    }

    /**
     * Uses exactly the fields of trackNetwork but sends them as a red-zone event.
     */
    private void trackRedZone(EventCommonParams eventCommon) {

        DataType.IdBitrate newbitrate = mVideoView.getCurrentBitrate();
        EventRedZoneParams params = new EventRedZoneParams(
                eventCommon.userName,
                eventCommon.videoId,
                NFLManager.getInstance().isPhone() ? Platform.MOBILE_WEB_PHONE : Platform.MOBILE_WEB_TABLET,
                eventCommon.ProductSKU,
                newbitrate != null ? newbitrate.toString() : null,
                mIsLive ? StreamType.LIVE : StreamType.VOD,
                eventCommon.week,
                eventCommon.playOn
        );
        AdobeAnalyticsTrackerImpl.getInstance().trackRedZoneEvent(params);
    }

}
