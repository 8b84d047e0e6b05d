/*
 * Drives one NeuPlayer for audio or video playback on behalf of a MediaControl client, turning
 * calls such as openMedia, resumeMedia, pauseMedia and seekTo into a small state machine kept in
 * mCurrentState and mTargetState. Opening first releases any earlier player, picks a decoder from
 * the MediaStrategy and the media connection, then creates, configures and asynchronously prepares
 * a new player. MediaEventsListener receives the player's events and forwards them to the
 * Callback, the individual listener fields and an optional MediaAnalytics tracker. An optional
 * MediaAdvertisement can hold playback back at open or at prepare time, and its callback resumes
 * the skipped step when it stops. When a MediaConnection is enabled, the player wraps the
 * connection's remote control through WrappedAbstractPlayer instead of a local decoder.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.garlavo.media.control.assist.ErrorBuilder;
import com.garlavo.media.control.assist.HandlerTimer;
import com.garlavo.media.control.assist.IDGenerator;
import com.garlavo.media.control.util.MediaUtil;
import com.garlavo.media.core.AbstractPlayer;
import com.garlavo.media.core.ClosedCaptionRender;
import com.garlavo.media.core.DataType.DownloadError;
import com.garlavo.media.core.DataType.IdBitrate;
import com.garlavo.media.core.DataType.IdLanguage;
import com.garlavo.media.core.DataType.PlayerType;
import com.garlavo.media.core.DataType.SeekRange;
import com.garlavo.media.core.LibNeuPlayer;
import com.garlavo.media.core.NLTrace;
import com.garlavo.media.core.NeuPlayer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Package-private, and built only through newVideoInstance or newAudioInstance; the video flag
 * decides whether surface binding is allowed and whether the screen stays on by default.
 */
class MediaPlayerManager implements MediaControl {

    public static final String TAG = "MediaPlayerManager";

    /**
     * Shared by all instances so each manager gets its own mId, which keys the player's cookie
     * manager and is passed to cleanupPlayer on a full release.
     */
    private static final IDGenerator ID_GENERATOR = new IDGenerator();

    /**
     * Records which step was skipped because an advertisement started, so onAdvertisementStop
     * knows whether to reopen the media or finish preparing it.
     */
    private static final int AD_WAITING_STATE_NONE = 0;
    private static final int AD_WAITING_STATE_OPEN = 1;
    private static final int AD_WAITING_STATE_PREPARE = 2;

    /**
     * Reused holder returned by getMediaStrategy; every call overwrites it from the configurator's
     * strategy, so earlier returned values change on the next call.
     */
    private final MediaStrategy mMediaStrategy = new MediaStrategy();
    private final Context mApplicationContext;
    private final int mId;
    private final boolean mVideo;
    // 0 none, 1 native hardware, 2 GarlaVo hardware, 3 GarlaVo software, 4 remote connection
    private int mCurrentDecoder = 0;
    private NLTrace mTrace;
    private boolean mDebugMode;

    /**
     * Set once innerOpenMedia reaches the preparing stage; innerReleaseMedia reads it to decide
     * whether onReset and onRelease are owed to the callback.
     */
    private boolean mReady;
    /**
     * Set when a partial release reset a ready player, so the later full release still reports
     * onRelease exactly once.
     */
    private boolean mWaitingOnReleaseListener;
    /**
     * Gates onOpen and trackOpen to the first open after a full release; restarts do not repeat
     * them.
     */
    private boolean mFirstOpened;
    /**
     * Distinguishes the first prepare from later ones after restarts; onPrepared uses it to decide
     * whether a prepare-time advertisement counts as user-requested.
     */
    private boolean mFirstPrepared;
    private boolean mFullScreen;
    private boolean mClosedCaptionLoaded;
    /**
     * Overwritten by the constructor with the video flag, so audio instances start with this off.
     */
    private boolean mScreenOnWhilePlaying = true;

    /**
     * Effective enabled state: innerSetMediaEnabled sets it to the requested value only while no
     * advertisement is running.
     */
    boolean mEnabled = true;
    private boolean mRequestedEnabled = true;

    /**
     * -1 on either bound means unbounded; the pair is pushed to the live player at once and again
     * at each open.
     */
    private int mMinBandwidth = -1;
    private int mMaxBandwidth = -1;
    private String mKeyRedirectUrl;
    private byte[] mKeyRedirectData;
    private List<IdBitrate> mBitrates;
    private List<IdLanguage> mAudioStreams;
    /**
     * Current caption channel, taken from the configurator default at each open;
     * getCurrentClosedCaption reports 0 whenever no caption was detected.
     */
    private int mClosedCaptionChannel = 0;

    /**
     * Uptime at prepareAsync, so onPrepared can measure the preparation delay; null when no
     * preparation is under way.
     */
    private Long mStartPreparing;

    /**
     * Pending seek, applied once a player exists, either before prepareAsync in innerOpenMedia or
     * in innerOnPrepared; null means no pending seek.
     */
    private Long mSeekWhenPrepared;
    /**
     * Reused for every player-reported error; getLastError returns it only while mMediaErrorDirty
     * is false.
     */
    private final MediaError mMediaError = new MediaError();
    /**
     * True means getLastError returns null; only an error reported by the player clears it, and a
     * full release or a non-player error sets it again.
     */
    private boolean mMediaErrorDirty = true;

    /**
     * Guards destroyTracker so the analytics object is asked to destroy only a tracker it actually
     * created.
     */
    private boolean mTrackerCreated;
    private MediaAnalytics mMediaAnalytics;
    private MediaAnalytics.MediaTracker mMediaTracker;

    // 0 released, 1 opening, 2 prepared, 3 playing, 4 paused, 5 completed, 6 error
    int mCurrentState;
    /**
     * Requested state using the same codes as mCurrentState; innerOnPrepared, bindSurface and
     * innerSetMediaEnabled read it to decide whether to start or pause once playback is possible.
     */
    int mTargetState;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Null whenever the media is released or has not yet reached the player creation step of
     * innerOpenMedia.
     */
    NeuPlayer mMediaPlayer;
    MediaRequest mMediaRequest;
    private ClosedCaptionRender mClosedCaptionRender;

    private Map<String, String> mRequestHeaders;
    MediaControl.Callback mCallback;

    private OnPreparedListener mOnPreparedListener;
    private OnID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;
    private OnCodecInformationReadyListener mOnCodecInformationReadyListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnRequestRestartListener mOnRequestRestartListener;
    private OnFullScreenChangedListener mOnFullScreenChangedListener;

    /**
     * Shared buffer for log and error text; getStringBuffer clears it on each call, so text built
     * earlier is lost once another message is built.
     */
    private StringBuffer mStringBuffer;

    /**
     * Polls position for registered listeners and stops re-arming itself once the listener set is
     * empty.
     */
    private final HandlerTimer mPositionTimer = new HandlerTimer(500) {

        @Override
        protected void onEvaluate() {
            for (PositionUpdateWrapper wrapper : mPositionUpdateWrappers) {
                final int interval;
                // Converts each listener's interval into a tick divisor: up to 250 gives 1, up to
                // 500 gives 2, and anything larger is divided by 250, so 1000 gives 4 and 1100
                // gives 4 as well.
                if (wrapper.interval <= 250) {
                    interval = 1;
                } else if (wrapper.interval <= 500) {
                    interval = 2;
                } else {
                    interval = (int) (wrapper.interval / 250);
                }

                // A listener fires only on ticks whose count is a multiple of its divisor; with
                // divisor 4 it runs on every fourth value of currentTimes().
                if (currentTimes() % interval == 0)
                    wrapper.listener.onPositionUpdate(getCurrentPosition(), getDuration());
            }
            // Re-arms the timer only while listeners remain; removing the last listener lets it
            // lapse after the current tick.
            if (!mPositionUpdateWrappers.isEmpty())
                onStartFromCurrent();
        }

    };
    /**
     * Equality of PositionUpdateWrapper goes by listener only, so adding the same listener again
     * with another interval keeps the first entry and its interval.
     */
    final Set<PositionUpdateWrapper> mPositionUpdateWrappers = new LinkedHashSet<PositionUpdateWrapper>();

    MediaConnection mMediaConnection;
    /**
     * Reports the connection as enabled only when it is both available and enabled, then restarts
     * from the last position, letting the OnRequestRestartListener take over the restart.
     */
    private final MediaConnection.OnConnectionChangedListener mOnConnectionChangedListener = new MediaConnection.OnConnectionChangedListener() {

        @Override
        public void onConnectionChanged(MediaConnection connection, boolean available) {
            final boolean enabled = available && connection.isEnabled();
            if (mCallback != null)
                mCallback.onConnectionChanged(connection, enabled);
            innerRestartMedia(true, true);
        }

    };

