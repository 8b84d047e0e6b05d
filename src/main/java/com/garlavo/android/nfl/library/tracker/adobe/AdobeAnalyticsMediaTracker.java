/*
 * Reports video playback from the app's media player to Adobe Mobile analytics.
 * ADOBE_MEDIA_ANALYTICS gives the player a wrapper tracker only when the media request carries
 * EventCommonParams. The wrapper builds a fresh InnerMediaTracker on each prepare and drops it on
 * reset. For on-demand video the inner tracker opens an Adobe Media session, mirrors play, pause
 * and seek as Media.play and Media.stop with the position in seconds, and sends milestone and end
 * events. For live streams it sends a begin action, then timed actions from a Handler-based Timer
 * that pauses and resumes with the player. Every event carries context data chosen by event type
 * and merged with common fields.
 */
package com.garlavo.android.nfl.library.tracker.adobe;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Media;
import com.adobe.mobile.MediaSettings;
import com.adobe.mobile.MediaState;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventCommonParams;
import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductSKU;
import com.garlavo.android.nfl.library.tracker.adobe.type.Scores;
import com.garlavo.android.nfl.library.tracker.adobe.type.StreamType;
import com.garlavo.android.nfl.library.tracker.adobe.type.VideoType;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaAnalytics;
import com.garlavo.media.control.MediaControl;
import com.garlavo.media.core.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the player-facing factory, the two nested trackers and the string constants used to build
 * hierarchy, channel and action values.
 */
public class AdobeAnalyticsMediaTracker {
    /**
     * Value stored under the begin, end and 25/50/75 keys of MediaTrackerKey in the tracked
     * context data.
     */
    public static final String sMEDIA_ACTION_VALUE = "Track Action";
    public static final String SAPP_SIMPLE_NAME = AdobeAnalyticsTrackHelper.getSimpleAppName();
    /**
     * Evaluated once at class load. When the product category is null, this is empty and the
     * hierarchy becomes "nfl:|garlavo|player|main".
     */
    public static final String sAPP_FULL_NAME = AdobeAnalyticsTrackHelper.getProductCat() != null ? AdobeAnalyticsTrackHelper.getProductCat().getValue() : "";
    /**
     * Suffixes appended to the hierarchy and channel prefixes, one per event type. With a full
     * name of "x", a game event gives hierarchy "nfl:x|garlavo|player|main" and channel "x:main".
     */
    public static final String sGAME_POSTFIX = "main";
    public static final String sNFLN_POSTFIX = "nfln";
    public static final String sREDZONE_POSTFIX = "redzone";
    public static final String sFANTASY_POSTFIX = "fantasysignin";

    /**
     * Context keys used only for live streams: the stream name is set for network and redzone
     * events, the view flag on the begin action, and the time played on each timer tick.
     */
    private static final String sLIVE_STREAM_NAME_KEY = "a.media.name";
    private static final String sLIVE_STREAM_VIEW_KEY = "a.media.view";
    private static final String sLIVE_STREAM_TIME_PLAYED_KEY = "a.media.timePlayed";
    /**
     * Action names passed to Analytics.trackAction for the live begin and for the two phases of
     * the live timer.
     */
    private static final String sLIVE_STREAM_BEGIN = "live stream begin";
    private static final String sLIVE_STREAM_INNER_5_MINUTES = "live stream 1 minute update";
    private static final String sLIVE_STREAM_AFTER_5_MINUTES = "live stream 5 minuteS update";

    /**
     * 3 * 60 * 60 = 10800, assigned to MediaSettings.trackSeconds for on-demand sessions.
     */
    private static final int sADOBE_UPDATE_POSITION_INTERVAL_AUTO = 3 * 60 * 60;

    /**
     * Factory the player uses to obtain a tracker per media request.
     */
    public static final MediaAnalytics ADOBE_MEDIA_ANALYTICS = new MediaAnalytics() {
        @Override
        public MediaTracker createTracker(MediaControl player) {
            // The params are looked up under the fully qualified class name; when absent,
            // createTracker returns null and the request gets no Adobe tracking.
            EventCommonParams adobeMediaParams = (EventCommonParams) player.getMediaRequest().getParam("com.garlavo.android.nfl.library.tracker.adobe.params.EventCommonParams");
            return adobeMediaParams == null ? null :new AdobeMediaTracker(player);
        }

        // The factory keeps no per-tracker state, so nothing is released here; the inner tracker's
        // completion, error and reset handlers close the session or stop the timer.
        @Override
        public void destroyTracker(MediaTracker tracker) {
        }
    };

