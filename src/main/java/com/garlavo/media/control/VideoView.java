/*
 * Hosts playback inside a frame. A surface view fills it and hands its holder to a
 * MediaPlayerManager for as long as the surface exists. A caption drawer sits along the bottom
 * edge and receives caption output from that manager, and every MediaControl call is forwarded to
 * the manager. Touches reach a gesture detector whose listener turns them into controller
 * visibility, full-screen, seek, volume and debug-mode changes. Full screen is always set on both
 * the full-screen manager and the media manager, and the full-screen manager's system UI events
 * are passed on to every registered callback in the order they were added.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.garlavo.media.control.assist.FullScreenManager;
import com.garlavo.media.control.assist.MediaGestureDetector;
import com.garlavo.media.control.assist.MediaVolumeManager;
import com.garlavo.media.core.DataType;
import com.garlavo.media.core.NeuPlayer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays media on its own surface with the captions drawn over it, and binds the VideoController
 * placed inside it. A tap shows or hides the controller, a double tap or a pinch enters or leaves
 * full screen, and, with scrolling supported, a horizontal swipe seeks and a vertical one sets the
 * volume.
 */
public class VideoView extends FrameLayout implements MediaControl {

    /**
     * Events arrive from the full-screen manager's hooks and are sent to every callback registered
     * through addFullScreenSystemUiCallbacks.
     */
    public interface FullScreenSystemUiCallbacks {
        void onFullScreenSystemUiEnabled();

        void onFullScreenSystemUiDisabled();

        void onFullScreenSystemUiShown();

        void onFullScreenSystemUiHidden();
    }

    /**
     * Holds all player state; this view adds only views, gestures and full-screen handling on top
     * of it.
     */
    private final MediaPlayerManager mMediaPlayerManager;
    private final SurfaceView mSurfaceView;
    private final VideoClosedCaptionDrawer mClosedCaptionDrawer;
    private final FullScreenManager mFullScreenManager;
    private final MediaGestureDetector mGestureDetector;
    /**
     * A linked set keeps registration order for dispatch and ignores a second add of the same
     * callback.
     */
    private final Set<FullScreenSystemUiCallbacks> mFullScreenSystemUiCallbacks = new LinkedHashSet<FullScreenSystemUiCallbacks>();
    /**
     * One helper per axis, each reset only when its own scroll finishes, so a seek drag and a
     * volume drag never share progress.
     */
    private final MediaGestureDetector.ScrollHelper mSeekScroll = new MediaGestureDetector.ScrollHelper();
    private final MediaGestureDetector.ScrollHelper mVolumeScroll = new MediaGestureDetector.ScrollHelper();

    /**
     * Null until a VideoController child is added; every use checks for null.
     */
    private VideoController mVideoController;
    /**
     * Read only in onConfigurationChanged; set by setFullScreenOnLandscape.
     */
    private boolean mFullScreenOnLandscape;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created first, because the surface callback and the caption render set below both use
        // it.
        mMediaPlayerManager = MediaPlayerManager.newVideoInstance(context);