    private MediaAdvertisement mAdvertisement;
    int mAdvertisementWaitingState = AD_WAITING_STATE_NONE;
    /**
     * Preparation delay saved when a prepare-time advertisement interrupts onPrepared, passed to
     * innerOnPrepared once the advertisement stops.
     */
    Long mPreparingDelay;
    private boolean mAdvertisementStarted;
    /**
     * Set on the first advertisement stop; from then on isAdvertisementAvailable refuses
     * advertisements for non-user opens until a full release clears it.
     */
    boolean mAdvertisementFirstCompleted;
    /**
     * True only while releaseAdvertisement runs, so the stop callback fired during release does
     * not reopen or re-prepare the media.
     */
    boolean mAdvertisementReleasing;
    /**
     * Set when a live stream's prepare was held by an advertisement; the next onSeekCompleted then
     * finishes preparation instead of reporting a seek.
     */
    boolean mAdvertisementWaitingLiveSeekCompetition;
    // bit 1: advertisement on open, bit 2: advertisement on prepared
    private int mAdvertisementMode = 2;
    /**
     * Action passed to openAdvertisement, run by stopAdvertisement when a started advertisement
     * stops and then dropped.
     */
    private Runnable mAdvertisementRunnable;

    /**
     * Bridges advertisement events: start disables media playback, stop resumes whichever open or
     * prepare step was parked.
     */
    private final MediaAdvertisement.Callback mAdvertisementCallback = new MediaAdvertisement.Callback() {

        @Override
        public void onAdvertisementStart(MediaAdvertisement advertisement) {
            // Marking the advertisement as started makes innerSetMediaEnabled disable the media,
            // pausing it if it was playing.
            setAdvertisementStarted(true);
            if (mCallback != null)
                mCallback.onAdvertisementStart(advertisement);
        }

        @Override
        public void onAdvertisementPrepared(MediaAdvertisement advertisement) {
            if (mCallback != null)
                mCallback.onAdvertisementPrepared(advertisement);
        }

        @Override
        public void onAdvertisementStop(MediaAdvertisement advertisement) {
            // Ignored during releaseAdvertisement so a release does not trigger a reopen or a
            // prepare.
            if (!mAdvertisementReleasing) {
                mAdvertisementFirstCompleted = true;
                // Captured before stopAdvertisement because setAdvertisementStarted(false) resets
                // mAdvertisementWaitingState to none.
                final int state = mAdvertisementWaitingState;
                stopAdvertisement(advertisement);
                switch (state) {

                    case AD_WAITING_STATE_OPEN: {
                        final MediaRequest request = mMediaRequest;
                        // A non-user reopen keeps the pending seek, and since
                        // mAdvertisementFirstCompleted is now true,
                        // isAdvertisementAvailable(false) refuses a second open-time
                        // advertisement.
                        if (request != null)
                            innerOpenMedia(request, false);
                        break;
                    }

                    case AD_WAITING_STATE_PREPARE: {
                        final NeuPlayer mediaPlayer = mMediaPlayer;
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isLive()) {
                                // prepared is reported once the live seek completes
                                mAdvertisementWaitingLiveSeekCompetition = true;
                                mediaPlayer.goLive();
                            } else
                                innerOnPrepared(mediaPlayer, mPreparingDelay != null ? mPreparingDelay : -1L);
                        }
                        break;
                    }

                }
            }
        }

    };

    /**
     * One listener instance is bound to every player this manager creates and detached again on
     * release.
     */
    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();

    static MediaPlayerManager newVideoInstance(Context context) {
        return new MediaPlayerManager(context, true);
    }

    static MediaPlayerManager newAudioInstance(Context context) {
        return new MediaPlayerManager(context, false);
    }

    /**
     * Keeps only the application context, which is what the configurator factories and the library
     * loader receive.
     */
    private MediaPlayerManager(Context context, boolean video) {
        context = context.getApplicationContext();
        mId = ID_GENERATOR.next();
        mVideo = video;
        mScreenOnWhilePlaying = video;
        mApplicationContext = context;
    }

    /**
     * Set the callbacks for notification.
     */
    void setCallback(MediaControl.Callback callback) {
        mCallback = callback;
    }

    private MediaConfigurator mMediaConfigurator;

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        mMediaConfigurator = configurator;
    }

    @Override
    public MediaConfigurator getConfigurator() {
        // Creates and caches a default configurator of the matching media kind on first use when
        // none was set.
        MediaConfigurator configurator = mMediaConfigurator;
        if (configurator == null) {
            final Context context = mApplicationContext;
            if (mVideo)
                configurator = MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(context);
            else
                configurator = MediaConfigurator.DefaultMediaConfigurator.newAudioInstance(context);
            mMediaConfigurator = configurator;
        }
        return configurator;
    }

    /**
     * Clears the decoder so the restart recomputes it from the new strategy; the restart restores
     * the position and skips the OnRequestRestartListener because it is not marked as from the
     * user.
     */
    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        getConfigurator().setMediaStrategy(strategy);
        mCurrentDecoder = 0;
        innerRestartMedia(true, false);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        final MediaStrategy dest = mMediaStrategy;
        dest.from(getConfigurator().getMediaStrategy());
        return dest;
    }

    @Override
    public int getCurrentDecoder() {
        return mCurrentDecoder;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayer;
    }

    @Override
    public boolean isMediaEnabled() {
        return mEnabled;
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        mRequestedEnabled = enabled;
        innerSetMediaEnabled();
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        mRequestHeaders = headers;
    }

    @Override
    public void setKeyRedirect(String url, String data) {
        // Converts the text with the platform default charset before normalising it like the byte
        // form.
        setKeyRedirect(url, (data != null ? data.getBytes() : null));
    }

    @Override
    public void setKeyRedirect(String url, byte[] data) {
        // Normalises the pair: an empty URL becomes null, and data is dropped when there is no URL
        // or the data is empty, so ("", bytes) stores null for both.
        if (url != null && url.length() == 0)
            url = null;
        if (data != null && (url == null || data.length == 0))
            data = null;
        mKeyRedirectUrl = url;
        mKeyRedirectData = data;
        // Applied at once to a live player; innerOpenMedia applies the stored pair to later
        // players.
        if (mMediaPlayer != null)
            mMediaPlayer.setKeyRedirect(url, data);
    }

    @Override
    public void openMedia(MediaRequest request) {
        // Setting the target first means the player starts on its own once prepared.
        mTargetState = 3;
        innerOpenMedia(request, true);
    }

    @Override
    public void restartMedia() {
        // Reopens from the start, since the position is not restored, and lets the
        // OnRequestRestartListener take over the restart.
        if (mMediaRequest != null)
            innerRestartMedia(false, true);
    }

    @Override
    public void resumeMedia() {
        // The target is recorded even when disabled or without a surface, so a later enable or
        // surface bind can start playback.
        mTargetState = 3;
        if (mEnabled && isSurfaceEnabled()) {
            switch (mCurrentState) {
                // Opening or already playing needs nothing more.
                case 1:
                case 3:
                    break;

                case 2:
                case 4: {
                    final NeuPlayer mediaPlayer = mMediaPlayer;
                    // Prepared or paused with a player resumes directly; without a player the case
                    // falls through to a restart.
                    if (mediaPlayer != null) {
                        innerResumeMedia(mediaPlayer, true, true);
                        break;
                    }
                }

                default:
                    // Released, completed or failed media is reopened from the last known
                    // position.
                    innerRestartMedia(true, true);
            }
        }
    }

    @Override
    public void pauseMedia() {
        mTargetState = 4;
        // Only prepared or playing media is paused now; in other states the target alone makes
        // innerOnPrepared pause after preparation.
        if (mEnabled && isSurfaceEnabled()) {
            final NeuPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                switch (mCurrentState) {
                    case 2:
                    case 3:
                        innerPauseMedia(mediaPlayer, true, true);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void releaseMedia() {
        // The target is cleared after the release, so nothing is started if media is opened again
        // without a new request.
        innerReleaseMedia(true, false);
        mTargetState = 0;
    }

    @Override
    public void seekTo(long msec) {
        // In playback the seek goes straight to the player and clears any pending seek; otherwise
        // it is stored for the next prepare.
        if (isInPlaybackState()) {
            mSeekWhenPrepared = null;
            mMediaPlayer.seekTo(msec);

            if (mCallback != null)
                mCallback.onSeek(msec);
            if (isTrackingEnabled())
                mMediaTracker.trackSeek(msec);
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public void toLive() {
        if (isLive()) {
            final NeuPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                // A paused live stream is resumed before jumping to the live edge.
                if (mCurrentState == 4)
                    resumeMedia();
                mediaPlayer.goLive();
            }
            if (mCallback != null)
                mCallback.onSeekLive();
        }
    }


    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mMediaPlayer != null && mMediaPlayer.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mCurrentState == 5;
    }

    @Override
    public boolean isLive() {
        return isInPlaybackState() && mMediaPlayer.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaRequest;
    }

    @Override
    public int getDataSourceType() {
        // 0 means no player, 2 a live stream, and 1 any other source.
        return mMediaPlayer == null ? 0 : mMediaPlayer.isLive() ? 2 : 1;
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mMediaRequest != null ? mMediaRequest.getDataSourceType() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public SeekRange getSeekRange() {
        return (mMediaPlayer != null ? mMediaPlayer.getSeekRange() : null);
    }

    @Override
    public int getDropFrameCount() {
        return (mMediaPlayer != null ? mMediaPlayer.getDropFrameCount() : 0);
    }

    @Override
    public long getBytesLoaded() {
        return (mMediaPlayer != null ? mMediaPlayer.getBytesLoaded() : 0);
    }

    @Override
    public MediaError getLastError() {
        // Null until the player reports an error, and again after a full release or a non-player
        // error.
        return (!mMediaErrorDirty ? mMediaError : null);
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return (mMediaPlayer != null ? mMediaPlayer.getInformations() : null);
    }

    @Override
    public boolean isMbr() {
        final List<IdBitrate> bitrates = mBitrates;
        // More than one bitrate counts as multi-bitrate; a single rendition returns false.
        return bitrates != null && bitrates.size() > 1;
    }

    @Override
    public List<IdBitrate> getBitrates() {
        return mBitrates;
    }

    @Override
    public IdBitrate getCurrentBitrate() {
        final List<IdBitrate> bitrates = mBitrates;
        final NeuPlayer mediaPlayer = mMediaPlayer;
        // Matches the player's current bitrate id against the loaded list; returns null when
        // either is missing or no entry matches.
        if (bitrates != null && mediaPlayer != null) {
            final int id = mediaPlayer.getBitrateId();
            for (final IdBitrate bitrate : bitrates) {
                if (bitrate.id == id)
                    return bitrate;
            }
        }
        return null;
    }

    @Override
    public void setDefaultBandwidth(int bitrate) {
        // Negative values are clamped to 0; a default of 0 skips setDefaultBitrate at open and
        // makes onBitrateLoaded report -1.
        bitrate = Math.max(bitrate, 0);
        getConfigurator().setDefaultBandwidth(bitrate);
    }

    @Override
    public void setBandwidthRange(int minBps, int maxBps) {
        // Anything below -1 is clamped to -1, which means no bound on that side.
        minBps = Math.max(minBps, -1);
        maxBps = Math.max(maxBps, -1);

        mMinBandwidth = minBps;
        mMaxBandwidth = maxBps;

        final NeuPlayer mediaPlayer = mMediaPlayer;
        if (mediaPlayer != null) {
            // Only the maximum is narrowed for the software decoder; the stored fields keep the
            // caller's values.
            maxBps = fixThreshold(getMediaStrategy(), mCurrentDecoder, maxBps);
            mediaPlayer.setBandwidthRange(minBps, maxBps);
        }
    }

    @Override
    public void switchBitrate(IdBitrate bitrate) {
        if (bitrate != null) {
            // The stored default is the bitrate divided by 1000, so an entry of 1500000 becomes
            // 1500, the same unit the software threshold uses.
            setDefaultBandwidth(bitrate.bitrate / 1000);

            if (mCallback != null)
                mCallback.onBitrateSwitched(bitrate);
            if (isTrackingEnabled()) {
                mMediaTracker.trackBitrateSwitched(bitrate);
            }

            // With no player the stored default takes effect through a restart that restores the
            // position.
            final NeuPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null)
                mediaPlayer.switchBitrate(bitrate.id);
            else
                innerRestartMedia(true, false);
        }
    }

    @Override
    public boolean isMultiAudioStreams() {
        final List<IdLanguage> streams = mAudioStreams;
        // More than one audio stream counts as multiple; a single stream returns false.
        return streams != null && streams.size() > 1;
    }

    @Override
    public List<IdLanguage> getAudioStreams() {
        return mAudioStreams;
    }

    @Override
    public IdLanguage getCurrentAudioStream() {
        final List<IdLanguage> streams = mAudioStreams;
        final NeuPlayer mediaPlayer = mMediaPlayer;
        // Matches the player's audio stream id against the loaded list; null when either is
        // missing or nothing matches.
        if (streams != null && mediaPlayer != null) {
            final int id = mediaPlayer.getAudioStreamId();
            for (final IdLanguage stream : streams) {
                if (stream.id == id)
                    return stream;
            }
        }
        return null;
    }

    @Override
    public void setDefaultLanguage(String language) {
        // Blank or whitespace-only input is stored as null, while the player receives an empty
        // string in that case.
        if (language != null) {
            language = language.trim();
            if (language.length() == 0)
                language = null;
        }

        getConfigurator().setDefaultLanguage(language);
        if (mMediaPlayer != null)
            mMediaPlayer.setDefaultLanguage((language != null ? language : ""));
    }

    @Override
    public void switchAudioStream(IdLanguage language) {
        if (language != null) {
            // The language becomes the default so a restarted player picks the same stream.
            setDefaultLanguage(language.language);

            if (mCallback != null)
                mCallback.onAudioStreamSwitched(language);
            final NeuPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null)
                mediaPlayer.switchAudioStream(language.id);
            else
                innerRestartMedia(true, false);
        }
    }

    @Override
    public boolean isInDebugMode() {
        return mDebugMode;
    }

    @Override
    public String getDeubgInformation() {
        String info = null;
        // An empty debug string is reported as null, the same as having no trace.
        if (mTrace != null && ((info = mTrace.getCurrentDeubgInfo()) != null) && info.isEmpty())
            info = null;
        return info;
    }

    @Override
    public void switchDebugMode(boolean debug) {
        // Only a real change toggles the trace and notifies the callback.
        if (mDebugMode != debug) {
            mDebugMode = debug;

            final NLTrace trace = mTrace;
            if (trace != null) {
                if (debug)
                    trace.switchDebugInfoOn();
                else
                    trace.switchDebugInfoOff();
            }

            if (mCallback != null)
                mCallback.onDeubgModeChanged(debug);
        }
    }

    @Override
    public boolean hasClosedCaption() {
        return mClosedCaptionLoaded;
    }

    @Override
    public int getCurrentClosedCaption() {
        return (mClosedCaptionLoaded ? mClosedCaptionChannel : 0);
    }

    @Override
    public void setDefaultClosedCaption(int channel) {
        // Negative channels are clamped to 0.
        channel = Math.max(channel, 0);
        getConfigurator().setDefaultClosedCaption(channel);
    }

    @Override
    public void switchClosedCaption(int channel) {
        // Stored as the default and as the current channel, so a restart selects the same channel.
        channel = Math.max(channel, 0);
        setDefaultClosedCaption(channel);

        mClosedCaptionChannel = channel;
        if (mCallback != null)
            mCallback.onClosedCaptionSwitched(channel);

        final NeuPlayer mediaPlayer = mMediaPlayer;
        if (mediaPlayer != null)
            mediaPlayer.selectClosedCaption(channel);
    }

    @Override
    public boolean isFullScreen() {
        return mFullScreen;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // The listener hears only real changes, not repeated calls with the same value.
        if (mFullScreen != fullScreen) {
            mFullScreen = fullScreen;
            if (mOnFullScreenChangedListener != null)
                mOnFullScreenChangedListener.onFullScreenChanged(fullScreen);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean enable) {
        mScreenOnWhilePlaying = enable;
        // Also stored so innerOpenMedia applies it to later players.
        if (mMediaPlayer != null)
            mMediaPlayer.setScreenOnWhilePlaying(enable);
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
    }

    /**
     * Touched only from static synchronized methods, so loading and initialisation happen once per
     * process.
     */
    private static boolean sLibraryLoaded;
    private static boolean sLibraryInitialized;

    /* package */

    static synchronized void setDebugging(boolean debugging) {
        if (sLibraryLoaded) {
            innerSetDebugging(debugging);
        }
    }

    /**
     * With a player the surface is attached and playback resumes if the target is playing; without
     * one, the stored request is reopened as a non-user open, which keeps any pending seek.
     */
    void bindSurface(SurfaceHolder surfaceHolder) {
        if (mVideo) {
            mSurfaceHolder = surfaceHolder;
            final NeuPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(mSurfaceHolder);
                if (mTargetState == 3)
                    innerResumeMedia(mediaPlayer, true, true);
            } else {
                final MediaRequest request = mMediaRequest;
                if (request != null)
                    innerOpenMedia(request, false);
            }
        } else {
            // Audio instances never have a surface, so binding one is rejected.
            throw new UnsupportedOperationException("Method bindSurface(...) is not supported for audio.");
        }
    }

    void unbindSurface() {
        if (mVideo) {
            // Read before clearing the holder: it reflects whether a surface or enabled connection
            // was present.
            final boolean enabled = isSurfaceEnabled();
            mSurfaceHolder = null;
            if (enabled) {
                // Without a remote connection the player needs the surface, so the position is
                // saved as a pending seek and the player is reset, keeping the request for the
                // next bind.
                if (!isMediaConnectionEnabled()) {
                    mSeekWhenPrepared = getSeekPositionAfterRestarted();
                    innerReleaseMedia(false, false);
                }
            } else {
                // Reached only when no surface was in use; a playing player is paused.
                if (mCurrentState == 3)
                    innerPauseMedia(mMediaPlayer, true, true);
            }
        } else {
            throw new UnsupportedOperationException("Method unbindSurface() is not supported for audio.");
        }
    }

    void setClosedCaptionRender(ClosedCaptionRender render) {
        mClosedCaptionRender = render;
        final NeuPlayer mediaPlayer = mMediaPlayer;
        if (mediaPlayer != null)
            mediaPlayer.setClosedCaptionRender(render);
    }

    /* inner APIs */

    private static void innerSetDebugging(boolean debugging) {
        // Maps the flag to one of two NeuPlayer log levels.
        NeuPlayer.setLogLevel(debugging ? 255 : 6);
    }

    /**
     * Releases the earlier player, parks on an open-time advertisement if one starts, picks a
     * decoder, then creates and configures a player and calls prepareAsync; a null request throws,
     * while a null or unparsable data source is reported through innerOnError.
     */
    final void innerOpenMedia(MediaRequest request, boolean requestFromUser) {
        ErrorBuilder error = null;
        if (request == null)
            throw new NullPointerException("Media request cannot be null.");

        final String dataSource = request.getDataSource();
        if (dataSource == null) {
            error = new ErrorBuilder();
            error.set("Data source cannot be null.");
        }

        // A user open does a full release, clearing the first-open flags, decoder, pending seek
        // and request; a restart keeps them.
        innerReleaseMedia(requestFromUser, true);
        MediaUtil.pauseAudio(mApplicationContext);

        mMediaRequest = request;
        mCurrentState = 1;

        // Only a user open takes the request's own seek; restarts keep the pending seek their
        // caller set.
        if (requestFromUser)
            mSeekWhenPrepared = request.getSeekWhenPrepared();

        if ((mAdvertisementMode & 1) != 0 && isAdvertisementAvailable(requestFromUser)) {
            MediaAdvertisement advertisement = mAdvertisement;
            if (advertisement != null) {
                advertisement.onMediaOpen(request); // might call callback.onAdvertisementStart(...) immediately to update the enable state.
                // The advertisement may have started synchronously inside onMediaOpen; if so,
                // opening resumes from onAdvertisementStop.
                if (mAdvertisementStarted) {
                    mAdvertisementWaitingState = AD_WAITING_STATE_OPEN;
                    return;
                }
            }
        }

        final MediaStrategy strategy = getMediaStrategy();
        int decoder = mCurrentDecoder;
        // A decoder kept from an earlier open is reused; on an error it stays 0, which the log
        // reports as unknown.
        if (decoder == 0) {
            if (error == null) {
                try {
                    decoder = computeDecoder(strategy, dataSource, request.getContentType());
                } catch (URISyntaxException e) {
                    error = new ErrorBuilder();
                    error.set("Illegal data source: " + dataSource);
                }
            }
            setCurrentDecoder(decoder);
        }

        // First open after a full release creates the tracker before the open is tracked.
        if (!mFirstOpened) {
            mFirstOpened = true;
            createTracker();
            if (mCallback != null)
                mCallback.onOpen(request);
            if (isTrackingEnabled())
                mMediaTracker.trackOpen();
        }

        // Video without a surface or enabled connection stops here in the opening state;
        // bindSurface reopens it. An error is still reported even without a surface.
        if (error != null || isSurfaceEnabled()) {
            log(request, strategy, decoder);

            mReady = true;
            if (mCallback != null)
                mCallback.onPreparing(request);
            if (isTrackingEnabled())
                mMediaTracker.trackPreparing();

            if (error != null) {
                innerOnError(error.getMessage(), false);
            } else {
                NeuPlayer player;
                try {
                    // Failure to load or initialise the library ends up here as an
                    // IllegalStateException.
                    player = createMediaPlayer(decoder);
                } catch (Exception e) {
                    innerOnError(getStringBuffer().append("Failed to create media player:\n").append(e.getMessage()), false);
                    return;
                }

                mTrace = new NLTrace(player);
                if (mDebugMode)
                    mTrace.switchDebugInfoOn();

                mMediaPlayer = player;
                // Listeners are attached before any configuration or prepareAsync, so no early
                // event is missed.
                bindListener(player, mMediaEventsListener);

                final MediaConfigurator configurator = getConfigurator();
                final int minThreshold = mMinBandwidth;
                // For the software decoder the maximum is narrowed to the strategy threshold, as
                // in fixThreshold.
                final int maxThreshold = fixThreshold(strategy, decoder, mMaxBandwidth);
                final int bandwidth = fixBandwidth(strategy, configurator, decoder);
                final int closeCaption = configurator.getDefaultClosedCaption();
                final String language = configurator.getDefaultLanguage();
                final String keyRedirectUrl = mKeyRedirectUrl;
                mClosedCaptionChannel = closeCaption;

                player.setScreenOnWhilePlaying(mScreenOnWhilePlaying);
                player.setClosedCaptionRender(mClosedCaptionRender);
                if (mVideo && mSurfaceHolder != null)
                    player.setDisplay(mSurfaceHolder);

                try {
                    player.setDataSource(dataSource, mRequestHeaders);

                    // A pending seek is given to the player before preparation and then cleared,
                    // so innerOnPrepared does not seek again.
                    if (mSeekWhenPrepared != null) {
                        player.seekTo(mSeekWhenPrepared);
                        mSeekWhenPrepared = null;
                    }

                    if (keyRedirectUrl != null)
                        player.setKeyRedirect(keyRedirectUrl, mKeyRedirectData);

                    // The range is applied only when at least one side is bounded.
                    if (minThreshold > -1 || maxThreshold > -1)
                        player.setBandwidthRange(minThreshold, maxThreshold);

                    if (bandwidth > 0)
                        player.setDefaultBitrate(bandwidth);

                    if (closeCaption > 0)
                        player.selectClosedCaption(closeCaption);

                    if (language != null)
                        player.setDefaultLanguage(language);

                    // Stamped just before prepareAsync so onPrepared can compute the preparation
                    // delay.
                    mStartPreparing = SystemClock.uptimeMillis();
                    player.prepareAsync();
                } catch (Exception e) {
                    // Any exception while configuring or starting preparation is reported as a
                    // connection failure naming the data source.
                    innerOnError(getStringBuffer().append("Unable to connect: ").append(dataSource), false);
                }
            }
        }
    }

    private void log(MediaRequest request, MediaStrategy strategy, int decoder) {
        // Builds a multi-line description of the request, headers, strategy, decoder and versions;
        // nothing is built when logging is off.
        if (MediaLog.isLoggingEnabled()) {
            final StringBuffer builder = getStringBuffer();

            builder.append("Open media request:\n");
            request.toString(builder, "    ");
            builder.append("\n \n").append("Player information:\n");

            final String f0 = "    ";
            final String f1 = "        ";

            builder.append(f0).append("id: '").append(mId).append("'\n");

            // headers
            builder.append(f0).append("headers: {");
            if (mRequestHeaders != null && !mRequestHeaders.isEmpty()) {
                final String prefix = "\n" + f1;
                for (final Map.Entry<String, String> entry : mRequestHeaders.entrySet())
                    builder.append(prefix).append(entry.getKey()).append(": ").append(entry.getValue());
            }
            builder.append("}\n");

            // strategy
            builder.append(f0).append("strategy: '");
            strategy.toString(builder);
            builder.append("'\n");

            // decoder
            builder.append(f0).append("decoder: '");
            switch (decoder) {
                case 1:
                    builder.append("native_hardware");
                    break;
                case 2:
                    builder.append("garlavo_hardware");
                    break;
                case 3:
                    builder.append("garlavo_software");
                    break;
                case 4:
                    builder.append("remote_connection");
                    break;
                default:
                    builder.append("unknown (illegal data source)");
                    break;
            }
            builder.append("'\n");

            // versions
            builder.append(f0).append("version: '").append("4.1203").append("'\n");
            builder.append(f0).append("core_version: '").append("4.1120").append("'");

            MediaLog.i(TAG, builder);
        }
    }

    /**
     * When fromUser is set and a restart listener exists, the listener is asked first and the
     * reopen happens only if it returns false; otherwise the request is reopened as a non-user
     * open with the given position as the pending seek.
     */
    final void innerRestartMedia(boolean restoreLastPosition, boolean fromUser) {
        // With restoration the pending seek, else the current position, is carried over; after
        // completion this is null and the media starts from the beginning.
        final Long msec = (restoreLastPosition ? getSeekPositionAfterRestarted() : null);
        if (fromUser && mOnRequestRestartListener != null ? !mOnRequestRestartListener.onRequestRestart(msec) : true) {
            final MediaRequest request = mMediaRequest;
            if (request != null) {
                mSeekWhenPrepared = msec;
                innerOpenMedia(request, false);
            }
        }
    }

    final void innerResumeMedia(NeuPlayer mediaPlayer, boolean fromUser, boolean start) {
        // The state moves to playing before start, so position polling sees a playback state.
        mCurrentState = 3;

        startUpdatePosition();

        // start is skipped when the player already plays or when the caller only wants the state
        // and notifications updated.
        if (!mediaPlayer.isPlaying() && start)
            mediaPlayer.start();

        if (mCallback != null)
            mCallback.onResume(fromUser);
        if (isTrackingEnabled())
            mMediaTracker.trackResume(fromUser);
    }

    final void innerPauseMedia(NeuPlayer mediaPlayer, boolean fromUser, boolean pause) {
        // The state moves to paused before pausing, and the position timer still runs so listeners
        // see the paused position.
        mCurrentState = 4;

        startUpdatePosition();

        if (mediaPlayer.isPlaying() && pause)
            mediaPlayer.pause();

        if (mCallback != null)
            mCallback.onPause(fromUser);
        if (isTrackingEnabled())
            mMediaTracker.trackPause(fromUser);
    }

    /**
     * Reports reset and release to the callback and tracker, stops and frees the player, stops any
     * advertisement and clears per-player data; releaseAll also clears the request, decoder,
     * pending seek and first-time flags.
     */
    private void innerReleaseMedia(boolean releaseAll, boolean requestFromUser) {
        final boolean ready = mReady;
        final NeuPlayer mediaPlayer = mMediaPlayer;

        // Reset is reported once per preparing stage, since mReady is cleared here.
        if (mReady) {
            mReady = false;
            if (mCallback != null)
                mCallback.onReset(requestFromUser);
            if (isTrackingEnabled())
                mMediaTracker.trackReset(requestFromUser);
        }

        if (releaseAll) {
            // A full release reports onRelease if the media was ready now or was reset by an
            // earlier partial release, then destroys the tracker.
            if (ready || mWaitingOnReleaseListener) {
                mWaitingOnReleaseListener = false;
                if (mCallback != null)
                    mCallback.onRelease(requestFromUser);
                if (isTrackingEnabled())
                    mMediaTracker.trackRelease(requestFromUser);
                destroyTracker();
            }
        } else {
            // A partial release of ready media defers onRelease to the next full release.
            if (ready) {
                mWaitingOnReleaseListener = true;
            }
        }

        mCurrentState = 0;

        // Listeners are detached after release so no further player events reach this manager.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            bindListener(mediaPlayer, null);
            mMediaPlayer = null;
        }

        mAdvertisementWaitingLiveSeekCompetition = false;
        // Stopping the advertisement also clears the waiting state, so a later stop callback
        // cannot reopen released media.
        if (mAdvertisement != null)
            releaseAdvertisement(mAdvertisement);

        if (mTrace != null) {
            mTrace.switchDebugInfoOff();
            mTrace = null;
        }

        mClosedCaptionLoaded = false;
        mStartPreparing = null;
        mPreparingDelay = null;
        mBitrates = null;
        mAudioStreams = null;

        // Only a full release frees the cookie manager keyed by mId.
        if (releaseAll) {
            cleanupPlayer(mId);

            mFirstOpened = false;
            mFirstPrepared = false;
            setCurrentDecoder(0);
            mSeekWhenPrepared = null;
            mMediaRequest = null;

            mMediaErrorDirty = true;
            mAdvertisementFirstCompleted = false;
        }

        System.gc();
    }

    private void innerOnError(CharSequence desc, boolean fromPlayer) {
        // A player error keeps mMediaError readable through getLastError; any other error marks it
        // unavailable.
        mMediaErrorDirty = !fromPlayer;

        if (desc != null)
            if (MediaLog.isLoggingEnabled())
                MediaLog.e(TAG, desc);

        if (mOnErrorListener != null)
            mOnErrorListener.onError(desc);
        if (isTrackingEnabled())
            mMediaTracker.trackError(fromPlayer);

        // Partial release keeps the request so resumeMedia or a restart can reopen it; the error
        // states are set afterwards because the release resets the state to 0.
        innerReleaseMedia(false, false);

        mCurrentState = 6;
        mTargetState = 6;
    }

    /**
     * Marks the media prepared, applies a pending seek, reports loaded bitrates, captions and
     * audio streams, then starts or pauses according to the target state.
     */
    final void innerOnPrepared(NeuPlayer mediaPlayer, long preparingTime) {
        mCurrentState = 2;

        startUpdatePosition();

        if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepared();
        if (isTrackingEnabled())
            mMediaTracker.trackPrepared(preparingTime);

        if (mSeekWhenPrepared != null) {
            mediaPlayer.seekTo(mSeekWhenPrepared);
            mSeekWhenPrepared = null;
        }

        if (mBitrates != null && mCallback != null) {
            // With a default bandwidth of 0 the loaded bitrates are reported with -1 instead of
            // the player's current id.
            final int bitrate = getConfigurator().getDefaultBandwidth() == 0 ? -1 : mediaPlayer.getBitrateId();
            mCallback.onBitrateLoaded(mBitrates, bitrate);
        }

        // Captions detected before preparation are reported now, since onClosedCaptionDetected
        // reports only in a playback state.
        if (mClosedCaptionLoaded)
            innerOnClosedCaptionDetected();

        if (mAudioStreams != null && mCallback != null) {
            final int id = mediaPlayer.getAudioStreamId();
            mCallback.onAudioStreamLoaded(mAudioStreams, id);
        }


        // While disabled, for instance during an advertisement, the media stays prepared;
        // innerSetMediaEnabled resumes it later if the target is playing.
        if (mEnabled) {
            switch (mTargetState) {
                case 3:
                    innerResumeMedia(mediaPlayer, false, true);
                    break;

                case 4:
                    innerPauseMedia(mediaPlayer, false, true);
                    break;

                default:
                    break;
            }
        }
    }

    private void innerOnClosedCaptionDetected() {
        if (mCallback != null)
            mCallback.onClosedCaptionDetected(mClosedCaptionChannel);
    }

    private void innerSetMediaEnabled() {
        // Playback is disabled while an advertisement runs, whatever the caller requested.
        final boolean enabled = mRequestedEnabled && !mAdvertisementStarted;
        if (mEnabled != enabled) {
            mEnabled = enabled;
            // Only media in a playback state is resumed or paused here; other states act on the
            // flag when they are prepared.
            if (isInPlaybackState()) {
                if (enabled) {
                    if (mTargetState == 3)
                        innerResumeMedia(mMediaPlayer, true, true);
                } else {
                    if (mCurrentState == 3)
                        innerPauseMedia(mMediaPlayer, true, true);
                }
            }
        }
    }

    private int fixBandwidth(MediaStrategy strategy, MediaConfigurator configurator, int decoder) {
        // Caps the default bandwidth for the software decoder; with default 3000 and threshold
        // 2000 it returns 2000, while 0 or a threshold of -1 leave the default unchanged.
        int bandwidth = configurator.getDefaultBandwidth();

        if (decoder == 3 && bandwidth != 0) {
            final int threshold = strategy.softwareBandwidthThreshold;
            if (threshold > -1 && bandwidth > threshold)
                bandwidth = threshold;
        }

        return bandwidth;
    }

    private int fixThreshold(MediaStrategy strategy, int decoder, int max) {
        // Narrows the maximum for the software decoder: threshold 2000 turns -1 into 2000 and 2500
        // into 2000, keeps 1500, and a threshold of -1 leaves the maximum as given.
        if (decoder == 3) {
            final int threshold = strategy.softwareBandwidthThreshold;
            if (threshold > -1)
                max = (max > -1 ? Math.min(max, threshold) : threshold);
        }

        return max;
    }

    private boolean isSurfaceEnabled() {
        // Audio always counts as having a surface, and video counts when a holder is bound or an
        // enabled connection renders remotely.
        return !mVideo || mSurfaceHolder != null || isMediaConnectionEnabled();
    }

    private NeuPlayer createMediaPlayer(int decoder) {
        if (!initPlayer(mApplicationContext))
            throw new IllegalStateException("Failed to init player library.");

        final NeuPlayer player;
        // Local decoders map 1, 2 and 3 to native, automatic and software player types, with any
        // other value treated as software; an enabled connection always wraps its remote control.
        if (!isMediaConnectionEnabled()) {
            switch (decoder) {
                case 1:
                    player = new NeuPlayer(PlayerType.Native);
                    break;
                case 2:
                    player = new NeuPlayer(PlayerType.GarlaVoAuto);
                    break;
                case 3:
                default:
                    player = new NeuPlayer(PlayerType.GarlaVoSoftware);
                    break;
            }
        } else {
            player = new NeuPlayer(new WrappedAbstractPlayer(mMediaConnection.getRemoteControl(this, mMediaRequest)));
        }

        // Ties the player's cookies to this manager's id so cleanupPlayer can free them on full
        // release.
        player.setCookieManager(mId);
        return player;
    }

    /**
     * Chooses 4 for an enabled connection; otherwise a hardware preference within the SDK range
     * gives 1, and any other case uses a library decoder only for HLS sources: 3 when software is
     * preferred, else 2, falling back to 1 for non-HLS sources.
     */
    private int computeDecoder(MediaStrategy strategy, String dataSource, String contentType) throws URISyntaxException {
        int decoder = 1;

        if (isMediaConnectionEnabled()) {
            decoder = 4;
        } else {
            final int preferredCode = strategy.preferredDecoder;
            boolean forceSoftware = false;

            forceSoftware = preferredCode != 1;
            if (!forceSoftware)
                forceSoftware = Build.VERSION.SDK_INT > strategy.maxHardwareDecoderSDK || Build.VERSION.SDK_INT < strategy.minHardwareDecoderSDK;

            // the GarlaVo decoders are only used for HLS sources
            if (forceSoftware) {
                if (contentType != null)
                    forceSoftware = "application/x-mpegURL".equals(contentType);
                else
                    forceSoftware = MediaUtil.isM3u8DataSource(new URI(dataSource));
            }

            if (forceSoftware)
                decoder = (preferredCode == 3 ? 3 : 2);
        }

        return decoder;
    }

    private void setCurrentDecoder(int decoder) {
        // The callback hears only real changes, including the reset to 0 on full release.
        if (mCurrentDecoder != decoder) {
            mCurrentDecoder = decoder;
            if (mCallback != null)
                mCallback.onDecoderChanged(decoder);
        }
    }

    /**
     * Loads the native library, applying the current debug level, and then initialises it, each
     * only once per process; a failed step returns false and is retried on the next call.
     */
    private static synchronized boolean initPlayer(Context context) {
        if (!sLibraryLoaded) {
            if (LibNeuPlayer.loadLibrary(context)) {
                innerSetDebugging(MediaLog.isDebugging());
                sLibraryLoaded = true;
            } else
                return false;
        }

        if (!sLibraryInitialized) {
            if (NeuPlayer.init())
                sLibraryInitialized = true;
            else
                return false;
        }

        return true;
    }

    private static synchronized void cleanupPlayer(int id) {
        // Frees the cookie manager only when the library was loaded and initialised, since
        // otherwise none was created.
        if (sLibraryLoaded && sLibraryInitialized)
            NeuPlayer.releaseCookieManager(id);
    }

    private boolean isInPlaybackState() {
        // True for prepared, playing, paused and completed media with a player; false while
        // released, opening or failed.
        return mMediaPlayer != null && mCurrentState != 0 && mCurrentState != 1 && mCurrentState != 6;
    }

    private Long getSeekPositionAfterRestarted() {
        final Long pos;

        // A pending seek wins over the player position; completed media gives null so a restart
        // begins from the start.
        if (mSeekWhenPrepared != null) {
            pos = mSeekWhenPrepared;
        } else if (isInPlaybackState() && mCurrentState != 5) {
            pos = Long.valueOf(mMediaPlayer.getCurrentPosition());
        } else {
            pos = null;
        }

        return pos;
    }

    private StringBuffer getStringBuffer() {
        if (mStringBuffer == null)
            mStringBuffer = new StringBuffer();
        else
            mStringBuffer.setLength(0);
        return mStringBuffer;
    }

    private void startUpdatePosition() {
        // Starts the timer only when listeners exist and playback is possible; the timer re-arms
        // itself afterwards.
        if (canUpdatePosition())
            mPositionTimer.startUpdate();
    }

    final boolean canUpdatePosition() {
        return mPositionUpdateWrappers.size() > 0 && isInPlaybackState();
    }

    /* public APIs */
    /**
     * Register a callback to be invoked when the media file is loaded and ready to go.
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mOnPreparedListener = l;
    }


    /**
     * Register a callback to be invoked when a ID3Data Stream is available.
     *
     * @param l The callback that will be run
     */

    @Override
    public void setOnID3DataStreamUpdateListener(
            OnID3DataStreamUpdateListener l) {
        mOnID3DataStreamUpdateListener = l;
    }


    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener l) {
        mOnCodecInformationReadyListener = l;
    }


    /**
     * Register a callback to be invoked when the end of a media source has been reached during
     * playback.
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    /**
     * Register a callback to be invoked when an error has happened during an asynchronous operation.
     *
     * @param l the callback that will be run
     */
    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mOnErrorListener = l;
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener l) {
        mOnRequestRestartListener = l;
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener l) {
        mOnFullScreenChangedListener = l;
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l) {
        addOnPositionUpdateListener(l, 500L);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l, long interval) {
        // Null listeners and non-positive intervals are rejected before the timer is started.
        if (l == null)
            throw new NullPointerException("Listener must NOT be null.");
        if (interval <= 0)
            throw new IllegalArgumentException("Interval must greater than 0.");

        mPositionUpdateWrappers.add(new PositionUpdateWrapper(l, interval));
        startUpdatePosition();
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener l) {
        if (l != null) {
            final Set<PositionUpdateWrapper> wrappers = mPositionUpdateWrappers;
            PositionUpdateWrapper target = null;
            // Matches by identity on the listener and removes the first match; the timer stops on
            // its next tick once the set is empty.
            for (final PositionUpdateWrapper wrapper : wrappers) {
                if (wrapper != null && wrapper.listener == l) {
                    target = wrapper;
                    break;
                }
            }
            if (target != null)
                wrappers.remove(target);
        }
    }

    /* MediaConnection APIs */

    @Override
    public void setMediaConnection(MediaConnection connection) {
        // Moves the change listener from the old connection to the new one before deciding on a
        // restart.
        if (mMediaConnection != connection) {
            final boolean lastEnabled = isMediaConnectionEnabled(mMediaConnection);
            final boolean nextEnabled = isMediaConnectionEnabled(connection);

            if (mMediaConnection != null)
                mMediaConnection.removeOnConnectionChangedListener(mOnConnectionChangedListener);
            if (connection != null)
                connection.addOnConnectionChangedListener(mOnConnectionChangedListener);
            mMediaConnection = connection;

            // Restarts when the new connection is enabled or the enabled state changed; swapping
            // between two disabled connections does nothing.
            if (nextEnabled || lastEnabled != nextEnabled) {
                if (mCallback != null)
                    mCallback.onConnectionChanged(connection, nextEnabled);
                innerRestartMedia(true, true);
            }
        }
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return isMediaConnectionEnabled(mMediaConnection);
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mMediaConnection;
    }

    private static boolean isMediaConnectionEnabled(MediaConnection connection) {
        return connection != null && connection.isEnabled();
    }

    /* special feature APIs */

    @Override
    public boolean checkExtraFeatures(int feature) {
        // True when any bit of the feature mask is set in the player's extended flags; false
        // without a player.
        return mMediaPlayer != null && (mMediaPlayer.getExtendFlags() & feature) != 0;
    }

    /* Advertisement APIs */

    @Override
    public void setAdvertisementMode(int mode) {
        // Bit 1 enables open-time and bit 2 prepare-time advertisements; the mode is read at the
        // next open or prepare.
        mAdvertisementMode = mode;
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mAdvertisementFirstCompleted;
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mAdvertisement;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        final MediaAdvertisement preAdvertisement = mAdvertisement;
        // The old advertisement is stopped and released before its callback is unregistered, so
        // its own release events are still handled.
        if (advertisement != preAdvertisement) {
            mAdvertisement = advertisement;

            if (preAdvertisement != null) {
                releaseAdvertisement(preAdvertisement);
                preAdvertisement.unregisterCallback();
            }

            if (advertisement != null)
                advertisement.registerCallback(mAdvertisementCallback);
        }
    }

    @Override
    public boolean openAdvertisement(Runnable runnable) {
        boolean started = false;

        final MediaAdvertisement advertisement = mAdvertisement;
        if (advertisement != null) {
            // onMediaOpen may start the advertisement synchronously, which is read back through
            // mAdvertisementStarted.
            advertisement.onMediaOpen(null);
            started = mAdvertisementStarted;
        }

        // When nothing started the runnable runs immediately; otherwise stopAdvertisement runs it
        // when the advertisement stops.
        if (!started) {
            mAdvertisementRunnable = null;
            if (runnable != null)
                runnable.run();
        } else
            mAdvertisementRunnable = runnable;

        return started;
    }

    @Override
    public void resumeAdvertisement() {
        // Forwarded only while an advertisement is running.
        if (mAdvertisementStarted && mAdvertisement != null)
            mAdvertisement.resumeAdvertisement();
    }

    @Override
    public void pauseAdvertisement() {
        if (mAdvertisementStarted && mAdvertisement != null)
            mAdvertisement.pauseAdvertisement();
    }

    private boolean isAdvertisementAvailable(boolean requestFromUser) {
        final MediaRequest request = mMediaRequest;
        // Advertisements need the request to allow them, no enabled connection, and either a user
        // request or no completed advertisement yet.
        return (request == null || request.isAdvertisementEnabled()) && !isMediaConnectionEnabled() && (requestFromUser || !mAdvertisementFirstCompleted);
    }

    /**
     * Stopping always clears the waiting state; only a real change updates the enabled state, and
     * the return value tells whether it changed.
     */
    final boolean setAdvertisementStarted(boolean started) {
        if (!started)
            mAdvertisementWaitingState = 0;

        final boolean changed = mAdvertisementStarted != started;
        if (changed) {
            mAdvertisementStarted = started;
            innerSetMediaEnabled();
        }
        return changed;
    }

    final void stopAdvertisement(MediaAdvertisement advertisement) {
        // The stop callback and the stored runnable fire only when an advertisement was actually
        // running, and the runnable is dropped either way.
        if (setAdvertisementStarted(false)) {
            if (mCallback != null)
                mCallback.onAdvertisementStop(advertisement);

            if (mAdvertisementRunnable != null)
                mAdvertisementRunnable.run();
        }
        mAdvertisementRunnable = null;
    }

    private void releaseAdvertisement(MediaAdvertisement advertisement) {
        // Stopping first means the stop is handled normally, while the releasing flag keeps
        // release-time callbacks from reopening media.
        stopAdvertisement(advertisement);
        mAdvertisementReleasing = true;
        try {
            advertisement.onMediaRelease();
        } finally {
            mAdvertisementReleasing = false;
        }
    }

    /* tracker APIs */

    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        // Destroys the tracker of the previous analytics; a new tracker is created on the next
        // first open.
        destroyTracker();
        mMediaAnalytics = analytics;
    }

    private void createTracker() {
        // Without analytics no tracker exists, so isTrackingEnabled stays false.
        if (mMediaAnalytics != null) {
            mTrackerCreated = true;
            mMediaTracker = mMediaAnalytics.createTracker(this);
        }
    }

    private void destroyTracker() {
        if (mMediaAnalytics != null && mTrackerCreated)
            mMediaAnalytics.destroyTracker(mMediaTracker);
        mTrackerCreated = false;
        mMediaTracker = null;
    }

    private boolean isTrackingEnabled() {
        // Tracking is suspended while an enabled connection plays remotely.
        return mMediaTracker != null && !isMediaConnectionEnabled();
    }

    /* NeuPlayer Listener Binders */


    private static void bindListener(NeuPlayer mediaPlayer, MediaEventsListener l) {
        mediaPlayer.setOnPreparedListener(l);
        mediaPlayer.setOnBitrateChangedListener(l);
        mediaPlayer.setOnClosedCaptionDetectedListener(l);
        mediaPlayer.setOnCodecInformationListener(l);
        mediaPlayer.setOnID3DataStreamListener(l);
        mediaPlayer.setOnSeekCompletedListener(l);
        mediaPlayer.setOnSeekRangeChangedListener(l);

        mediaPlayer.setOnVideoSizeChangedListener(l);
        mediaPlayer.setOnBufferingStatusListener(l);
        mediaPlayer.setOnCompletionListener(l);
        mediaPlayer.setOnErrorListener(l);
    }

    /**
     * Receives events from whichever player is bound and forwards them to the manager's callbacks,
     * listeners and tracker.
     */
    private class MediaEventsListener implements NeuPlayer.OnBitrateChangedListener, NeuPlayer.OnBufferingStatusListener, NeuPlayer.OnClosedCaptionDetectedListener,
            NeuPlayer.OnCodecInformationListener, NeuPlayer.OnCompletionListener, NeuPlayer.OnErrorListener, NeuPlayer.OnID3DataStreamListener, NeuPlayer.OnPreparedListener,
            NeuPlayer.OnSeekCompletedListener, NeuPlayer.OnSeekRangeChangedListener, NeuPlayer.OnVideoSizeChangedListener {

        @Override
        public void onPrepared(NeuPlayer mediaPlayer) {
            final Long start = mStartPreparing;
            // The delay is -1 when no preparation start time was stamped.
            final long delay = start != null ? (SystemClock.uptimeMillis() - start) : -1L;

            if (MediaLog.isLoggingEnabled())
                MediaLog.i(TAG, getStringBuffer().append("Media prepared in ").append(delay).append(" milliseconds."));

            // True when the media was already prepared once since the last full release, so only
            // the first prepare counts as user-requested for advertisements.
            final boolean firstComeback = mFirstPrepared;
            mFirstPrepared = true;
            resetCurrentBitrates(mediaPlayer);
            resetCurrentAudioStreams(mediaPlayer);

            if ((mAdvertisementMode & 2) != 0 && isAdvertisementAvailable(!firstComeback)) {
                MediaAdvertisement advertisement = mAdvertisement;
                if (advertisement != null) {
                    // Live streams pass -1 as the duration to the advertisement.
                    final long duration = !mediaPlayer.isLive() ? mediaPlayer.getDuration() : -1L;
                    advertisement.onMediaPrepared(mMediaRequest, duration); // might call callback.onAdvertisementStart() immediately to update the enable state.
                    // An advertisement that started synchronously parks preparation;
                    // onAdvertisementStop completes it with the saved delay.
                    if (mAdvertisementStarted) {
                        mPreparingDelay = delay;
                        mAdvertisementWaitingState = AD_WAITING_STATE_PREPARE;
                        return;
                    }
                }
            }
            innerOnPrepared(mediaPlayer, delay);
        }

        /**
         * Keeps the player's bitrates sorted ascending and read-only; for the software decoder it
         * first drops entries above the threshold times 1000, so threshold 2000 keeps bitrates up
         * to 2000000, and a list left empty is stored as null.
         */
        private void resetCurrentBitrates(NeuPlayer mediaPlayer) {
            List<IdBitrate> filteredBitrates = null;
            List<IdBitrate> bitrates = mediaPlayer.getBitrates();
            if (bitrates != null && !bitrates.isEmpty()) {
                if (mCurrentDecoder == 3) {
                    int max = getMediaStrategy().softwareBandwidthThreshold * 1000;
                    // A threshold of -1 gives -1000, so no filtering happens.
                    if (max > -1) {
                        for (IdBitrate bitrate : bitrates) {
                            if (bitrate != null && bitrate.bitrate <= max) {
                                if (filteredBitrates == null)
                                    filteredBitrates = new ArrayList<IdBitrate>();
                                filteredBitrates.add(bitrate);
                            }
                        }
                        bitrates = filteredBitrates;
                    }
                }

                if (bitrates != null && !bitrates.isEmpty()) {
                    // Sorts the list obtained from the player in place before wrapping it.
                    Collections.sort(bitrates, BITRATE_COMPARATOR);
                    filteredBitrates = Collections.unmodifiableList(bitrates);
                } else
                    filteredBitrates = null;
            }
            mBitrates = filteredBitrates;
        }

        private void resetCurrentAudioStreams(NeuPlayer mediaPlayer) {
            List<IdLanguage> streams = mediaPlayer.getAudioStreams();
            // An empty list is stored as null so isMultiAudioStreams and the prepared callback
            // treat it as absent.
            if (streams != null && !streams.isEmpty())
                streams = Collections.unmodifiableList(streams);
            else
                streams = null;
            mAudioStreams = streams;
        }

        @Override
        public void onBitrateChanged(NeuPlayer mediaPlayer, int bitrate) {
            if (mCallback != null)
                mCallback.onBitrateChanged(bitrate);
            if (isTrackingEnabled())
                mMediaTracker.trackBitrateChanged(bitrate);
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer mediaPlayer, boolean detected) {
            // Reported once per player; before preparation the flag is kept and innerOnPrepared
            // reports it later.
            if (detected && !mClosedCaptionLoaded) {
                mClosedCaptionLoaded = true;
                if (isInPlaybackState())
                    innerOnClosedCaptionDetected();
            }
        }

        @Override
        public void onClosedCaptionDetected(NeuPlayer mediaPlayer, int channel, boolean detected) {
            // empty
        }

        @Override
        public void onID3DataStream(NeuPlayer mediaPlayer, long start, long end,
                                    byte[] data, int size) {
            if (mOnID3DataStreamUpdateListener != null)
                mOnID3DataStreamUpdateListener.onID3DataStreamUpdate(start, end, data, size);
        }

        @Override
        public void onCodecInformationReady(NeuPlayer mediaPlayer) {
            // The same information map goes to the listener and the tracker.
            final Map<String, String> info = mediaPlayer.getInformations();

            if (mOnCodecInformationReadyListener != null) {
                mOnCodecInformationReadyListener.onCodecInformationReady(info);
            }
            if (isTrackingEnabled())
                mMediaTracker.trackCodecInformationReady(info);
        }

        @Override
        public void onSeekCompleted(NeuPlayer mediaPlayer) {
            // A completed seek after a live advertisement finishes preparation instead of being
            // reported as a user seek.
            final boolean advertisement = mAdvertisementWaitingLiveSeekCompetition;
            mAdvertisementWaitingLiveSeekCompetition = false;
            if (advertisement) {
                innerOnPrepared(mediaPlayer, mPreparingDelay != null ? mPreparingDelay : -1L);
            } else {
                if (mCallback != null)
                    mCallback.onSeekCompleted();
                if (isTrackingEnabled())
                    mMediaTracker.trackSeekCompleted();
            }
        }

        @Override
        public void onSeekRangeChanged(NeuPlayer mediaplayer, SeekRange range) {
            if (mCallback != null)
                mCallback.onSeekRangeChanged(range);
        }

        @Override
        public void onVideoSizeChanged(NeuPlayer mediaPlayer, int width, int height) {
            if (MediaLog.isLoggingEnabled())
                MediaLog.d(TAG, getStringBuffer().append("Video size changed: ").append(width).append(" * ").append(height));

            // Zero-sized reports are logged but not forwarded.
            if (width != 0 && height != 0) {
                if (mCallback != null)
                    mCallback.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onBufferingStatus(NeuPlayer mediaPlayer, boolean incache) {
            if (MediaLog.isLoggingEnabled()) {
                if (incache)
                    MediaLog.i(TAG, "Start buffering....");
                else
                    MediaLog.i(TAG, "Stop buffering....");
            }

            if (mCallback != null)
                mCallback.onBufferStateChanged(incache);
        }

        @Override
        public void onCompletion(NeuPlayer mediaPlayer) {
            // Completion sets both states, so resumeMedia treats completed media as a restart from
            // the beginning.
            mCurrentState = 5;
            mTargetState = 5;

            startUpdatePosition();

            if (isTrackingEnabled())
                mMediaTracker.trackCompletion();
            if (mOnCompletionListener != null)
                mOnCompletionListener.onCompletion();
        }

        @Override
        public boolean onDownloadError(NeuPlayer mediaPlayer, DownloadError error) {
            if (error != null)
                if (MediaLog.isLoggingEnabled())
                    MediaLog.e(TAG, getStringBuffer().append("Download Error:")
                            .append("\n    ").append("m3u8 count: ").append(error.m3u8Count)
                            .append("\n    ").append("ts count: ").append(error.tsCount)
                            .append("\n    ").append("key count: ").append(error.keyCount)
                            .append("\n    ").append("description: ").append(error.description));
            // Download errors are only logged here.
            return false;
        }

        @Override
        public void onError(NeuPlayer mediaPlayer, int what, int extra, String desc) {
            // Fills the shared error object so getLastError can return it, then builds the message
            // from it.
            final MediaError error = mMediaError;
            error.what = what;
            error.extra = extra;
            error.message = desc;
            innerOnError(error.append(getStringBuffer()), true);
        }

    }

    /**
     * Adapts a connection's remote control to the player interface, forwarding commands to it and
     * turning its callback into the listener calls the player expects.
     */
    class WrappedAbstractPlayer implements AbstractPlayer {

        private final MediaConnection.RemoteControl mRemoteControl;
        private final MediaConnection.RemoteControl.Callback mRemotePlayerCallback = new MediaConnection.RemoteControl.Callback() {
            @Override
            public void onDataSourceLoaded(MediaRequest request) {
            }

            @Override
            public void onPrepared() {
                if (mOnPreparedListener != null)
                    mOnPreparedListener.onPrepared(WrappedAbstractPlayer.this);
            }

            @Override
            public void onCompletion() {
                // Completion is forwarded only after the manager has been prepared once since the
                // last full release.
                if (mFirstPrepared && mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(WrappedAbstractPlayer.this);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                if (mOnVideoSizeChangedListener != null)
                    mOnVideoSizeChangedListener.onVideoSizeChanged(WrappedAbstractPlayer.this, width, height);
            }

            @Override
            public void onSeekComplete() {
                if (mOnSeekCompletedListener != null)
                    mOnSeekCompletedListener.onSeekCompleted(WrappedAbstractPlayer.this);
            }

            @Override
            public void onBufferingStatus(boolean buffering) {
                if (mOnBufferingStatusListener != null)
                    mOnBufferingStatusListener.onBufferingStatus(WrappedAbstractPlayer.this, buffering);
            }

            @Override
            public boolean onError(int what, int extra, String message) {
                // Without a listener the error counts as unhandled.
                return mOnErrorListener != null && mOnErrorListener.onError(WrappedAbstractPlayer.this, what, extra, message);
            }
        };

        AbstractPlayer.OnPreparedListener mOnPreparedListener;
        AbstractPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
        AbstractPlayer.OnCompletionListener mOnCompletionListener;
        AbstractPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
        AbstractPlayer.OnBufferingStatusListener mOnBufferingStatusListener;
        AbstractPlayer.OnSeekCompletedListener mOnSeekCompletedListener;
        AbstractPlayer.OnErrorListener mOnErrorListener;

        WrappedAbstractPlayer(MediaConnection.RemoteControl remoteControl) {
            mRemoteControl = remoteControl;
            remoteControl.setCallback(mRemotePlayerCallback);
        }

        @Override
        public void prepareAsync() {
            mRemoteControl.prepareAsync();
        }

        @Override
        public void start() {
            mRemoteControl.start();
        }

        @Override
        public void pause() {
            mRemoteControl.pause();
        }

        @Override
        public void stop() {
            mRemoteControl.stop();
        }

        @Override
        public void release() {
            mRemoteControl.release();
        }

        @Override
        public void seekTo(long position) {
            mRemoteControl.seekTo(position);
        }

        @Override
        public void setVolume(float leftVolume, float rightVolume) {
            mRemoteControl.setVolume(leftVolume, rightVolume);
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {
            // holder is not supported
        }

        @Override
        public int getVideoWidth() {
            return mRemoteControl.getVideoWidth();
        }

        @Override
        public int getVideoHeight() {
            return mRemoteControl.getVideoHeight();
        }

        @Override
        public boolean isLive() {
            return mRemoteControl.isLive();
        }

        @Override
        public boolean isPlaying() {
            return mRemoteControl.isPlaying();
        }

        @Override
        public boolean isPaused() {
            return mRemoteControl.isPaused();
        }

        @Override
        public boolean isStopped() {
            return mRemoteControl.isStopped();
        }

        @Override
        public boolean isBuffering() {
            return mRemoteControl.isBuffering();
        }

        @Override
        public boolean canSeek() {
            return mRemoteControl.canSeek();
        }

        @Override
        public boolean canPreSeek() {
            return mRemoteControl.canPreSeek();
        }

        @Override
        public int getExtendFlags() {
            return mRemoteControl.getExtraFeatures();
        }

        @Override
        public long getDuration() {
            return mRemoteControl.getDuration();
        }

        @Override
        public long getCurrentPosition() {
            return mRemoteControl.getCurrentPosition();
        }

        @Override
        public void setOnPreparedListener(AbstractPlayer.OnPreparedListener l) {
            mOnPreparedListener = l;
        }

        @Override
        public void setOnVideoSizeChangedListener(AbstractPlayer.OnVideoSizeChangedListener l) {
            mOnVideoSizeChangedListener = l;
        }

        @Override
        public void setOnCompletionListener(AbstractPlayer.OnCompletionListener l) {
            mOnCompletionListener = l;
        }

        @Override
        public void setOnBufferingUpdateListener(AbstractPlayer.OnBufferingUpdateListener l) {
            mOnBufferingUpdateListener = l;
        }

        @Override
        public void setOnBufferingStatusListener(AbstractPlayer.OnBufferingStatusListener l) {
            mOnBufferingStatusListener = l;
        }

        @Override
        public void setOnSeekCompletedListener(AbstractPlayer.OnSeekCompletedListener l) {
            mOnSeekCompletedListener = l;
        }

        @Override
        public void setOnErrorListener(AbstractPlayer.OnErrorListener l) {
            mOnErrorListener = l;
        }

    }

    /**
     * Compares and hashes by listener alone and also equals a bare listener, so the position set
     * holds at most one wrapper per listener.
     */
    static final class PositionUpdateWrapper {

        final long interval;
        final OnPositionUpdateListener listener;

        PositionUpdateWrapper(OnPositionUpdateListener listener, long interval) {
            this.interval = interval;
            this.listener = listener;
        }

        @Override
        public int hashCode() {
            return listener.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            OnPositionUpdateListener l = null;
            if (o instanceof PositionUpdateWrapper)
                l = ((PositionUpdateWrapper) o).listener;
            else if (o instanceof OnPositionUpdateListener)
                l = (OnPositionUpdateListener) o;

            return l != null && listener.equals(l);
        }

    }

    /**
     * Orders bitrates ascending with nulls last; equal bitrates are never reported as equal unless
     * both are the same object.
     */
    private static final Comparator<IdBitrate> BITRATE_COMPARATOR = new Comparator<IdBitrate>() {

        @Override
        public int compare(IdBitrate lhs, IdBitrate rhs) {
            if (lhs == rhs)
                return 0;

            if (lhs == null)
                return 1;
            if (rhs == null)
                return -1;

            return lhs.bitrate >= rhs.bitrate ? 1 : -1;
        }

    };

}
