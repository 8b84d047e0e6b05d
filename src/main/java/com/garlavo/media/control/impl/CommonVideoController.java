/*
 * Binds a tree of views to the base controller. Views are found by id after inflation, and their
 * clicks become player commands. Most callbacks end in onRefreshComponents, which recomputes each
 * view's visibility, enabled and checked state from scratch. Bitrate selectors and seek state
 * observers anywhere in the tree are found once by a recursive walk; they then receive bitrate
 * lists, resets and a seek state on each position update. Position updates also move the seek bar,
 * and user drags on the bar become seeks. Any view may be absent from the layout, since each step
 * skips a null view.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.media.R;
import com.garlavo.media.control.MediaConnection;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.List;

/**
 * The standard controller: a waiting notice while loading, the error or any shown message, the
 * title and the connection text, a play/pause switch, a seek bar, a closed caption switch, a full
 * screen switch, a bar shown only in full screen, and the bitrate selectors and seek state
 * observers found in it. Without children of its own it inflates
 * R.layout.m_common_video_controller.
 */
public class CommonVideoController extends VideoController {

    /**
     * The seek bar works in thousandths of the duration; for example progress 250 of a 60000 ms
     * duration seeks to 15000 ms.
     */
    private static final int SEEK_BAR_MAX = 1000;

    private final CommonTextsEditor mTextsEditor = new CommonTextsEditor();
    private final List<BitrateSelector> mBitrateSelectors = new ArrayList<BitrateSelector>();
    private final List<SeekStateObserver> mSeekStateObservers = new ArrayList<SeekStateObserver>();
    /**
     * One instance is reused for every position update, so observers must copy any field they
     * keep.
     */
    private final SeekState mSeekState = new SeekState();

    private View mWaitingView;
    private TextView mMessageView;
    private TextView mTitleView;
    private TextView mConnectionView;
    private SeekBar mSeekBar;
    private View mPlayPauseView;
    private View mFullScreenView;
    private View mFullScreenBar;
    private View mClosedCaptionView;

    private CharSequence mTitleText;
    private CharSequence mConnectionText;
    private CharSequence mMessage;
    /**
     * Set by showLoading and cleared by a message or any controller state change; it keeps the
     * waiting notice up and hides the message.
     */
    private boolean mLoadingShown;
    /**
     * True while the user holds the seek bar, so position updates don't move the thumb under the
     * finger.
     */
    private boolean mSeeking;

    public CommonVideoController(Context context) {
        super(context);
        // Only this constructor runs onFinishInflate itself, since a view built in code is never
        // inflated; views from XML get the call from the inflater.
        onFinishInflate();
    }

    public CommonVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A layout that already supplies children keeps them, and the default layout is only
        // inflated into an empty controller.
        if (getChildCount() == 0)
            LayoutInflater.from(getContext()).inflate(R.layout.m_common_video_controller, this, true);

        mWaitingView = findViewById(R.id.m_waiting);
        mMessageView = (TextView) findViewById(R.id.m_message);
        mTitleView = (TextView) findViewById(R.id.m_title);
        mConnectionView = (TextView) findViewById(R.id.m_connection);
        mSeekBar = (SeekBar) findViewById(R.id.m_seek_bar);
        mPlayPauseView = findViewById(R.id.m_play_pause);
        mFullScreenView = findViewById(R.id.m_full_screen);
        mFullScreenBar = findViewById(R.id.m_full_screen_bar);
        mClosedCaptionView = findViewById(R.id.m_closed_caption);