    /**
     * Delegating wrapper whose inner tracker lives only from one prepare to the next reset.
     */
    static class AdobeMediaTracker extends MediaAnalytics.WrappedMediaTracker {
        private MediaControl player;
        public AdobeMediaTracker(MediaControl player) {
            this.player = player;
        }

        @Override
        public void trackPrepared(long time) {
            // Built here rather than in the constructor, so each prepare reads the current
            // request's params, duration and data source type. It is assigned before
            // super.trackPrepared runs, so that call sees the new tracker instead of null.
            mInnerTracker = new InnerMediaTracker(player);
            super.trackPrepared(time);
        }

        @Override
        public void trackReset(boolean reset) {
            // super runs first so the reset still reaches the current inner tracker; the field is
            // cleared afterwards and the next prepare builds a replacement.
            super.trackReset(reset);
            mInnerTracker = null;
        }
    }

    /**
     * Does the actual reporting: an Adobe Media session for on-demand video, or Analytics actions
     * paced by Timer for live streams.
     */
    static class InnerMediaTracker extends MediaAnalytics.SimpleMediaTracker {

        private MediaSettings mSettings;
        private EventCommonParams mAdobeMediaParams;
        String mMediaId;
        boolean mIsLive;
        private String mMediaPlayerName;
        private String mMediaPlayerID;
        /**
         * timePlayed captured when each milestone fires, or 0 until it does;
         * getVideoEndContextData uses the latest non-zero one.
         */
        long mPlayedTime25P = 0;
        long mPlayedTime50P = 0;
        long mPlayedTime75P = 0;
        /**
         * Last state from the Media callback; it stays null for live streams and until the first
         * callback.
         */
        MediaState mCurrentState;
        private Timer mTimer;
        /**
         * Wall-clock time of prepare; Timer.resume measures from it when no tick has happened yet.
         */
        private long mPreparedTime = 0;

        /**
         * 60000 ms, passed to Timer.startTimer; formatPeriod leaves it unchanged because it is at
         * least 1000.
         */
        private static final long ADOBE_TRACKING_PERIOD_SECONDS_INNER_5_MINUTES = 1 * 60 * 1000;
        private static final long ADOBE_TRACKING_PERIOD_SECONDS_AFTER_5_MINUTES = 5 * 60 * 1000;

        /**
         * initParams must run before initSetting because the settings need mIsLive and mMediaId.
         */
        public InnerMediaTracker(MediaControl player) {
            super(player);
            initParams();
            initSetting();
        }

        private void initParams() {
            // data source type 2 is a live stream
            mIsLive = mPlayer != null && (mPlayer.getMediaRequest().getDataSourceType() == 2);
            // Player name and id from configuration, passed to Media.settingsWith for on-demand
            // sessions.
            mMediaPlayerName = ConfigManager.getValue("analytics_player_name");
            mMediaPlayerID = ConfigManager.getValue("analytics_player_id");
            mAdobeMediaParams = (EventCommonParams) mPlayer.getMediaRequest().getParam("com.garlavo.android.nfl.library.tracker.adobe.params.EventCommonParams");
            // Must follow the params lookup, because getMediaId reads videoId from them.
            mMediaId = getMediaId();
        }

        /**
         * Joins app name, video id and stream kind with underscores; app "a", video "123", on
         * demand gives "a_123_VOD".
         */
        private String getMediaId() {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(AdobeAnalyticsTrackHelper.getSimpleAppName()).append("_").append(mAdobeMediaParams.videoId).append("_").append(mIsLive ? "LIVE" : "VOD");
            return stringBuffer.toString();
        }