        mSurfaceView = new SurfaceView(context);
        // The manager holds the holder only between surfaceCreated and surfaceDestroyed, and
        // Android may run these callbacks more than once during the view's life.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mMediaPlayerManager.bindSurface(holder);
            }

            // A change of surface size needs no action here.
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mMediaPlayerManager.unbindSurface();
            }
        });
        // Added first so it lies beneath the caption drawer and any controller added later, which
        // draw above it in child order.
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mClosedCaptionDrawer = new VideoClosedCaptionDrawer(context);
        // Full width and only as tall as its text, anchored to the bottom edge of the frame.
        addView(mClosedCaptionDrawer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Caption output from the manager goes to the drawer through the ClosedCaptionRender
        // interface.
        mMediaPlayerManager.setClosedCaptionRender(mClosedCaptionDrawer);

        // Turns the manager's protected hooks into calls on every registered callback.
        mFullScreenManager = new FullScreenManager(this) {
            @Override
            protected void onFullScreenSystemUiEnabled() {
                // Iterates over a snapshot, so a callback may add or remove callbacks during
                // dispatch without a ConcurrentModificationException.
                for (FullScreenSystemUiCallbacks callbacks : copyFullScreenSystemUiCallbacks())
                    callbacks.onFullScreenSystemUiEnabled();
            }

            @Override
            protected void onFullScreenSystemUiDisabled() {
                for (FullScreenSystemUiCallbacks callbacks : copyFullScreenSystemUiCallbacks())
                    callbacks.onFullScreenSystemUiDisabled();
            }

            @Override
            protected void onFullScreenSystemUiShown() {
                for (FullScreenSystemUiCallbacks callbacks : copyFullScreenSystemUiCallbacks())
                    callbacks.onFullScreenSystemUiShown();
            }

            @Override
            protected void onFullScreenSystemUiHidden() {
                for (FullScreenSystemUiCallbacks callbacks : copyFullScreenSystemUiCallbacks())
                    callbacks.onFullScreenSystemUiHidden();
            }
        };

        // Created here because the vertical scroll handler fetches it through getInstance.
        MediaVolumeManager.createInstance(context);
        // mGestureListener is an instance field initializer, so it is already set when the
        // constructor body runs, even though it is declared further down.
        mGestureDetector = new MediaGestureDetector(context, mGestureListener);
        // Scroll gestures start off; until setSupportScrolling(true) only taps, double taps,
        // pinches and the debug gesture act.
        setSupportScrolling(false);

        // A controller added as a child, from a layout or in code, is bound to this view.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // A new controller replaces the old one: the old one is unbound before the new one
                // binds, so at most one is bound at a time.
                if (child instanceof VideoController) {
                    unbindVideoController();
                    mVideoController = (VideoController) child;
                    mVideoController.onBindVideoView(VideoView.this);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Removing any other child, or a controller already replaced, leaves the binding
                // as it is.
                if (child == mVideoController)
                    unbindVideoController();
            }
        });
    }

    /**
     * Notifies the controller first, then clears the field, so a second call does nothing.
     */
    private void unbindVideoController() {
        if (mVideoController != null) {
            mVideoController.onUnbindVideoView();
            mVideoController = null;
        }
    }

    private FullScreenSystemUiCallbacks[] copyFullScreenSystemUiCallbacks() {
        // A snapshot array that dispatch loops over instead of the live set.
        return mFullScreenSystemUiCallbacks.toArray(new FullScreenSystemUiCallbacks[0]);
    }

    private final MediaGestureDetector.OnMediaGestureListener mGestureListener = new MediaGestureDetector.OnMediaGestureListener() {

        @Override
        public void onScrollHorizontally(int deltaOffset, int totalOffset) {
            // With a duration of zero or less, or a view not yet measured, no seek scroll is
            // tracked, which also avoids dividing by zero. Example: at 30000 ms of 120000 the
            // start fraction is 0.25, and a 270 px drag on a 1080 px wide view gives a total
            // fraction of 0.25.
            final int duration = getDuration();
            if (duration > 0 && getWidth() > 0)
                mSeekScroll.scroll(deltaOffset, getCurrentPosition() / (float) duration, totalOffset / (float) getWidth());
        }

        @Override
        public void onScrollVertically(int deltaOffset, int totalOffset) {
            // Skipped until the view has a height, which also avoids dividing by zero.
            if (getHeight() > 0) {
                final MediaVolumeManager volume = MediaVolumeManager.getInstance();
                // Up raises the volume.
                mVolumeScroll.scroll(-deltaOffset, volume.getVolumePercent(), -totalOffset / (float) getHeight());
                // Volume changes on every move, while a seek waits until the horizontal scroll
                // finishes.
                volume.setVolumePercent(mVolumeScroll.getScrollPercent(), true);
            }
        }

        @Override
        public void onFinishScrollHorizontally(int totalOffset) {
            // Seeks only when the helper reports a started scroll; the target is the fraction
            // times the duration, e.g. 0.5 of 120000 ms seeks to 60000.
            if (mSeekScroll.isStarted())
                seekTo((long) (mSeekScroll.getScrollPercent() * getDuration()));
            // Reset whether or not a seek happened, so the next drag starts fresh.
            mSeekScroll.reset();
        }

        @Override
        public void onFinishScrollVertically(int totalOffset) {
            mVolumeScroll.reset();
        }

        @Override
        public boolean onClick() {
            // The controller's visibility is the toggle state; with no controller bound a tap
            // calls showVideoController, which does nothing.
            if (mVideoController != null && mVideoController.getVisibility() == View.VISIBLE)
                hideVideoController();
            else
                showVideoController();
            return true;
        }

        @Override
        public boolean onDoubleClick() {
            // A double tap flips the current state read from the media manager.
            setFullScreen(!isFullScreen());
            return true;
        }

        @Override
        public boolean onPinch(boolean toPinchOut) {
            // Fingers coming closer leave full screen, fingers moving apart enter it.
            setFullScreen(!toPinchOut);
            return true;
        }

        @Override
        public void onDebug() {
            // The debug gesture flips the manager's debug mode.
            switchDebugMode(!isInDebugMode());
        }
    };

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The detector watches events on their way to children only for the debug gesture;
        // returning false lets children such as the controller keep receiving them.
        mGestureDetector.testDebug(this, event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child consumed reach here and drive all the other gestures.
        return mGestureDetector.onTouchEvent(this, event);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only with landscape following enabled; otherwise rotation leaves full screen as it is.
        if (mFullScreenOnLandscape)
            setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Package-private; the callback is handed straight to the manager.
     */
    void setCallback(MediaControl.Callback callback) {
        mMediaPlayerManager.setCallback(callback);
    }

    public void addFullScreenSystemUiCallbacks(FullScreenSystemUiCallbacks callbacks) {
        // Null is ignored, so dispatch never calls through a null entry.
        if (callbacks != null)
            mFullScreenSystemUiCallbacks.add(callbacks);
    }

    public void removeFullScreenSystemUiCallbacks(FullScreenSystemUiCallbacks callbacks) {
        // Removing a callback that was never added changes nothing.
        mFullScreenSystemUiCallbacks.remove(callbacks);
    }

    public VideoClosedCaptionDrawer.CCConfigurator getClosedCaptionConfigurator() {
        // Changes made through the configurator reach the drawer only after its commit.
        return mClosedCaptionDrawer.getConfigurator();
    }

    /**
     * Both axes are always switched together.
     */
    public void setSupportScrolling(boolean enabled) {
        mGestureDetector.setScrollHorizontallySupported(enabled);
        mGestureDetector.setScrollVerticallySupported(enabled);
    }

    public void setFullScreenOrientation(int orientation) {
        mFullScreenManager.setFullScreenOrientation(orientation);
    }

    /**
     * While enabled, turning the screen to landscape enters full screen and turning it back
     * leaves it; enabling it in landscape enters full screen at once.
     */
    public void setFullScreenOnLandscape(boolean enabled) {
        mFullScreenOnLandscape = enabled;
        // Turning it off, or on in portrait, leaves the current full-screen state as it is.
        if (enabled && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            setFullScreen(true);
    }

    public void setFullScreenSystemUiSupported(boolean supported) {
        mFullScreenManager.setFullScreenSystemUiSupported(supported);
    }

    public boolean isFullScreenSystemUiEnabled() {
        return mFullScreenManager.isFullScreenSystemUiEnabled();
    }

    public void setFullScreenSystemUiShown(boolean shown) {
        mFullScreenManager.setFullScreenSystemUiShown(shown);
    }

    public void showVideoController() {
        // GONE takes the controller out of layout; this is the state a tap checks.
        if (mVideoController != null)
            mVideoController.setVisibility(View.VISIBLE);
    }

    public void hideVideoController() {
        // Does nothing while no controller is bound.
        if (mVideoController != null)
            mVideoController.setVisibility(View.GONE);
    }

    /* MediaControl, played by the manager */

    @Override
    public void setConfigurator(MediaConfigurator configurator) {
        // The view keeps no copy of the configurator; get returns whatever the manager holds.
        mMediaPlayerManager.setConfigurator(configurator);
    }

    @Override
    public MediaConfigurator getConfigurator() {
        return mMediaPlayerManager.getConfigurator();
    }

    @Override
    public void setMediaStrategy(MediaStrategy strategy) {
        mMediaPlayerManager.setMediaStrategy(strategy);
    }

    @Override
    public MediaStrategy getMediaStrategy() {
        return mMediaPlayerManager.getMediaStrategy();
    }

    @Override
    public int getCurrentDecoder() {
        return mMediaPlayerManager.getCurrentDecoder();
    }

    @Override
    public NeuPlayer getRawPlayer() {
        return mMediaPlayerManager.getRawPlayer();
    }

    @Override
    public boolean isMediaEnabled() {
        return mMediaPlayerManager.isMediaEnabled();
    }

    @Override
    public void setMediaEnabled(boolean enabled) {
        mMediaPlayerManager.setMediaEnabled(enabled);
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        mMediaPlayerManager.setRequestHeaders(headers);
    }

    @Override
    public void setKeyRedirect(String url, String data) {
        // The url and data are passed unchanged; the byte overload below does the same.
        mMediaPlayerManager.setKeyRedirect(url, data);
    }

    @Override
    public void setKeyRedirect(String url, byte[] data) {
        mMediaPlayerManager.setKeyRedirect(url, data);
    }

    @Override
    public void openMedia(MediaRequest request) {
        // Opening, restarting, resuming, pausing and releasing all act on the manager's player;
        // the surface binding above is handled independently through the holder callbacks.
        mMediaPlayerManager.openMedia(request);
    }

    @Override
    public void restartMedia() {
        mMediaPlayerManager.restartMedia();
    }

    @Override
    public void resumeMedia() {
        mMediaPlayerManager.resumeMedia();
    }

    @Override
    public void pauseMedia() {
        mMediaPlayerManager.pauseMedia();
    }

    @Override
    public void releaseMedia() {
        mMediaPlayerManager.releaseMedia();
    }

    @Override
    public void seekTo(long msec) {
        // The seek gesture also ends here, with its computed millisecond target.
        mMediaPlayerManager.seekTo(msec);
    }

    @Override
    public void toLive() {
        mMediaPlayerManager.toLive();
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayerManager.isPlaying();
    }

    @Override
    public boolean isBuffering() {
        return mMediaPlayerManager.isBuffering();
    }

    @Override
    public boolean isCompleted() {
        return mMediaPlayerManager.isCompleted();
    }

    @Override
    public boolean isLive() {
        return mMediaPlayerManager.isLive();
    }

    @Override
    public MediaRequest getMediaRequest() {
        return mMediaPlayerManager.getMediaRequest();
    }

    @Override
    public int getDataSourceType() {
        return mMediaPlayerManager.getDataSourceType();
    }

    @Override
    public int getSuggestedDataSourceType() {
        return mMediaPlayerManager.getSuggestedDataSourceType();
    }

    @Override
    public long getCurrentPosition() {
        // Read by the seek gesture as the start point of a horizontal drag.
        return mMediaPlayerManager.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // An int, unlike the long position; the seek gesture divides the position by it and
        // multiplies its fraction by it.
        return mMediaPlayerManager.getDuration();
    }

    @Override
    public DataType.SeekRange getSeekRange() {
        return mMediaPlayerManager.getSeekRange();
    }

    @Override
    public int getDropFrameCount() {
        return mMediaPlayerManager.getDropFrameCount();
    }

    @Override
    public long getBytesLoaded() {
        return mMediaPlayerManager.getBytesLoaded();
    }

    @Override
    public MediaError getLastError() {
        return mMediaPlayerManager.getLastError();
    }

    @Override
    public Map<String, String> getCodecInformation() {
        return mMediaPlayerManager.getCodecInformation();
    }

    @Override
    public boolean isMbr() {
        return mMediaPlayerManager.isMbr();
    }

    @Override
    public List<DataType.IdBitrate> getBitrates() {
        return mMediaPlayerManager.getBitrates();
    }

    @Override
    public DataType.IdBitrate getCurrentBitrate() {
        return mMediaPlayerManager.getCurrentBitrate();
    }

    @Override
    public void setDefaultBandwidth(int bandwidth) {
        mMediaPlayerManager.setDefaultBandwidth(bandwidth);
    }

    @Override
    public void setBandwidthRange(int min, int max) {
        mMediaPlayerManager.setBandwidthRange(min, max);
    }

    @Override
    public void switchBitrate(DataType.IdBitrate bitrate) {
        mMediaPlayerManager.switchBitrate(bitrate);
    }

    @Override
    public boolean isMultiAudioStreams() {
        return mMediaPlayerManager.isMultiAudioStreams();
    }

    @Override
    public List<DataType.IdLanguage> getAudioStreams() {
        return mMediaPlayerManager.getAudioStreams();
    }

    @Override
    public DataType.IdLanguage getCurrentAudioStream() {
        return mMediaPlayerManager.getCurrentAudioStream();
    }

    @Override
    public void setDefaultLanguage(String language) {
        mMediaPlayerManager.setDefaultLanguage(language);
    }

    @Override
    public void switchAudioStream(DataType.IdLanguage language) {
        mMediaPlayerManager.switchAudioStream(language);
    }

    @Override
    public boolean isInDebugMode() {
        return mMediaPlayerManager.isInDebugMode();
    }

    @Override
    public String getDeubgInformation() {
        // The name is used as the interface declares it.
        return mMediaPlayerManager.getDeubgInformation();
    }

    @Override
    public void switchDebugMode(boolean debug) {
        mMediaPlayerManager.switchDebugMode(debug);
    }

    @Override
    public boolean hasClosedCaption() {
        return mMediaPlayerManager.hasClosedCaption();
    }

    @Override
    public int getCurrentClosedCaption() {
        return mMediaPlayerManager.getCurrentClosedCaption();
    }

    @Override
    public void setDefaultClosedCaption(int channel) {
        mMediaPlayerManager.setDefaultClosedCaption(channel);
    }

    @Override
    public void switchClosedCaption(int channel) {
        mMediaPlayerManager.switchClosedCaption(channel);
    }

    @Override
    public boolean isFullScreen() {
        // Read from the media manager, which setFullScreen always updates alongside the
        // full-screen manager.
        return mMediaPlayerManager.isFullScreen();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        // The full-screen manager handles the view side, while the media manager keeps the state
        // isFullScreen returns, so both must be told, in this order.
        mFullScreenManager.setFullScreen(fullScreen);
        mMediaPlayerManager.setFullScreen(fullScreen);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean enable) {
        mMediaPlayerManager.setScreenOnWhilePlaying(enable);
    }

    @Override
    public int getVideoWidth() {
        return mMediaPlayerManager.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mMediaPlayerManager.getVideoHeight();
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mMediaPlayerManager.setOnPreparedListener(l);
    }

    @Override
    public void setOnID3DataStreamUpdateListener(OnID3DataStreamUpdateListener l) {
        mMediaPlayerManager.setOnID3DataStreamUpdateListener(l);
    }

    @Override
    public void setOnCodecInformationReadyListener(OnCodecInformationReadyListener l) {
        mMediaPlayerManager.setOnCodecInformationReadyListener(l);
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mMediaPlayerManager.setOnCompletionListener(l);
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mMediaPlayerManager.setOnErrorListener(l);
    }

    @Override
    public void setOnRequestRestartListener(OnRequestRestartListener l) {
        mMediaPlayerManager.setOnRequestRestartListener(l);
    }

    @Override
    public void setOnFullScreenChangedListener(OnFullScreenChangedListener l) {
        mMediaPlayerManager.setOnFullScreenChangedListener(l);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l) {
        mMediaPlayerManager.addOnPositionUpdateListener(l);
    }

    @Override
    public void addOnPositionUpdateListener(OnPositionUpdateListener l, long interval) {
        // Same as the overload above, with an explicit update interval passed to the manager.
        mMediaPlayerManager.addOnPositionUpdateListener(l, interval);
    }

    @Override
    public void removeOnPositionUpdateListener(OnPositionUpdateListener l) {
        mMediaPlayerManager.removeOnPositionUpdateListener(l);
    }

    @Override
    public void setMediaConnection(MediaConnection connection) {
        mMediaPlayerManager.setMediaConnection(connection);
    }

    @Override
    public boolean isMediaConnectionEnabled() {
        return mMediaPlayerManager.isMediaConnectionEnabled();
    }

    @Override
    public MediaConnection getMediaConnection() {
        return mMediaPlayerManager.getMediaConnection();
    }

    @Override
    public boolean checkExtraFeatures(int feature) {
        return mMediaPlayerManager.checkExtraFeatures(feature);
    }

    @Override
    public void setAdvertisementMode(int mode) {
        mMediaPlayerManager.setAdvertisementMode(mode);
    }

    @Override
    public boolean isAdvertisementCompleted() {
        return mMediaPlayerManager.isAdvertisementCompleted();
    }

    @Override
    public MediaAdvertisement getAdvertisement() {
        return mMediaPlayerManager.getAdvertisement();
    }

    @Override
    public void setAdvertisement(MediaAdvertisement advertisement) {
        mMediaPlayerManager.setAdvertisement(advertisement);
    }

    @Override
    public boolean openAdvertisement(Runnable runnable) {
        // Returns the manager's result; the runnable is handed over unchanged.
        return mMediaPlayerManager.openAdvertisement(runnable);
    }

    @Override
    public void resumeAdvertisement() {
        mMediaPlayerManager.resumeAdvertisement();
    }

    @Override
    public void pauseAdvertisement() {
        mMediaPlayerManager.pauseAdvertisement();
    }

    @Override
    public void setMediaAnalytics(MediaAnalytics analytics) {
        // Like every forwarded setter here, the analytics object is held by the manager, not by
        // the view.
        mMediaPlayerManager.setMediaAnalytics(analytics);
    }
}
