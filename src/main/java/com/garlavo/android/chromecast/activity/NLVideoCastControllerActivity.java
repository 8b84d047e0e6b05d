/*
 * Runs a full-screen remote control for media on a cast receiver, through the NLCastManager the
 * subclass returns. onResume closes the screen unless a session is connected; otherwise it
 * registers the consumer, takes a CastControl, fills the views and starts a one-second progress
 * loop. onPause undoes all of that. Receiver events arrive on mCastConsumer and refresh the media
 * info or playback state, or close the screen on disconnect. Clicks and seek-bar drags go to the
 * CastControl or the manager.
 */
package com.garlavo.android.chromecast.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.provider.CastControl;
import com.garlavo.android.chromecast.provider.NLVideoCastConsumerImpl;
import com.garlavo.android.chromecast.utils.CastUtil;
import com.garlavo.android.chromecast.utils.NLCastLogUtils;

import java.net.URL;

/**
 * The full-screen cast controller, which the cast library opens for the media on the receiver:
 * title and artwork, play/pause, a seek bar with position and duration, stop and disconnect. It
 * works through the cast manager that the subclass hands in, and closes when the cast session ends.
 */
public abstract class NLVideoCastControllerActivity extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    static final String S_LOG_TAG = NLCastLogUtils.makeLogTag(NLVideoCastControllerActivity.class);

    /**
     * Milliseconds between progress refreshes; positions and durations from the control are in
     * milliseconds too.
     */
    private static final int S_PROGRESS_INTERVAL = 1000;

    private NLCastManager mCastManager;
    /**
     * Non-null only between a connected onResume and onPause, which is why clicks, seeks and
     * progress check it.
     */
    private CastControl mCastControl;
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mSubTitleView;
    private ImageView mPlayPauseView;
    private View mLoadingView;
    private SeekBar mSeekBar;
    private TextView mPositionView;
    private TextView mDurationView;
    /**
     * Artwork URI last requested; it is compared to skip reloads and to drop loads that finish
     * late.
     */
    private Uri mIconUri;
    /**
     * True while the user drags the seek bar, which holds back progress updates.
     */
    private boolean mSeeking;
    /**
     * Created with the activity, so its posts run on the activity's main thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Registered in onResume and removed in onPause, so receiver events arrive only while the
     * screen is resumed.
     */
    private final NLVideoCastConsumerImpl mCastConsumer = new NLVideoCastConsumerImpl() {
        @Override
        public void onRemoteMediaPlayerStatusUpdated() {
            updatePlaybackState();
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {
            updateMediaInfo();
        }

        // Either kind of disconnection closes the screen, since nothing is left to control.
        @Override
        public void onApplicationDisconnected(int errorCode) {
            finish();
        }

        @Override
        public void onDisconnected() {
            finish();
        }
    };

    /**
     * Reposts itself every second until onPause removes it; onResume calls it directly so the
     * first refresh is immediate.
     */
    private final Runnable mProgressCallback = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            mHandler.postDelayed(this, S_PROGRESS_INTERVAL);
        }
    };

    /**
     * @return the cast manager that this screen controls the receiver through
     */
    protected abstract NLCastManager getNLCastManagerInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_controller_activity);
        // Taken once; a null manager is handled in onResume, which closes the screen.
        mCastManager = getNLCastManagerInstance();
        mIconView = (ImageView) findViewById(R.id.iconView);
        mTitleView = (TextView) findViewById(R.id.titleView);
        mSubTitleView = (TextView) findViewById(R.id.subTitleView);
        mPlayPauseView = (ImageView) findViewById(R.id.playPauseView);
        mLoadingView = findViewById(R.id.loadingView);
        mSeekBar = (SeekBar) findViewById(R.id.cast_controller_seekbar);
        mPositionView = (TextView) findViewById(R.id.cast_controller_position);
        mDurationView = (TextView) findViewById(R.id.cast_controller_duration);
        mPlayPauseView.setOnClickListener(this);
        findViewById(R.id.cast_controller_stop).setOnClickListener(this);
        findViewById(R.id.cast_controller_disconnect).setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Without a connected cast session there is nothing to control, so the screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mCastManager == null || !mCastManager.isConnected()) {
            NLCastLogUtils.logI(S_LOG_TAG, "onResume. not connected, finish.");
            finish();
            return;
        }
        // The consumer is registered before the state is read, so later changes are delivered.
        mCastManager.onResume(this, mCastConsumer);
        // A new control on each resume, released in onPause.
        mCastControl = mCastManager.getConnection().getRemoteControl();
        updateMediaInfo();
        updatePlaybackState();
        mProgressCallback.run();
    }

    @Override
    protected void onPause() {
        // The loop stops first, so no tick runs after the control is released.
        mHandler.removeCallbacks(mProgressCallback);
        // Only a resume that passed the connection check registered the consumer and took a
        // control, so unregistering is tied to the control being set.
        if (mCastControl != null) {
            mCastManager.onPause(mCastConsumer);
            mCastControl.release();
            mCastControl = null;
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The manager sees the key first; when it handles it, the activity's default handling is
        // skipped.
        return (mCastManager != null && mCastManager.onKeyDown(keyCode)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (mCastManager != null && mCastManager.onKeyUp(keyCode)) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while no control is held.
        if (mCastControl == null) {
            return;
        }
        final int id = view.getId();
        if (id == R.id.playPauseView) {
            // Toggles by the receiver's current state, not by the button's icon.
            if (mCastControl.isPlaying()) {
                mCastControl.pause();
            } else {
                mCastControl.start();
            }
        } else if (id == R.id.cast_controller_stop) {
            mCastManager.stop();
        } else if (id == R.id.cast_controller_disconnect) {
            mCastManager.disconnect();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags set the text here; updateProgress sets it for its own changes. For
        // example, 75000 ms becomes 75 s and shows "01:15".
        if (fromUser) {
            mPositionView.setText(DateUtils.formatElapsedTime(progress / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Holds back updateProgress so the thumb is not pulled from under the finger.
        mSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mSeeking = false;
        if (mCastControl != null) {
            // Progress is in milliseconds because the max comes from the duration; a single seek
            // is sent when the drag ends.
            mCastControl.seekTo(seekBar.getProgress());
        }
    }

    /**
     * Shows the title, the device and the artwork of the media on the receiver. A live stream
     * cannot be sought, so its seek bar is off.
     */
    void updateMediaInfo() {
        // Each step is null-checked, so a missing player or missing metadata shows the no-info
        // title.
        final RemoteMediaPlayer player = mCastManager.getRemoteMediaPlayer();
        final MediaInfo info = player == null ? null : player.getMediaInfo();
        final MediaMetadata metadata = info == null ? null : info.getMetadata();
        final String title = metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE);
        mTitleView.setText(title == null ? getString(R.string.no_media_info) : title);
        mSubTitleView.setText(getString(R.string.casting_to_device, mCastManager.getDeviceName()));
        // The seek bar is also off when there is no media info.
        mSeekBar.setEnabled(info != null && info.getStreamType() != MediaInfo.STREAM_TYPE_LIVE);
        final Uri iconUri = CastUtil.getImageUrl(info);
        // Reloads only on a change: a null URI after a real one resets to the placeholder, and two
        // nulls do nothing.
        if (iconUri == null ? mIconUri != null : !iconUri.equals(mIconUri)) {
            mIconUri = iconUri;
            loadIcon(iconUri);
        }
    }

    /**
     * The button offers pause while the receiver plays and play otherwise; it gives way to the
     * spinner while the receiver buffers. Media that played to its end closes the screen.
     */
    void updatePlaybackState() {
        final int state = mCastManager.getPlaybackStatus();
        // Idle for any other reason keeps the screen open.
        if (state == MediaStatus.PLAYER_STATE_IDLE && mCastManager.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
            finish();
            return;
        }
        final boolean buffering = state == MediaStatus.PLAYER_STATE_BUFFERING;
        mLoadingView.setVisibility(buffering ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the button's space in the layout while the spinner
        // shows.
        mPlayPauseView.setVisibility(buffering ? View.INVISIBLE : View.VISIBLE);
        // Every state other than playing, paused and idle included, shows the play icon.
        mPlayPauseView.setImageResource(state == MediaStatus.PLAYER_STATE_PLAYING ? R.drawable.ic_av_pause_sm_dark
                : R.drawable.ic_av_play_sm_dark);
    }

    void updateProgress() {
        // No refresh without a control or during a drag.
        if (mCastControl == null || mSeeking) {
            return;
        }
        final long duration = mCastControl.getDuration();
        final long position = mCastControl.getCurrentPosition();
        // Max and progress are in milliseconds: a duration of 5400000 sets max 5400000 and shows
        // "1:30:00".
        mSeekBar.setMax((int) duration);
        mSeekBar.setProgress((int) position);
        mPositionView.setText(DateUtils.formatElapsedTime(position / 1000));
        mDurationView.setText(DateUtils.formatElapsedTime(duration / 1000));
    }

    /**
     * The placeholder shows at once; the artwork is read on a new thread and shown if it is still
     * the one wanted.
     */
    private void loadIcon(final Uri uri) {
        // The placeholder shows even when there is no new artwork, so old artwork never stays.
        mIconView.setImageResource(R.drawable.video_placeholder_200x200);
        if (uri == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // The network read runs off the main thread; any failure is logged and leaves
                    // the bitmap null.
                    bitmap = BitmapFactory.decodeStream(new URL(uri.toString()).openStream());
                } catch (Exception e) {
                    NLCastLogUtils.logE(S_LOG_TAG, "loadIcon. failed to load " + uri, e);
                }
                final Bitmap icon = bitmap;
                // Posted to the view so the image is set on its UI thread.
                mIconView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The URI check drops an older load that finishes after a newer one was
                        // requested; a failed load leaves the placeholder.
                        if (icon != null && uri.equals(mIconUri)) {
                            mIconView.setImageBitmap(icon);
                        }
                    }
                });
            }
        }).start();
    }
}