        private void initSetting() {
            if (mIsLive) {
                // Live streams use the Timer and never open a Media session, so mSettings stays
                // null for them.
                mTimer = new Timer();
            } else {
                // The duration goes from milliseconds to whole seconds by integer division; 95500
                // ms becomes 95.
                mSettings = Media.settingsWith(mMediaId, mPlayer.getDuration() / 1000,
                        mMediaPlayerName, mMediaPlayerID);
                mSettings.segmentByMilestones = true;
                mSettings.isMediaAd = false;
                mSettings.trackSeconds = sADOBE_UPDATE_POSITION_INTERVAL_AUTO;
                // With segmentByMilestones set, the callback receives milestone values 25, 50 and
                // 75.
                mSettings.milestones = "25,50,75";
                Media.open(mSettings, new Media.MediaCallback<MediaState>() {
                    public void call(MediaState state) {
                        // report the 25/50/75 milestones and the end of the video
                        mCurrentState = state;
                        if (!mIsLive) {
                            // Records the played time at this milestone before tracking it, so a
                            // later stop event can measure from it.
                            if (state.milestone == 25) {
                                mPlayedTime25P = (long) state.timePlayed;
                                Media.track(mMediaId, get25PContextData());
                            }else if (state.milestone == 50) {
                                mPlayedTime50P = (long) state.timePlayed;
                                Media.track(mMediaId, get50PContextData());
                            }else if (state.milestone == 75) {
                                mPlayedTime75P = (long) state.timePlayed;
                                Media.track(mMediaId, get75PContextData());
                            }

                            // Natural completion reported by the session sends video_end, not the
                            // minutes-watched stop data.
                            if (state.complete) {
                                Media.track(mMediaId, getVideoEndContextData(false));
                            }

                        }
                    }
                });
            }
        }

        /**
         * Picks the per-event builder by event type. Returns null when the type is null or has no
         * branch here, which is why each caller checks for null before merging.
         */
        private HashMap<String, Object> getContextData() {
            EventCommonParams.EventType event = mAdobeMediaParams.eventType;
            HashMap<String, Object> map = null;
            if (event != null) {
                switch (event) {
                    case EVENT_GAME:
                        map = getMediaGameContextData();
                        break;
                    case EVENT_NETWORK:
                        map = getMediaNetWorkContextData();
                        break;
                    case EVENT_REDZONE:
                        map = getMediaRedZoneContextData();
                        break;
                    case EVENT_FANTASY:
                        map = getMediaFantasyContextData();
                        break;
                }
            }
            return map;
        }

        /**
         * Game events add matchup, plus score and video type from the shared
         * AdobeAnalyticsTrackerImpl; a missing score or type becomes an empty string.
         */
        private HashMap<String, Object> getMediaGameContextData() {
            HashMap<String, Object> map = new HashMap<>();
            map.put("hierarchy", getHierarchyPrefix().append(sGAME_POSTFIX).toString());
            map.put("channel", getChannelPrefix().append(sGAME_POSTFIX).toString());
            map.put("matchup", mAdobeMediaParams.matchup);
            Scores score = AdobeAnalyticsTrackerImpl.getInstance().getScore();
            map.put("scores", score != null ? score.getValue() : "");
            VideoType type = AdobeAnalyticsTrackerImpl.getInstance().getVideoType();
            map.put("video_type", type != null ? type.getValue() : "");
            // Common data is merged last, so on a shared key its value would replace the
            // game-specific one.
            HashMap<String, Object> map1 = getMediaCommonContextData();
            if (map1 != null && map1.size() > 0) {
                map.putAll(map1);
            }
            return map;
        }

        /**
         * Network events add the stream name only for live playback, then the "nfln" hierarchy and
         * channel.
         */
        private HashMap<String, Object> getMediaNetWorkContextData() {
            HashMap<String, Object> map = new HashMap<>();
            if (mIsLive) {
                map.put(sLIVE_STREAM_NAME_KEY, "NFL Network");
            }
            map.put("hierarchy", getHierarchyPrefix().append(sNFLN_POSTFIX).toString());
            map.put("channel", getChannelPrefix().append(sNFLN_POSTFIX).toString());
            HashMap<String, Object> map1 = getMediaCommonContextData();
            if (map1 != null && map1.size() > 0) {
                map.putAll(map1);
            }
            return map;
        }

        /**
         * Same shape as the network builder, with the redzone name and "redzone" suffix.
         */
        private HashMap<String, Object> getMediaRedZoneContextData() {
            HashMap<String, Object> map = new HashMap<>();
            if (mIsLive) {
                map.put(sLIVE_STREAM_NAME_KEY, " NFL Redzone Live");
            }
            map.put("hierarchy", getHierarchyPrefix().append(sREDZONE_POSTFIX).toString());
            map.put("channel", getChannelPrefix().append(sREDZONE_POSTFIX).toString());
            HashMap<String, Object> map1 = getMediaCommonContextData();
            if (map1 != null && map1.size() > 0) {
                map.putAll(map1);
            }
            return map;
        }

