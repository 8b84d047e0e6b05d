/*
 * Drives VideoView under Robolectric's ShadowMediaPlayer: native playback of a registered clip,
 * HLS on decoders 2 and 3, decoder choice by MediaStrategy, bitrate caps, strategy text round
 * trips, full-screen layout and captions. setUp gives each test a fresh activity and view and
 * registers VOD as a 60-second clip. createSurface has to run before openMedia for playback to
 * start. The native player's clock follows main-looper time, while decoders 2 and 3 advance in
 * real time.
 */
package com.garlavo.media.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.media.core.DataType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static final String VOD = "http://127.0.0.1/vod/clip.mp4";
    private static final String HLS = "http://127.0.0.1/hls/master.m3u8";

    private Activity mActivity;
    private VideoView mVideoView;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mVideoView = new VideoView(mActivity);
        // Duration 60000 ms with no preparation delay, so one looper idle after openMedia is
        // enough to start playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOD), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * Gives the view its surface, as the window does once the view is shown.
     */
    public static void createSurface(VideoView view) {
        // Child 0 of the view is its SurfaceView; calling every registered callback, the view's
        // own included, reports the surface as ready.
        final ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
    }

    /**
     * A threshold of -1 is used where a test wants no bandwidth cap.
     */
    private static MediaStrategy strategy(int preferredDecoder, int maxHardwareSdk, int threshold) {
        final MediaStrategy strategy = new MediaStrategy();
        strategy.preferredDecoder = preferredDecoder;
        strategy.maxHardwareDecoderSDK = maxHardwareSdk;
        strategy.softwareBandwidthThreshold = threshold;
        return strategy;
    }

    @Test
    public void vodPlaysPausesAndSeeksThroughVideoViewOnNativeDecoder() {
        createSurface(mVideoView);
        mVideoView.openMedia(new MediaRequest(VOD, 1));
        ShadowLooper.idleMainLooper();

        // With the default strategy a plain VOD URL uses decoder 1.
        assertEquals(1, mVideoView.getCurrentDecoder());
        assertTrue(mVideoView.isPlaying());
        assertEquals(60000, mVideoView.getDuration());
        // 1500 ms of looper time moves the shadow player's position by exactly 1500.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(1500, mVideoView.getCurrentPosition());

        mVideoView.pauseMedia();
        assertFalse(mVideoView.isPlaying());
        // Seeking while paused changes the position once the looper runs, without restarting
        // playback.
        mVideoView.seekTo(30000);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, mVideoView.getCurrentPosition());

        mVideoView.resumeMedia();
        assertTrue(mVideoView.isPlaying());
        mVideoView.releaseMedia();
        assertFalse(mVideoView.isPlaying());
    }

    @Test
    public void hlsPlaysOnStandInEngineWithGarlaVoDecoders() throws Exception {
        createSurface(mVideoView);
        for (int decoder = 2; decoder <= 3; decoder++) {
            // Decoders 2 and 3 in turn; the highest SDK limit keeps the SDK from forcing a change,
            // and -1 disables the bandwidth cap.
            mVideoView.setMediaStrategy(strategy(decoder, Integer.MAX_VALUE, -1));
            mVideoView.openMedia(new MediaRequest(HLS, 1));
            ShadowLooper.idleMainLooper();

            assertEquals(decoder, mVideoView.getCurrentDecoder());
            assertTrue(mVideoView.isPlaying());
            assertEquals(60000, mVideoView.getDuration());
            assertEquals(1280, mVideoView.getVideoWidth());
            assertEquals("stand-in", mVideoView.getCodecInformation().get("engine"));
            // The codec reports decode_mode 2 under decoder 3 and 0 under decoder 2.
            assertEquals(String.valueOf(decoder == 3 ? 2 : 0), mVideoView.getCodecInformation().get("decode_mode"));

            mVideoView.seekTo(20000);
            // These decoders move with wall-clock time, so sleeping rather than idling the looper
            // advances the position past the seek point.
            Thread.sleep(30);
            assertTrue(mVideoView.getCurrentPosition() > 20000);
            mVideoView.pauseMedia();
            final long paused = mVideoView.getCurrentPosition();
            Thread.sleep(30);
            // While paused, the position stays the same across real time.
            assertEquals(paused, mVideoView.getCurrentPosition());
            mVideoView.releaseMedia();
        }
    }

    @Test
    public void positionListenerIsCalledAtItsInterval() {
        createSurface(mVideoView);
        mVideoView.openMedia(new MediaRequest(VOD, 1));
        ShadowLooper.idleMainLooper();
        final int[] calls = new int[1];
        mVideoView.addOnPositionUpdateListener((position, duration) -> calls[0]++, 1000);
        // With a 1000 ms interval, 20 s of looper time should give about 20 calls.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // Calls per second asked for, over 20 s of the looper's time.
        assertEquals(1.0, calls[0] / 20.0, 0.1);
    }

    @Test
    public void decoderFollowsStrategySdkRangeAndSourceType() {
        // A preferred decoder other than 1 is kept only for HLS sources, by .m3u8 URL or by the
        // m3u8 flag. A max hardware SDK of 20 below the running SDK moves decoder 1 to 2.
        final Object[][] cases = {
                // preferred decoder, max hardware SDK, url, m3u8 flag, expected decoder
                {1, Integer.MAX_VALUE, HLS, false, 1},
                {2, Integer.MAX_VALUE, VOD, false, 1},
                {3, Integer.MAX_VALUE, HLS, false, 3},
                {1, 20, HLS, false, 2},
                {2, Integer.MAX_VALUE, "http://127.0.0.1/live", true, 2},
        };
        for (Object[] c : cases) {
            mVideoView.setMediaStrategy(strategy((Integer) c[0], (Integer) c[1], -1));
            final MediaRequest request = new MediaRequest((String) c[2]);
            request.setM3u8DataSource((Boolean) c[3]);
            mVideoView.openMedia(request);
            // No looper idle is needed: the decoder is chosen when openMedia is called.
            assertEquals(c[4], mVideoView.getCurrentDecoder());
            mVideoView.releaseMedia();
        }
    }

    @Test
    public void softwareDecoderCapsBandwidthAndBitrates() {
        createSurface(mVideoView);
        mVideoView.setMediaStrategy(strategy(2, Integer.MAX_VALUE, 1000));
        mVideoView.openMedia(new MediaRequest(HLS));
        ShadowLooper.idleMainLooper();
        // Under decoder 2 the threshold has no effect: both bitrates stay available and the higher
        // one, 1600000, plays.
        assertEquals(2, mVideoView.getBitrates().size());
        assertEquals(1600000, mVideoView.getCurrentBitrate().bitrate);

        // Setting a new strategy on the open view moves it to decoder 3 once the looper runs, and
        // the threshold then leaves only the 800000 bitrate.
        mVideoView.setMediaStrategy(strategy(3, Integer.MAX_VALUE, 1000));
        ShadowLooper.idleMainLooper();
        assertEquals(3, mVideoView.getCurrentDecoder());
        assertEquals(1, mVideoView.getBitrates().size());
        assertEquals(800000, mVideoView.getCurrentBitrate().bitrate);

        // An explicit maximum above the threshold is cut to it as well.
        mVideoView.setBandwidthRange(-1, 5000);
        // The restart applies the new range, and the result stays at 800000.
        mVideoView.restartMedia();
        ShadowLooper.idleMainLooper();
        assertEquals(800000, mVideoView.getCurrentBitrate().bitrate);
    }

    @Test
    public void strategyTextRoundTripsAndConfiguratorsShareIt() {
        final MediaStrategy written = strategy(3, 19, 800);
        written.minHardwareDecoderSDK = 16;
        // Text written by toString must read back through fromString into a strategy that writes
        // the same text.
        final MediaStrategy read = new MediaStrategy().fromString(written.toString(new StringBuffer()).toString());
        assertEquals(written.toString(new StringBuffer()).toString(), read.toString(new StringBuffer()).toString());

        // The unreadable value "x" leaves preferredDecoder at its default of 1, spaces around a
        // pair are trimmed, and the unknown key and the pair without "=" are skipped.
        final MediaStrategy partial = new MediaStrategy().fromString("preferredDecoder=x, softwareBandwidthThreshold = 700,unknown=1,junk");
        assertEquals(1, partial.preferredDecoder);
        assertEquals(700, partial.softwareBandwidthThreshold);
        // from copies every field, and fromString(null) leaves them unchanged.
        assertEquals(16, new MediaStrategy().from(written).fromString(null).minHardwareDecoderSDK);

        // The video configurator shares its strategy with mVideoView, which then sees 800. The
        // audio configurator keeps its own default of -1.
        MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(mActivity).setMediaStrategy(written);
        assertEquals(800, mVideoView.getMediaStrategy().softwareBandwidthThreshold);
        assertEquals(-1, MediaConfigurator.DefaultMediaConfigurator.newAudioInstance(mActivity).getMediaStrategy().softwareBandwidthThreshold);
    }

    @Test
    public void fullScreenStretchesViewHidesSiblingsAndRestoresThem() {
        final LinearLayout root = new LinearLayout(mActivity);
        final TextView sibling = new TextView(mActivity);
        final FrameLayout frame = new FrameLayout(mActivity);
        root.addView(sibling);
        // The sibling and a 300 × 200 frame holding the 200 × 100 video view with a left margin of
        // 10, so every stretched value can be checked against its original.
        root.addView(frame, new LinearLayout.LayoutParams(300, 200));
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100);
        params.leftMargin = 10;
        frame.addView(mVideoView, params);
        mActivity.setContentView(root);
        final boolean[] reported = new boolean[1];
        mVideoView.setOnFullScreenChangedListener(new MediaControl.OnFullScreenChangedListener() {
            @Override
            public void onFullScreenChanged(boolean fullScreen) {
                reported[0] = fullScreen;
            }
        });

        // Full screen sets the view to MATCH_PARENT with no margin, stretches the parent frame,
        // hides the sibling, sets FLAG_FULLSCREEN on the window and tells the listener true.
        mVideoView.setFullScreen(true);
        assertTrue(mVideoView.isFullScreen() && reported[0]);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, mVideoView.getLayoutParams().width);
        assertEquals(0, params.leftMargin);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().height);
        assertEquals(View.GONE, sibling.getVisibility());
        final int flags = mActivity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Leaving full screen puts back the saved sizes, margin, visibility and window flag, and
        // tells the listener false.
        mVideoView.setFullScreen(false);
        assertFalse(mVideoView.isFullScreen() || reported[0]);
        assertEquals(200, mVideoView.getLayoutParams().width);
        assertEquals(10, params.leftMargin);
        assertEquals(200, frame.getLayoutParams().height);
        assertEquals(View.VISIBLE, sibling.getVisibility());
        assertEquals(0, mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void captionsShowWhenThePositionReachesThem() {
        final VideoClosedCaptionDrawer drawer = new VideoClosedCaptionDrawer(mActivity);
        // Samples are posted out of order; they are shown by time, not by posting order.
        drawer.postSample(2000, "second");
        drawer.postSample(1000, "first");
        // Before the first sample's time the drawer stays hidden.
        drawer.updatePosition(999);
        assertEquals(View.GONE, drawer.getVisibility());
        drawer.updatePosition(1000);
        assertEquals("first", drawer.getText().toString());
        assertEquals(View.VISIBLE, drawer.getVisibility());
        // At 2500 the latest due sample replaces the earlier text.
        drawer.updatePosition(2500);
        assertEquals("second", drawer.getText().toString());

        // In roll-up mode new lines are appended below the shown text, so both samples at 3000
        // follow "second", separated by newlines.
        drawer.getConfigurator().setRollup(true).commit();
        drawer.postSample(3000, "third");
        drawer.postSample(3000, "fourth");
        drawer.updatePosition(3000);
        assertEquals("second\nthird\nfourth", drawer.getText().toString());

        drawer.postSample(4000, "late");
        // reset drops the pending "late" sample and the shown text, so the drawer stays empty and
        // hidden at 5000.
        drawer.reset();
        drawer.updatePosition(5000);
        assertEquals("", drawer.getText().toString());
        assertEquals(View.GONE, drawer.getVisibility());
    }
}
