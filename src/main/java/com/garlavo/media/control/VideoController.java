/*
 * A FrameLayout that implements MediaControl by forwarding nearly every call to a bound VideoView
 * and that receives that view's events back through four objects: ControllerCallback,
 * MediaEventsListener, FullScreenCallbacks and PositionListener. onBindVideoView installs these
 * objects and onUnbindVideoView removes them; while no view is bound, the forwarding methods do
 * nothing and getters return null, 0 or false. Subclasses override the protected on* hooks to
 * update their UI, and a small state machine (idle, loading, playback, error) is driven by those
 * events, with onControllerStateChanged reporting each real transition. Static helpers find child
 * views by id and set visibility, checked, enabled, text or drawable level, deferring to the
 * Decider interfaces when a view implements them. VirtualControlBar combines support, requested
 * visibility and show/hide calls to decide when a bar is actually shown.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoController extends FrameLayout implements MediaControl {

    /**
     * The controller states are distinct powers of two, but this class only compares them with ==,
     * so exactly one state holds at a time.
     */
    public static final int CONTROLLER_STATE_IDLE = 1;
    public static final int CONTROLLER_STATE_LOADING = 2;
    public static final int CONTROLLER_STATE_ERROR = 4;
    public static final int CONTROLLER_STATE_PLAYBACK = 8;

    /**
     * These listener objects are created once and reused on every bind, so the same references can
     * later be passed to the remove calls in onUnbindVideoView.
     */
    private final MediaEventsListener mMediaEventsListener = new MediaEventsListener();
    private final MediaControl.Callback mCallback = new ControllerCallback(this);
    private final VideoView.FullScreenSystemUiCallbacks mFullScreenSystemUiCallbacks = new FullScreenCallbacks(this);

    /**
     * The delay passed to addOnPositionUpdateListener at bind time and by
     * setUpdatePositionInterval. The default is 500.
     */
    private long mUpdatePositionInterval = 500;
    private final OnPositionUpdateListener mOnPositionUpdateListener = new PositionListener(this);

    /**
     * Starts at 0, so the first setScreenOrientation call from initialize records any defined
     * orientation.
     */
    private int mScreenOrientation;
    /**
     * mCurrentControllerState is the state reported to subclasses. mTargetControllerState is the
     * state to return to once an advertisement is prepared or stopped. setControllerState writes
     * both fields, and onAdvertisementStart then overwrites the target with the state from before
     * the ad.
     */
    private int mTargetControllerState;
    private int mCurrentControllerState;

    protected VideoView mVideoView;

    protected VideoController(Context context) {
        super(context);
        initialize(context);
    }

    protected VideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    protected VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Passes skipFirst as true so that no overridable hook runs during construction, when subclass
     * field initializers have not run yet.
     */
    private void initialize(Context context) {
        mTargetControllerState = CONTROLLER_STATE_IDLE;
        mCurrentControllerState = CONTROLLER_STATE_IDLE;

        Configuration config = getResources().getConfiguration();
        int orientation = config.orientation;
        setScreenOrientation(orientation, true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A real rotation fires the hook. For example, going from portrait to landscape calls
        // onScreenOrientationChanged(true), while a configuration change that keeps the same
        // orientation fires nothing.
        setScreenOrientation(newConfig.orientation, false);
    }

    /**
     * skipFirst only suppresses the hook; the field is still updated, so later comparisons use the
     * new value.
     */
    private void setScreenOrientation(int orientation, boolean skipFirst) {
        if (mScreenOrientation != orientation) {
            mScreenOrientation = orientation;
            if (!skipFirst) onScreenOrientationChanged(mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * This method and every MediaControl method below it forwards to mVideoView, and each one does
     * nothing or returns null, 0 or false while no view is bound.
     */
    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        if (mVideoView != null) mVideoView.setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mVideoView != null ? mVideoView.getConfigurator() : null;
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        if (mVideoView != null) mVideoView.setMediaStrategy(strategy);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mVideoView != null ? mVideoView.getMediaStrategy() : null;
    }

    @Override
    public int getCurrentDecoder() {
        return mVideoView != null ? mVideoView.getCurrentDecoder() : 0;
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mVideoView != null ? mVideoView.getRawPlayer() : null;
    }

    @Override
    public boolean isMediaEnabled() {
        return mVideoView != null && mVideoView.isMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        if (mVideoView != null) mVideoView.setMediaEnabled(enabled);
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        if (mVideoView != null) mVideoView.setRequestHeaders(headers);
    }

    @Override
    public void setKeyRedirect(String key, String url) {
        if (mVideoView != null) mVideoView.setKeyRedirect(key, url);
    }

    @Override
    public void setKeyRedirect(String key, byte[] content) {
        if (mVideoView != null) mVideoView.setKeyRedirect(key, content);
    }

    @Override
    public void openMedia(MediaRequest request) {
        if (mVideoView != null) mVideoView.openMedia(request);
    }

    @Override
    public void restartMedia() {
        if (mVideoView != null) mVideoView.restartMedia();
    }

    @Override
    public void resumeMedia() {
        if (mVideoView != null) mVideoView.resumeMedia();
    }

    @Override
    public void pauseMedia() {
        if (mVideoView != null) mVideoView.pauseMedia();
    }

    @Override
    public void releaseMedia() {
        if (mVideoView != null) mVideoView.releaseMedia();
    }

    @Override
    public void seekTo(long position) {
        if (mVideoView != null) mVideoView.seekTo(position);
    }

    @Override
    public void toLive() {
        if (mVideoView != null) mVideoView.toLive();
    }

    @Override
    public boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mVideoView != null && mVideoView.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mVideoView != null && mVideoView.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mVideoView != null && mVideoView.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mVideoView != null ? mVideoView.getMediaRequest() : null;
    }

    @Override
    public int getDataSourceType() {
        return mVideoView != null ? mVideoView.getDataSourceType() : 0;
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mVideoView != null ? mVideoView.getSuggestedDataSourceType() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return mVideoView != null ? mVideoView.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mVideoView != null ? mVideoView.getDuration() : 0;
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mVideoView != null ? mVideoView.getSeekRange() : null;
    }

    @Override
    public int getDropFrameCount() {
        return mVideoView != null ? mVideoView.getDropFrameCount() : 0;
    }

    @Override
    public long getBytesLoaded() {
        return mVideoView != null ? mVideoView.getBytesLoaded() : 0;
    }

    @Override
    public MediaError getLastError() {
        return mVideoView != null ? mVideoView.getLastError() : null;
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mVideoView != null ? mVideoView.getCodecInformation() : null;
    }

    @Override
    public boolean isMbr() {
        return mVideoView != null && mVideoView.isMbr();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mVideoView != null ? mVideoView.getBitrates() : null;
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mVideoView != null ? mVideoView.getCurrentBitrate() : null;
    }

    @Override
    public void setDefaultBandwidth(int bps) {
        if (mVideoView != null) mVideoView.setDefaultBandwidth(bps);
    }

    @Override
    public void setBandwidthRange(int min, int max) {
        if (mVideoView != null) mVideoView.setBandwidthRange(min, max);
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        if (mVideoView != null) mVideoView.switchBitrate(bitrate);
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mVideoView != null && mVideoView.isMultiAudioStreams();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mVideoView != null ? mVideoView.getAudioStreams() : null;
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mVideoView != null ? mVideoView.getCurrentAudioStream() : null;
    }

    @Override
    public void setDefaultLanguage(String language) {
        if (mVideoView != null) mVideoView.setDefaultLanguage(language);
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage stream) {
        if (mVideoView != null) mVideoView.switchAudioStream(stream);
    }

    @Override
    public boolean isInDebugMode() {
        return mVideoView != null && mVideoView.isInDebugMode();
    }

    @Override
    public String getDeubgInformation() {
        return mVideoView != null ? mVideoView.getDeubgInformation() : null;
    }

    @Override
    public void switchDebugMode(boolean open) {
        if (mVideoView != null) mVideoView.switchDebugMode(open);
    }

    @Override
    public boolean hasClosedCaption() {
        return mVideoView != null && mVideoView.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mVideoView != null ? mVideoView.getCurrentClosedCaption() : 0;
    }

    @Override
    public void setDefaultClosedCaption(int id) {
        if (mVideoView != null) mVideoView.setDefaultClosedCaption(id);
    }

    @Override
    public void switchClosedCaption(int id) {
        if (mVideoView != null) mVideoView.switchClosedCaption(id);
    }

    @Override
    public boolean isFullScreen() {
        return mVideoView != null && mVideoView.isFullScreen();
    }

    @Override
    public void setFullScreen(boolean full) {
        if (mVideoView != null) mVideoView.setFullScreen(full);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mVideoView != null) mVideoView.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public int getVideoWidth() {
        return mVideoView != null ? mVideoView.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mVideoView != null ? mVideoView.getVideoHeight() : 0;
    }

    /**
     * The methods from here to setFullScreenSystemUiShown expose VideoView features that are not
     * part of MediaControl, with the same null guard.
     */
    public VideoClosedCaptionDrawer.CCConfigurator getClosedCaptionConfigurator() {
        return mVideoView != null ? mVideoView.getClosedCaptionConfigurator() : null;
    }

    public void setSupportScrolling(boolean enabled) {
        if (mVideoView != null) mVideoView.setSupportScrolling(enabled);
    }

    public void setFullScreenOrientation(int orientation) {
        if (mVideoView != null) mVideoView.setFullScreenOrientation(orientation);
    }

    public void setFullScreenOnLandscape(boolean enabled) {
        if (mVideoView != null) mVideoView.setFullScreenOnLandscape(enabled);
    }

    public void setFullScreenSystemUiSupported(boolean enabled) {
        if (mVideoView != null) mVideoView.setFullScreenSystemUiSupported(enabled);
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mVideoView != null && mVideoView.isFullScreenSystemUiEnabled();
    }

    /**
     * FullScreenSystemUiControlBar calls this from its onShow and onHide.
     */
    public final void setFullScreenSystemUiShown(boolean shown) {
        if (mVideoView != null) mVideoView.setFullScreenSystemUiShown(shown);
    }

    public final boolean isVideoViewAvailable() {
        return mVideoView != null;
    }

    public final VideoView getVideoView() {
        return mVideoView;
    }

    /**
     * Returns the current state, not the target saved during an advertisement.
     */
    public final int getControllerState() {
        return mCurrentControllerState;
    }

    public final boolean isInPlaybackState() {
        return mCurrentControllerState == CONTROLLER_STATE_PLAYBACK;
    }

    public final boolean isInLoadingState() {
        return mCurrentControllerState == CONTROLLER_STATE_LOADING;
    }

    public final boolean isInErrorState() {
        return mCurrentControllerState == CONTROLLER_STATE_ERROR;
    }

    public final boolean isInIdleState() {
        return mCurrentControllerState == CONTROLLER_STATE_IDLE;
    }

    /**
     * Reads the orientation cached by setScreenOrientation, which only onConfigurationChanged
     * refreshes after construction, not the live configuration.
     */
    public final boolean isLandscape() {
        return mScreenOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The listeners are installed on the videoView argument directly because mVideoView is only
     * assigned on the last line; going through this class's own add method would do nothing on a
     * first bind. A previously bound view is not detached here, so call onUnbindVideoView first
     * when switching views.
     */
    protected void onBindVideoView(VideoView videoView) {
        videoView.setCallback(mCallback);
        bindListener(videoView, mMediaEventsListener);
        videoView.addFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
        videoView.addOnPositionUpdateListener(mOnPositionUpdateListener, getUpdatePositionInterval());
        mVideoView = videoView;
    }

    /**
     * Clears the callback, all seven listeners and both callback registrations on the old view,
     * then drops the reference so that all forwarding becomes a no-op. The controller state is
     * left as it was. Calling this with no bound view is harmless.
     */
    protected void onUnbindVideoView() {
        VideoView videoView = mVideoView;
        if (videoView != null) {
            videoView.setCallback(null);
            bindListener(videoView, null);
            videoView.removeFullScreenSystemUiCallbacks(mFullScreenSystemUiCallbacks);
            videoView.removeOnPositionUpdateListener(mOnPositionUpdateListener);
        }

        mVideoView = null;
    }

    /**
     * Convenience overloads that wrap the URL, and optionally the user type, in a MediaRequest and
     * open it through the bound view.
     */
    public void openMedia(String url) {
        openMedia(new MediaRequest(url));
    }

    public void openMedia(String url, int userType) {
        openMedia(new MediaRequest(url, userType));
    }

    /**
     * Opening a request puts the controller back to idle; preparing moves it to loading;
     * onPrepared, which arrives through MediaEventsListener, moves it to playback. Subclasses that
     * override these hooks must call super to keep the state machine running.
     */
    protected void onOpen(MediaRequest request) {
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onPreparing(MediaRequest request) {
        setControllerState(CONTROLLER_STATE_LOADING);
    }

    protected void onPrepared() {
        setControllerState(CONTROLLER_STATE_PLAYBACK);
    }

    /**
     * The empty hooks from here on exist for subclasses to override; the base class keeps no state
     * for them.
     */
    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onSeek(long targetPosition) {
    }

    protected void onSeekLive() {
    }

    protected void onSeekCompleted() {
    }

    protected void onCompletion() {
    }

    /**
     * Any error moves the controller to the error state. The text is only passed on to subclasses.
     */
    protected void onError(CharSequence errorWord) {
        setControllerState(CONTROLLER_STATE_ERROR);
    }

    protected void onReset(boolean byMedia) {
    }

    /**
     * Release returns the controller to idle; reset leaves the state unchanged.
     */
    protected void onRelease(boolean byMedia) {
        setControllerState(CONTROLLER_STATE_IDLE);
    }

    protected void onID3DataStreamUpdate(long beginTime, long endTime, final byte[] data, int size) {
    }

    protected void onCodecInformationReady(Map<String, String> data) {
    }

    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentIndex) {
    }

    protected void onBitrateSwitched(DataType.IdBitrate bitrate) {
    }

    protected void onAudioStreamLoaded(List<DataType.IdLanguage> streams, int currentIndex) {
    }

    protected void onAudioStreamSwitched(DataType.IdLanguage stream) {
    }

    protected void onClosedCaptionDetected(int closedCaption) {
    }

    protected void onClosedCaptionSwitched(int closedCaption) {
    }

    protected void onDeubgModeChanged(boolean open) {
    }

    protected void onBufferStateChanged(boolean buffering) {
    }

    protected void onConnectionStatusUpdated() {
    }

    protected void onPositionUpdate(long duration) {
    }

    /**
     * Shows loading while the ad loads, then in the finally block restores the target to the state
     * from before the ad, because setControllerState had overwritten it with LOADING. For example,
     * with the current state PLAYBACK, the current state becomes LOADING and the target stays
     * PLAYBACK; a later onAdvertisementPrepared or onAdvertisementStop goes back to PLAYBACK. The
     * finally block also runs if onControllerStateChanged throws.
     */
    protected void onAdvertisementStart() {
        int oldState = mCurrentControllerState;
        try {
            setControllerState(CONTROLLER_STATE_LOADING);
        } finally {
            mTargetControllerState = oldState;
        }
    }

    /**
     * Returns to the saved target. If another state change, such as onPrepared, arrived during the
     * ad, it has overwritten the target, so the newer state is the one restored.
     */
    protected void onAdvertisementPrepared() {
        setControllerState(mTargetControllerState);
    }

    protected void onAdvertisementStop() {
        setControllerState(mTargetControllerState);
    }

    protected void onConnectionChanged(MediaConnection connection, boolean after) {
    }

    protected void onFullScreenChanged(boolean full) {
    }

    protected void onFullScreenSystemUiEnabled() {
    }

    protected void onFullScreenSystemUiDisabled() {
    }

    protected void onFullScreenSystemUiShown() {
    }

    protected void onFullScreenSystemUiHidden() {
    }


    /**
     * Called only when the current state actually changes, never for a repeat of the same state.
     */
    protected void onControllerStateChanged(int state) {
    }

    protected void onScreenOrientationChanged(boolean land) {
    }

    /**
     * Always records the target, even when the state is unchanged; the hook fires only on a real
     * change. For example, calling setControllerState(LOADING) twice in a row fires
     * onControllerStateChanged once.
     */
    protected final void setControllerState(int state) {
        mTargetControllerState = state;
        if (mCurrentControllerState != state) {
            mCurrentControllerState = state;
            onControllerStateChanged(mCurrentControllerState);
        }
    }

    /**
     * Asks the bound view to show or hide this controller. Without a view bound, nothing happens.
     */
    protected final void showFromVideoView() {
        VideoView videoView = mVideoView;
        if (videoView != null) videoView.showVideoController();
    }

    protected final void hideFromVideoView() {
        VideoView videoView = mVideoView;
        if (videoView != null) videoView.hideVideoController();
    }

    /**
     * Listeners supplied by outside code. They are never handed to the VideoView;
     * MediaEventsListener calls each one after this controller's own hook.
     */
    private MediaControl.OnPreparedListener mOnPreparedListener;
    private MediaControl.OnID3DataStreamUpdateListener mOnID3DataStreamUpdateListener;
    private MediaControl.OnCodecInformationReadyListener mOnCodecInformationReadyListener;
    private MediaControl.OnCompletionListener mOnCompletionListener;
    private MediaControl.OnErrorListener mOnErrorListener;
    private MediaControl.OnRequestRestartListener mOnRequestRestartListener;
    private MediaControl.OnFullScreenChangedListener mOnFullScreenChangedListener;

    /**
     * Unlike the other MediaControl methods, the listener setters only store the listener. The
     * VideoView's listener slots are already taken by MediaEventsListener, which relays events to
     * these fields.
     */
    @Override
    public void setOnPreparedListener(MediaControl.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnID3DataStreamUpdateListener(MediaControl.OnID3DataStreamUpdateListener listener) {
        mOnID3DataStreamUpdateListener = listener;
    }

    @Override
    public void setOnCodecInformationReadyListener(MediaControl.OnCodecInformationReadyListener listener) {
        mOnCodecInformationReadyListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaControl.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaControl.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnRequestRestartListener(MediaControl.OnRequestRestartListener listener) {
        mOnRequestRestartListener = listener;
    }

    @Override
    public void setOnFullScreenChangedListener(MediaControl.OnFullScreenChangedListener listener) {
        mOnFullScreenChangedListener = listener;
    }

    /**
     * Installs one object as all seven listeners on the control; passing null clears all of them.
     * It takes a MediaControl, so it works on the VideoView.
     */
    private static void bindListener(MediaControl control, MediaEventsListener listener) {
        control.setOnPreparedListener(listener);
        control.setOnID3DataStreamUpdateListener(listener);
        control.setOnCodecInformationReadyListener(listener);
        control.setOnCompletionListener(listener);
        control.setOnErrorListener(listener);
        control.setOnRequestRestartListener(listener);
        control.setOnFullScreenChangedListener(listener);
    }

    /**
     * Receives events from the bound VideoView, runs this controller's hook first, then the
     * matching external listener. External listeners therefore already see the updated state; for
     * example, isInPlaybackState is true inside their onPrepared.
     */
    private class MediaEventsListener implements
            MediaControl.OnPreparedListener,
            MediaControl.OnID3DataStreamUpdateListener,
            MediaControl.OnCodecInformationReadyListener,
            MediaControl.OnCompletionListener,
            MediaControl.OnErrorListener,
            MediaControl.OnRequestRestartListener,
            MediaControl.OnFullScreenChangedListener {

        @Override
        public void onPrepared() {
            VideoController.this.onPrepared();
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared();
        }

        @Override
        public void onID3DataStreamUpdate(long beginDuration, long endDuration, byte[] data, int size) {
            VideoController.this.onID3DataStreamUpdate(beginDuration, endDuration, data, size);
            if (mOnID3DataStreamUpdateListener != null)
                mOnID3DataStreamUpdateListener.onID3DataStreamUpdate(beginDuration, endDuration, data, size);
        }

        @Override
        public void onCodecInformationReady(Map<String, String> values) {
            VideoController.this.onCodecInformationReady(values);
            if (mOnCodecInformationReadyListener != null)
                mOnCodecInformationReadyListener.onCodecInformationReady(values);
        }

        @Override
        public void onCompletion() {
            VideoController.this.onCompletion();
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion();
        }

        @Override
        public void onError(CharSequence what) {
            VideoController.this.onError(what);
            if (mOnErrorListener != null) mOnErrorListener.onError(what);
        }

        /**
         * There is no controller hook for restart requests. The answer comes only from the
         * external listener and is false when none is set.
         */
        @Override
        public boolean onRequestRestart(Long time) {
            return mOnRequestRestartListener != null && mOnRequestRestartListener.onRequestRestart(time);
        }

        @Override
        public void onFullScreenChanged(boolean full) {
            VideoController.this.onFullScreenChanged(full);
            if (mOnFullScreenChangedListener != null) mOnFullScreenChangedListener.onFullScreenChanged(full);
        }
    }

    public long getUpdatePositionInterval() {
        return mUpdatePositionInterval;
    }

    /**
     * Stores the new delay, widened to long, and registers the position listener again with it.
     * With no view bound, the value is only stored and takes effect at the next bind.
     */
    public void setUpdatePositionInterval(int updatePositionInterval) {
        this.mUpdatePositionInterval = updatePositionInterval;
        addOnPositionUpdateListener(mOnPositionUpdateListener, updatePositionInterval);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener) {
        if (mVideoView != null) mVideoView.addOnPositionUpdateListener(listener);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener listener, long delay) {
        if (mVideoView != null) mVideoView.addOnPositionUpdateListener(listener, delay);
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener listener) {
        if (mVideoView != null) mVideoView.removeOnPositionUpdateListener(listener);
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        if (mVideoView != null) mVideoView.setMediaConnection(connection);
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mVideoView != null && mVideoView.isMediaConnectionEnabled();
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mVideoView != null ? mVideoView.getMediaConnection() : null;
    }

    @Override
    public boolean checkExtraFeatures(int flags) {
        return mVideoView != null && mVideoView.checkExtraFeatures(flags);
    }

    @Override
    public void setAdvertisementMode(int mode) {
        if (mVideoView != null) mVideoView.setAdvertisementMode(mode);
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mVideoView != null && mVideoView.isAdvertisementCompleted();
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mVideoView != null ? mVideoView.getAdvertisement() : null;
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        if (mVideoView != null) mVideoView.setAdvertisement(advertisement);
    }

    @Override
    public boolean openAdvertisement(Runnable runnable) {
        return mVideoView != null && mVideoView.openAdvertisement(runnable);
    }

    @Override
    public void resumeAdvertisement() {
        if (mVideoView != null) mVideoView.resumeAdvertisement();
    }

    @Override
    public void pauseAdvertisement() {
        if (mVideoView != null) mVideoView.pauseAdvertisement();
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        if (mVideoView != null) mVideoView.setMediaAnalytics(analytics);
    }

    /**
     * Searches depth-first, parent before children, and collects every view carrying the id,
     * including the root itself. Returns null rather than an empty list when the root is null or
     * nothing matches. For example, a root with id 5 and a child with id 5 yield [root, child].
     */
    public static final List<View> findViews(View root, int id) {
        return root != null ? findViews(root, id, null) : null;
    }

    /**
     * The list is created on the first match and passed down through the recursion, so searches
     * with no matches allocate nothing.
     */
    private static List<View> findViews(View root, int id, List<View> views) {
        if (root.getId() == id) {
            if (views == null) views = new ArrayList<>();
            views.add(root);
        }

        if (root instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) root;
            final int count = viewGroup.getChildCount();
            for (int index = 0; index < count; index++) {
                View child = viewGroup.getChildAt(index);
                views = findViews(child, id, views);
            }
        }

        return views;
    }

    /**
     * A VisibleDecider receives the request and decides for itself; any other view becomes VISIBLE
     * or GONE, never INVISIBLE. A null view falls through to setVisibility, which ignores it.
     */
    public static final void setVisible(View view, boolean visible) {
        if (view instanceof VisibleDecider) {
            ((VisibleDecider) view).setRequestedVisible(visible);
        } else {
            setVisibility(view, visible ? View.VISIBLE : View.GONE);
        }
    }

    public static final void setVisibility(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /**
     * Checks are made in order: a CheckedDecider first, then a Checkable, and otherwise the view's
     * drawable level is set to 1 for checked and 0 for unchecked.
     */
    public static final void setChecked(View view, boolean checked) {
        if (view != null) {
            if (view instanceof CheckedDecider) {
                ((CheckedDecider) view).setRequestedChecked(checked);
            } else if (view instanceof Checkable) {
                ((Checkable) view).setChecked(checked);
            } else {
                setDrawableLevel(view, checked);
            }
        }
    }

    /**
     * An EnabledDecider gets the request; any other view is enabled or disabled directly.
     */
    public static void setEnabled(View view, boolean enable) {
        if (view != null) {
            if (view instanceof EnabledDecider) {
                ((EnabledDecider) view).setRequestedEnabled(enable);
            } else {
                view.setEnabled(enable);
            }
        }
    }

    public static void setDrawableLevel(View view, boolean selected) {
        setDrawableLevel(view, selected ? 1 : 0);
    }

    /**
     * Uses an ImageView's content drawable and the background for any other view. A view without a
     * drawable is left untouched.
     */
    public static void setDrawableLevel(View view, int level) {
        if (view != null) {
            Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
            if (drawable != null) drawable.setLevel(level);
        }
    }

    /**
     * Views that are neither a TextDecider nor a TextView are silently ignored.
     */
    public static final void setText(View view, CharSequence text) {
        if (view != null) {
            if (view instanceof TextDecider) {
                ((TextDecider) view).setRequestedText(text);
            } else if (view instanceof TextView) {
                ((TextView) view).setText(text);
            }
        }
    }

    /**
     * The Decider interfaces let a view take over how a requested visibility, checked state, text
     * or enabled state is applied, instead of the static helpers applying it directly.
     */
    public interface VisibleDecider {
        void setRequestedVisible(boolean visible);
    }

    public interface CheckedDecider {
        void setRequestedChecked(boolean checked);
    }

    public interface TextDecider {
        void setRequestedText(CharSequence text);
    }

    public interface EnabledDecider {
        void setRequestedEnabled(boolean enabled);
    }

    /**
     * A bar whose display depends on being supported and on being requested visible; show and hide
     * are separate calls from both of these. VirtualControlBar below implements how the three
     * interact.
     */
    public interface ControlBar extends VisibleDecider {

        boolean isSupported();

        boolean isShowable();

        void setSupported(boolean supported);

        void show(boolean animation);

        void hide(boolean animation);
    }

    public interface MediaTimeFormat {

        CharSequence formatDuration(long time, boolean alwaysShowHour);

        CharSequence formatPosition(long time, boolean alwaysShowHour);

        CharSequence formatNone();
    }

    /**
     * A plain holder with public mutable fields and no logic, passed to
     * SeekStateObserver.onStateChanged.
     */
    public static class SeekState {
        public long duration;
        public long position;
        public long beginTime;
        public long endTime;
        public long offset;

        public long mediaPosition;
        public long mediaOffset;

        public float mediaPercent;
        public float percent;

        public boolean available;
        public boolean playback;
        public boolean completed;
        public boolean live;

        public boolean dragging;
        public SeekStateProvider draggedFrom;

        public CharSequence durationString;
        public CharSequence positionString;
        public CharSequence mediaPositionString;
    }

    public interface SeekStateObserver {
        void onStateChanged(SeekState state);
    }

    public interface SeekStateProvider {

        /**
         * The values passed as state to OnSeekStateChangeListener.onSeekStateChanged.
         */
        int STATE_UP = 0;
        int STATE_DOWN = 1;
        int STATE_MOVE = 2;

        float getPercent();

        void setOnSeekStateChangeListener(VideoController.SeekStateProvider.OnSeekStateChangeListener listener);

        interface OnSeekStateChangeListener {
            void onSeekStateChanged(SeekStateProvider provider, int state);
        }
    }

    public interface Selector {

        void onReset();

        void setOnSelectorChangeListener(Selector.OnSelectorChangeListener listener);

        interface OnSelectorChangeListener {

            void onStartSelecting(Selector selector);

            void onFinishSelecting(Selector selector);
        }
    }

    public interface BitrateSelector extends Selector {

        /**
         * BITRATE_AUTO is the same object as MediaControl.BITRATE_AUTO.
         */
        int BITRATE_ID_AUTO = -1;
        DataType.IdBitrate BITRATE_AUTO = MediaControl.BITRATE_AUTO;

        int BANDWIDTH_AUTO = 0;
        int BANDWIDTH_NO_LIMIT = -1;

        void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int selectedBitrate);

        void setOnBitrateChangeListener(OnBitrateChangeListener listener);

        interface OnBitrateChangeListener {

            void onBitrateSelected(DataType.IdBitrate bitrate);

            void onBandwidthRangeSelected(int floorBandwidth, int ceilingBandwidth);
        }
    }

    public interface ClosedCaptionSelector extends Selector {

        void onClosedCaptionDetected(int closedCaption);

        void onClosedCaptionSwitched(int closedCaption);

        void setOnClosedCaptionChangeListener(OnClosedCaptionChangeListener listener);

        interface OnClosedCaptionChangeListener {
            void onClosedCaptionSelected(int closedCaption);
        }
    }

    public interface AudioStreamSelector extends Selector {

        void onAudioStreamsLoaded(List<DataType.IdLanguage> audioStreams, int selectedIndex);

        void setOnAudioStreamChangeListener(OnAudioStreamChangeListener listener);

        interface OnAudioStreamChangeListener {
            void onAudioStreamSelected(DataType.IdLanguage audioStream);
        }
    }

    public interface DebugRender {
        void setDebugInformation(String debugInformation);
    }

    /**
     * A bar is showable only when it is both supported and requested visible, and onShow runs only
     * when show was the last call and the bar is showable. When showability changes,
     * onShowableChanged replays the show or forces a hide. Until the first show or hide call,
     * changes to showability fire no hooks.
     */
    public abstract static class VirtualControlBar implements ControlBar {

        /**
         * Stays true until the first show or hide call. While it is true, updateState fires no
         * hooks, and that first call runs even if mShowing already matches it.
         */
        private boolean mFirst = true;
        private boolean mSupported;
        private boolean mRequestedVisible;

        private boolean mShowing;
        private boolean mShowingAnimation;

        public VirtualControlBar() {
            // Starts the bar as supported and requested visible. mFirst is still true, so no hook
            // runs; this matters because a subclass such as FullScreenSystemUiControlBar has not
            // yet assigned mController at this point.
            updateState(true, true);
        }

        @Override
        public boolean isSupported() {
            return mSupported;
        }

        @Override
        public boolean isShowable() {
            return mSupported && mRequestedVisible;
        }

        @Override
        public void setSupported(boolean supported) {
            // The flag is only written through updateState, so a real change can fire
            // onShowableChanged.
            if (mSupported != supported) updateState(supported, mRequestedVisible);
        }

        @Override
        public void setRequestedVisible(boolean visible) {
            if (mRequestedVisible != visible) updateState(mSupported, visible);
        }

        @Override
        public void show(boolean animation) {
            // The animation flag is stored even when the bar is already showing, so a later replay
            // from onShowableChanged uses the most recent flag. When the bar is not showable,
            // onShow is deferred until it becomes showable.
            mShowingAnimation = animation;
            if (mFirst || !mShowing) {
                mFirst = false;
                mShowing = true;
                if (isShowable()) onShow(animation);
            }
        }

        @Override
        public void hide(boolean animation) {
            boolean first = mFirst;
            // Unlike show, hide calls onHide whether or not the bar is showable.
            if (first || mShowing) {
                mFirst = false;
                mShowing = false;
                // the very first hide is never animated
                onHide(animation && !first);
            }
        }

        protected void onShow(boolean animation) {
        }

        protected void onHide(boolean animation) {
        }

        /**
         * Becoming showable replays onShow only if show was the last call, using the stored
         * animation flag. Becoming unshowable always calls onHide without animation, even if the
         * bar was already hidden.
         */
        protected void onShowableChanged(boolean showable) {
            if (showable) {
                if (mShowing) onShow(mShowingAnimation);
            } else {
                onHide(false);
            }
        }

        /**
         * Recomputes showability before and after the update. For example, with the bar supported,
         * requested visible and past its first call, setSupported(false) changes showable from
         * true to false and ends in onHide(false). Calling setRequestedVisible(false) while the
         * bar is unsupported keeps showable false and fires nothing.
         */
        private void updateState(boolean supported, boolean requestedVisible) {
            boolean oldShowable = isShowable();

            mSupported = supported;
            mRequestedVisible = requestedVisible;

            boolean changed = isShowable() != oldShowable;
            // When showability has changed, !oldShowable equals the new value.
            if (changed && !mFirst) onShowableChanged(!oldShowable);
        }
    }

    /**
     * Maps the bar's show and hide onto the controller's full-screen system UI and ignores the
     * animation flag. With no view bound, both do nothing.
     */
    public static class FullScreenSystemUiControlBar extends VirtualControlBar {

        private final VideoController mController;

        public FullScreenSystemUiControlBar(VideoController controller) {
            mController = controller;
        }

        @Override
        public void onShow(boolean animation) {
            mController.setFullScreenSystemUiShown(true);
        }

        @Override
        public void onHide(boolean animation) {
            mController.setFullScreenSystemUiShown(false);
        }
    }
}