        /**
         * Fantasy events add only the hierarchy and channel, with no live stream name.
         */
        private HashMap<String, Object> getMediaFantasyContextData() {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("hierarchy", getHierarchyPrefix().append(sFANTASY_POSTFIX).toString());
            map.put("channel", getChannelPrefix().append(sFANTASY_POSTFIX).toString());
            HashMap<String, Object> map1 = getMediaCommonContextData();
            if (map1 != null && map1.size() > 0) {
                map.putAll(map1);
            }
            return map;
        }

        /**
         * Data for a one-minute tick: minutes_watched is count * 60 as a string, so tick 3 gives
         * "180", and time played is always "60".
         */
        private Map<String, Object> get1MinContextData(int count) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(MediaTrackerKey.MINUTES_WATCHED.getValue(), String.valueOf(count * 60));
            map.put(sLIVE_STREAM_TIME_PLAYED_KEY, "60");
            if (getContextData() != null) {
                map.putAll(getContextData());
            }
            return map;
        }

        /**
         * Data for a five-minute tick; count is the running total, so count 10 gives
         * minutes_watched "600" with time played "300".
         */
        private Map<String, Object> get5MinContextData(int count) {
            HashMap<String, Object> map = new HashMap<>();
            map.put(MediaTrackerKey.MINUTES_WATCHED.getValue(), String.valueOf(count * 60));
            map.put(sLIVE_STREAM_TIME_PLAYED_KEY, "300");
            if (getContextData() != null) {
                map.putAll(getContextData());
            }
            return map;
        }

        /**
         * Returns a fresh buffer on each call, so appending a suffix never piles onto an earlier
         * value.
         */
        private StringBuffer getHierarchyPrefix() {
            StringBuffer buffer = new StringBuffer();
            return buffer.append("nfl:").append(sAPP_FULL_NAME).append("|garlavo|player|");
        }

        private StringBuffer getChannelPrefix() {
            StringBuffer buffer = new StringBuffer();
            return buffer.append(sAPP_FULL_NAME).append(":");
        }

        /**
         * Fields shared by every event type; returns an empty map when the params are null.
         */
        private HashMap<String, Object> getMediaCommonContextData() {
            HashMap<String, Object> data = new HashMap<>();

            if (mAdobeMediaParams != null) {
                String streamType = mIsLive ? StreamType.LIVE.getValue() : StreamType.VOD.getValue();
                EventCommonParams.EventType event = mAdobeMediaParams.eventType;
                data.put("track_event", event != null ? event.getValue() : "");
                data.put("screen_type", "main screen");
                data.put("profile_id", mAdobeMediaParams.userName);
                data.put("video_id", mMediaId);
                // Phone or tablet value, decided by NFLManager.
                data.put("platform", NFLManager.getInstance().isPhone() ? Platform.MOBILE_WEB_PHONE.getValue() : Platform.MOBILE_WEB_TABLET.getValue());
                data.put("page_type", "sub section video");
                data.put("site_type", "league");
                ProductSKU sku = mAdobeMediaParams.ProductSKU;
                data.put("product_sku", sku != null ? sku.getValue() : "");
                // Quality is the current bitrate's string form at the moment the event is built,
                // or empty when the player has none.
                DataType.IdBitrate b = mPlayer.getCurrentBitrate();
                data.put("quality", b != null ? b.toString() : "");
                data.put("screen_view", mPlayer.isFullScreen() ? "full" : "mini");
                data.put("stream_type", streamType);
                data.put("game_day", AdobeAnalyticsTrackHelper.getWeekDay());
                data.put("week_name", mAdobeMediaParams.week);
                data.put("season", mAdobeMediaParams.season);
                data.put("autoplay", mAdobeMediaParams.autoPlay);
                // This put replaces the profile_id set above: the MVPD id from Adobe Pass when
                // NFLManager reports network, otherwise the user name again.
                if (NFLManager.getInstance().isNetwork()) {
                    data.put("profile_id", NFLAdobePassAccount.getInstance().getCurrentMvpdId());
                } else {
                    data.put("profile_id", mAdobeMediaParams.userName);
                }
                data.put("video_name", mAdobeMediaParams.description);
            }
            return data;
        }