        if (mSeekBar != null) {
            mSeekBar.setMax(SEEK_BAR_MAX);
            mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        }
        if (mPlayPauseView != null) {
            mPlayPauseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPlaying())
                        pauseMedia();
                    else
                        resumeMedia();
                    // Refreshes right after the command, so the switch shows the new state without
                    // waiting for a state callback.
                    onRefreshComponents();
                }
            });
        }
        if (mFullScreenView != null) {
            mFullScreenView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFullScreen(!isFullScreen());
                }
            });
        }
        // A selector view chooses the channel itself and reports it; any other view acts as a
        // toggle between channel 0 and channel 1.
        if (mClosedCaptionView instanceof ClosedCaptionSelector) {
            ((ClosedCaptionSelector) mClosedCaptionView).setOnClosedCaptionChangeListener(new ClosedCaptionSelector.OnClosedCaptionChangeListener() {
                @Override
                public void onClosedCaptionSelected(int closedCaption) {
                    switchClosedCaption(closedCaption);
                }
            });
        } else if (mClosedCaptionView != null) {
            mClosedCaptionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any channel above 0 counts as on; for example at channel 3 a click switches
                    // to 0, and at 0 it switches to 1.
                    switchClosedCaption(getCurrentClosedCaption() > 0 ? 0 : 1);
                }
            });
        }
        // Must run once per instance: the lists are never cleared, so a repeat would add every
        // selector and observer twice.
        collectComponents(this);
        onRefreshComponents();
    }

    private void collectComponents(View view) {
        // A view may be both a selector and an observer, and a selector that is also a group still
        // has its children walked.
        if (view instanceof BitrateSelector) {
            final BitrateSelector selector = (BitrateSelector) view;
            selector.setOnBitrateChangeListener(new BitrateSelector.OnBitrateChangeListener() {
                @Override
                public void onBitrateSelected(DataType.IdBitrate bitrate) {
                    switchBitrate(bitrate);
                }

                @Override
                public void onBandwidthRangeSelected(int floorBandwidth, int ceilingBandwidth) {
                    setBandwidthRange(floorBandwidth, ceilingBandwidth);
                }
            });
            mBitrateSelectors.add(selector);
        }
        if (view instanceof SeekStateObserver)
            mSeekStateObservers.add((SeekStateObserver) view);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collectComponents(group.getChildAt(i));
        }
    }

    public CommonTextsEditor editTexts() {
        return mTextsEditor;
    }

    /**
     * Shows the message in place of the waiting notice until the controller state changes.
     */
    public void showMessage(CharSequence message) {
        // Clearing the loading flag lets the message show; the waiting notice still appears if the
        // controller itself is loading.
        mMessage = message;
        mLoadingShown = false;
        onRefreshComponents();
    }

    /**
     * Shows the waiting notice until the controller state changes.
     */
    public void showLoading() {
        mLoadingShown = true;
        mMessage = null;
        onRefreshComponents();
    }

    /**
     * Brings every component in line with the controller state; called on each change.
     */
    protected void onRefreshComponents() {
        final boolean playback = isInPlaybackState();
        setVisible(mWaitingView, mLoadingShown || isInLoadingState());
        setText(mMessageView, mMessage);
        // A message never shows alongside a waiting notice requested by showLoading, but may show
        // alongside one caused by the loading state.
        setVisible(mMessageView, mMessage != null && !mLoadingShown);
        setText(mTitleView, mTitleText);
        setVisible(mTitleView, mTitleText != null);
        setText(mConnectionView, mConnectionText);
        setVisible(mConnectionView, mConnectionText != null && isMediaConnectionEnabled());
        setEnabled(mPlayPauseView, playback);
        setChecked(mPlayPauseView, isPlaying());
        // Live media can't be seeked from the bar; both switches also need the playback state.
        setEnabled(mSeekBar, playback && !isLive());
        setChecked(mFullScreenView, isFullScreen());
        setVisible(mFullScreenBar, isFullScreen());
        // A selector view manages its own state from the caption callbacks, so only a plain toggle
        // is set here.
        if (!(mClosedCaptionView instanceof ClosedCaptionSelector)) {
            setEnabled(mClosedCaptionView, playback && hasClosedCaption());
            setChecked(mClosedCaptionView, getCurrentClosedCaption() > 0);
        }
    }

    @Override
    protected void onControllerStateChanged(int state) {
        super.onControllerStateChanged(state);
        // Any state change drops a shown message and a requested waiting notice.
        mLoadingShown = false;
        mMessage = null;
        onRefreshComponents();
    }

    @Override
    protected void onError(CharSequence errorWord) {
        super.onError(errorWord);
        showMessage(errorWord);
    }

    @Override
    protected void onFullScreenChanged(boolean full) {
        super.onFullScreenChanged(full);
        onRefreshComponents();
    }

    @Override
    protected void onConnectionChanged(MediaConnection connection, boolean after) {
        super.onConnectionChanged(connection, after);
        onRefreshComponents();
    }

    @Override
    protected void onClosedCaptionDetected(int closedCaption) {
        super.onClosedCaptionDetected(closedCaption);
        if (mClosedCaptionView instanceof ClosedCaptionSelector)
            ((ClosedCaptionSelector) mClosedCaptionView).onClosedCaptionDetected(closedCaption);
        onRefreshComponents();
    }

    @Override
    protected void onClosedCaptionSwitched(int closedCaption) {
        super.onClosedCaptionSwitched(closedCaption);
        if (mClosedCaptionView instanceof ClosedCaptionSelector)
            ((ClosedCaptionSelector) mClosedCaptionView).onClosedCaptionSwitched(closedCaption);
        onRefreshComponents();
    }

    @Override
    protected void onBitrateLoaded(List<DataType.IdBitrate> bitrates, int currentIndex) {
        // The second argument is passed through as is; CommonBitrateSelector compares it with
        // bitrate ids.
        super.onBitrateLoaded(bitrates, currentIndex);
        for (BitrateSelector selector : mBitrateSelectors)
            selector.onBitrateLoaded(bitrates, currentIndex);
    }

    @Override
    protected void onReset(boolean byMedia) {
        super.onReset(byMedia);
        // For a CommonBaseSelector this closes its popup, which also reports the end of selecting.
        for (BitrateSelector selector : mBitrateSelectors)
            selector.onReset();
        if (mClosedCaptionView instanceof ClosedCaptionSelector)
            ((ClosedCaptionSelector) mClosedCaptionView).onReset();
    }

    /**
     * Moves the seek bar, unless the user holds it, shows whether the media plays, and tells the
     * seek state observers.
     */
    @Override
    protected void onPositionUpdate(long position) {
        super.onPositionUpdate(position);
        final SeekState state = mSeekState;
        final DataType.SeekRange range = getSeekRange();
        state.duration = getDuration();
        state.position = position;
        // Without a seek range, the window is the whole media, from 0 to the duration.
        state.beginTime = range != null ? range.beginTime : 0;
        state.endTime = range != null ? range.endTime : state.duration;
        // Clamped to 0..1, and 0 when the duration is unknown; for example position 90000 of
        // duration 60000 gives 1, a full bar.
        state.percent = state.duration > 0 ? Math.min(1f, Math.max(0f, position / (float) state.duration)) : 0f;
        state.available = state.duration > 0;
        state.playback = isInPlaybackState();
        state.completed = isCompleted();
        state.live = isLive();
        // The thumb is left alone while held; otherwise percent 0.25 becomes progress 250 of 1000.
        if (mSeekBar != null && !mSeeking)
            mSeekBar.setProgress((int) (state.percent * SEEK_BAR_MAX));
        setChecked(mPlayPauseView, isPlaying());
        for (SeekStateObserver observer : mSeekStateObservers)
            observer.onStateChanged(state);
    }

    private final SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Progress is only read when the touch ends, so dragging issues no seeks.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mSeeking = false;
            // Multiplies in long before dividing, so large durations can't overflow an int; for
            // example 300000 ms at progress 500 seeks to 150000 ms.
            seekTo((long) getDuration() * seekBar.getProgress() / SEEK_BAR_MAX);
        }
    };

    /**
     * Collects the title and connection texts; they are shown on commit().
     */
    public final class CommonTextsEditor {

        private CharSequence mTitle;
        private CharSequence mConnection;

        public CommonTextsEditor setTitleText(CharSequence title) {
            mTitle = title;
            return this;
        }

        public CommonTextsEditor setConnectionText(CharSequence connection) {
            mConnection = connection;
            return this;
        }

        /**
         * Publishes both texts together with one refresh; the editor keeps its values between
         * commits, so a text stays until it is set again, and null hides it.
         */
        public void commit() {
            mTitleText = mTitle;
            mConnectionText = mConnection;
            onRefreshComponents();
        }
    }
}