        /**
         * Begin data: the video_begin action value plus the event's context data.
         */
        private HashMap<String, Object> getBeginContextData() {
            HashMap<String, Object> map = new HashMap<>();
            map.put(MediaTrackerKey.VIDEO_BEGIN.getValue(), sMEDIA_ACTION_VALUE);
            if (getContextData() != null) {
                map.putAll(getContextData());
            }
            return map;
        }

        /**
         * Live begin adds the a.media.view flag on top of the shared begin data.
         */
        private HashMap<String, Object> getLiveBeginContextData() {
            HashMap<String, Object> map = getBeginContextData();
            map.put(sLIVE_STREAM_VIEW_KEY, "true");
            return map;
        }

        /**
         * Milestone data; the completion key is added only for on-demand video, and the callback
         * that calls these runs only for on-demand sessions.
         */
        final HashMap<String, Object> get25PContextData() {
            HashMap<String, Object> map = new HashMap<>();
            if (!mIsLive) {
                map.put(MediaTrackerKey.COMPLETE_25.getValue(), sMEDIA_ACTION_VALUE);
            }

            if (getContextData() != null) {
                map.putAll(getContextData());
            }
            return map;
        }

        final HashMap<String, Object> get50PContextData() {
            HashMap<String, Object> map = new HashMap<>();
            if (!mIsLive) {
                map.put(MediaTrackerKey.COMPLETE_50.getValue(), sMEDIA_ACTION_VALUE);
            }

            if (getContextData() != null) {
                map.putAll(getContextData());
            }
            return map;
        }

        final HashMap<String, Object> get75PContextData() {
            HashMap<String, Object> map = new HashMap<>();
            if (!mIsLive) {
                map.put(MediaTrackerKey.COMPLETE_75.getValue(), sMEDIA_ACTION_VALUE);
            }

            if (getContextData() != null) {
                map.putAll(getContextData());
            }
            return map;
        }

        /**
         * With isStopEvent true, used on reset, reports the seconds played since the latest
         * milestone; with false, used on completion, reports video_end.
         */
        final HashMap<String, Object> getVideoEndContextData(boolean isStopEvent) {
            HashMap<String, Object> map = new HashMap<>();
            if (isStopEvent) {
                long playedTime = 0;
                // Checks the milestones from latest to earliest, so the most recent captured time
                // is subtracted.
                if(mPlayedTime75P != 0) {
                    playedTime = mPlayedTime75P;
                } else if(mPlayedTime50P !=0) {
                    playedTime = mPlayedTime50P;
                } else if(mPlayedTime25P !=0) {
                    playedTime = mPlayedTime25P;
                }

                if (mCurrentState != null) {
                    // For example, timePlayed 130 with the 50% milestone reached at 100 gives 30;
                    // with no milestone reached, the whole timePlayed is sent. The key is omitted
                    // when no callback has arrived yet.
                    map.put(MediaTrackerKey.MINUTES_WATCHED.getValue(), (long) (mCurrentState.timePlayed - playedTime));
                }
            } else {
                map.put(MediaTrackerKey.VIDEO_END.getValue(), sMEDIA_ACTION_VALUE);
            }
            if (getContextData() != null) {
                map.putAll(getContextData());
            }
            return map;
        }

        @Override
        public void trackPrepared(long time) {
            // Stored for both kinds of stream, but only the live Timer reads it.
            mPreparedTime = System.currentTimeMillis();
            if (mIsLive) {
                // The first live tick comes 60 s after prepare, because the one-argument
                // startTimer uses a 60000 ms delay.
                mTimer.startTimer(ADOBE_TRACKING_PERIOD_SECONDS_INNER_5_MINUTES);
                HashMap<String, Object> map = getLiveBeginContextData();
                Analytics.trackAction(sLIVE_STREAM_BEGIN, map);
                Log.i("ADOBE_TRACKING", map != null ? map.toString() : "");
            } else {
                // Starts the session's playback at position 0 before the begin data is tracked.
                Media.play(mMediaId, 0.0);
                HashMap<String, Object> map = getBeginContextData();
                Media.track(mMediaId, map);
                Log.i("ADOBE_TRACKING", map != null ? map.toString() : "");
            }
        }

        @Override
        public void trackPause(boolean logPause) {
            if (logPause) {
                if (mIsLive) {
                    mTimer.pause();
                } else {
                    // Milliseconds become fractional seconds, so 12345 ms is sent as 12.345.
                    double currentPosition = (double) mPlayer.getCurrentPosition() / 1000;
                    Media.stop(mMediaId, currentPosition);
                }
            }
        }

        @Override
        public void trackResume(boolean logResume) {
            if (logResume) {
                if (mIsLive) {
                    mTimer.resume();
                } else {
                    double currentPosition = (double) mPlayer.getCurrentPosition() / 1000;
                    Media.play(mMediaId, currentPosition);
                }
            }
        }

        @Override
        public void trackSeek(long logSeek) {
            if (mIsLive) {
                mTimer.pause();
            } else {
                double currentPosition = (double) mPlayer.getCurrentPosition() / 1000;
                Media.stop(mMediaId, currentPosition);
            }
        }

        @Override
        public void trackSeekCompleted() {
            if (mIsLive) {
                mTimer.resume();
            } else {
                double currentPosition = (double) mPlayer.getCurrentPosition() / 1000;
                Media.play(mMediaId, currentPosition);
            }
        }

        @Override
        public void trackError(boolean logError) {
            // Live errors stop the timer; on demand the session is stopped and closed, and
            // logError controls only the log line.
            if (mIsLive) {
                destory();
            } else {
                // Here the position uses long division, so 12345 ms is sent as 12 seconds.
                Media.stop(mMediaId, mPlayer.getCurrentPosition() / 1000L);
                Media.close(mMediaId);
                if (logError) {
                    Log.i("ADOBE_TRACKING", "MediaPlayer Error");
                }
            }
        }

        @Override
        public void trackReset(boolean logReset) {
            // When the player reports completion, reset sends nothing and leaves end reporting to
            // trackCompletion.
            if (mPlayer.isCompleted()) {
                return;
            }
            if (mIsLive) {
                destory();
            } else {
                // Order matters: the stop-event data is tracked while the session is open, then
                // the session is stopped, completed and closed.
                Media.track(mMediaId, getVideoEndContextData(true));
                Media.stop(mMediaId, mPlayer.getCurrentPosition() / 1000L);
                Media.complete(mMediaId, mPlayer.getCurrentPosition() / 1000L);
                Media.close(mMediaId);
            }
        }

        /**
         * Stops the live Timer; mTimer is null for on-demand trackers, hence the check.
         */
        public void destory() {
            if (mTimer != null) {
                mTimer.stopTimer();
            }
        }

        @Override
        public void trackCompletion() {
            // Calls the superclass first, then sends video_end and stops, completes and closes the
            // on-demand session, in that order.
            super.trackCompletion();
            if (mIsLive) {
                destory();
            } else {
                Media.track(mMediaId, getVideoEndContextData(false));
                Media.stop(mMediaId, mPlayer.getCurrentPosition() / 1000L);
                Media.complete(mMediaId, mPlayer.getCurrentPosition() / 1000L);
                Media.close(mMediaId);
            }
        }

        @SuppressLint("HandlerLeak")
        private class Timer extends Handler {

            /**
             * what code for every scheduled tick; removing it cancels the pending tick.
             */
            private final int MESSAGE_UPDATE = 100;

            /**
             * PAUSE_STOP marks a timer stopped while paused; resume accepts it just like PAUSE,
             * while STOP cannot be resumed.
             */
            public static final int STATE_UNKNOWN = 0;
            public static final int STATE_RUNNING = 1;
            public static final int STATE_PAUSE = 2;
            public static final int STATE_PAUSE_STOP = 3;
            public static final int STATE_STOP = 4;

            /**
             * pauseTime is when pause ran, position is the wall time of the last tick (0 before
             * any), and nextPosition is the delay left to the next tick.
             */
            private long pauseTime = 0L;
            private long position;
            private int state = STATE_UNKNOWN;
            private long period = 0L;
            private long nextPosition = 0L;

            /**
             * Phase flag and tick counter: the first five ticks are one-minute ticks, after which
             * the counter advances by five per tick.
             */
            private boolean period1Min = true;
            private int period1MinCount = 0;

            private void startTimer(long period) {
                // Uses a fixed 60000 ms first delay, whatever the period.
                startTimer(60 * 1000, period);
            }

            private void startTimer(long delay, long period) {
                // The formatted period is stored even when the timer is already running, though no
                // message is rescheduled.
                this.period = formatPeriod(period);
                if (state != STATE_RUNNING) {
                    // The check uses the raw argument, so a zero or negative period only logs and
                    // leaves the timer idle.
                    if (period > 0) {
                        state = STATE_RUNNING;
                        removeMessages(MESSAGE_UPDATE);
                        sendEmptyMessageDelayed(MESSAGE_UPDATE, delay);
                    } else {
                        Log.i("ADOBE_TRACKING", "AdobeMediaTracker will not start, if period timer is less or equals zero.");
                    }
                }
            }

            /**
             * Negative becomes 0; values below 1000 are read as seconds, so 60 becomes 60000;
             * 60000 is kept.
             */
            private long formatPeriod(long period) {
                if (period < 0) {
                    period = 0;
                } else if (period < 1000) {
                    period *= 1000;
                }
                return period;
            }

            private void stopTimer() {
                // Cancels any pending tick; the state change below keeps track of whether the
                // timer was paused.
                if (hasMessages(MESSAGE_UPDATE)) {
                    Log.i("ADOBE_TRACKING", "stop");
                    removeMessages(MESSAGE_UPDATE);
                }
                state = state == STATE_PAUSE ? STATE_PAUSE_STOP : STATE_STOP;
            }

            private void pause() {
                // Only a running timer can pause; repeated pauses are ignored.
                if (state == STATE_RUNNING) {
                    Log.i("ADOBE_TRACKING", "pause");
                    pauseTime = System.currentTimeMillis();
                    state = STATE_PAUSE;
                    // Remaining delay is the period minus the time since the last tick: period
                    // 60000, paused 20000 ms after a tick, gives 40000. Before the first tick
                    // position is 0, so the result clamps to 0.
                    nextPosition = period - (pauseTime - position);
                    nextPosition = nextPosition >= 0 ? nextPosition : 0;
                    removeMessages(MESSAGE_UPDATE);
                    Log.i("ADOBE_TRACKING", "next time: " + nextPosition + "(ms)");
                }
            }

            private void resume() {
                if (state == STATE_PAUSE || state == STATE_PAUSE_STOP) {
                    Log.i("ADOBE_TRACKING", "resume");
                    state = STATE_RUNNING;
                    // A zero remaining delay, as before the first tick, is measured from prepare
                    // instead. Prepared at P and paused at P + 15000 with period 60000 gives 45000
                    // ms.
                    if (nextPosition == 0L) {
                        long time = period - (pauseTime - mPreparedTime);
                        sendEmptyMessageDelayed(MESSAGE_UPDATE, time >= 0 ? time : 0);
                    } else {
                        sendEmptyMessageDelayed(MESSAGE_UPDATE, nextPosition);
                    }
                }
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_UPDATE: {
                        if (state == STATE_RUNNING) {
                            Log.i("ADOBE_TRACKING", "AdobeMedia tracker timer update,next time: " + period + "(ms)");
                            position = System.currentTimeMillis();
                            // Ticks come at 1, 2, 3, 4 and 5 minutes with counts 1 to 5; the fifth
                            // switches phases.
                            if (period1Min) {
                                period1MinCount++;
                                Analytics.trackAction(sLIVE_STREAM_INNER_5_MINUTES, get1MinContextData(period1MinCount));
                                if (period1MinCount == 5) {
                                    period1Min = false;
                                    // The next tick is scheduled 5 minutes out here, while period
                                    // keeps its one-minute value until the first five-minute tick
                                    // sets it.
                                    sendEmptyMessageDelayed(MESSAGE_UPDATE, 5 * 60 * 1000);
                                } else {
                                    sendEmptyMessageDelayed(MESSAGE_UPDATE, period);
                                }
                            } else {
                                // Counts continue 10, 15, …, so the tick at ten minutes reports
                                // minutes_watched "600".
                                period1MinCount += 5;
                                Analytics.trackAction(sLIVE_STREAM_AFTER_5_MINUTES, get5MinContextData(period1MinCount));
                                period = 5 * 60 * 1000;
                                sendEmptyMessageDelayed(MESSAGE_UPDATE, period);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Context-data keys shared by the trackers; getValue returns the string placed in the maps.
     */
    public enum MediaTrackerKey {
        VIDEO_BEGIN("video_begin"),
        VIDEO_END("video_end"),
        COMPLETE_25("25_complete"),
        COMPLETE_50("50_complete"),
        COMPLETE_75("75_complete"),
        MINUTES_WATCHED("minutes_watched");

        MediaTrackerKey(String value) {
            this.value = value;
        }

        private String value;

        public String getValue() {
            return value;
        }
    }
}
