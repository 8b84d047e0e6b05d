/*
 * Customizes the media route controller dialog so its control frame shows the current cast item's
 * title, subtitle and artwork, plus a play/pause button that becomes a stop button for live
 * streams. The one-argument constructor passes an anonymous consumer to the manager's a(), and
 * that consumer's callbacks re-run updatePlayPauseState and updateMetadata.
 * onCreateMediaControlView inflates the layout, caches views through loadViews, fills them, then
 * wires click handlers. The same consumer goes to b() in onStop and onDetachedFromWindow, and the
 * mClosed flag keeps background icon loads from touching views after detach.
 */
package com.garlavo.android.chromecast.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.a.a_2;
import com.google.sample.castcompanionlibrary.cast.a.d;
import com.google.sample.castcompanionlibrary.cast.b.b;
import com.google.sample.castcompanionlibrary.cast.j;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.interfaces.CastControllerClickableListener;
import com.garlavo.android.chromecast.utils.CastUtil;

import org.json.JSONObject;

import java.net.URL;

/**
 * This class customizes and extends the MediaRouteControllerDialog functionality by customizing
 * the layout, allow stop functionality for live streams.
 */
public class NLMediaRouteControllerDialog extends MediaRouteControllerDialog implements View.OnClickListener {

    static final String TAG = a_2.a(NLMediaRouteControllerDialog.class);

    Context mContext;
    /**
     * Set to true in onDetachedFromWindow; threads started by setIcon read it before posting a
     * downloaded bitmap back to the view.
     */
    boolean mClosed;
    j mCastManager;
    /**
     * Last value read from J(), refreshed on status callbacks and when the control view is
     * created; the IDLE branch of updatePlayPauseState compares this field, not its parameter.
     */
    protected int mState;

    /**
     * The three URI fields remember what each icon view last showed, so updateImageContent starts
     * a new download only when a different URI arrives on a repeated metadata update.
     */
    protected Uri mHomeIconUri;
    protected Uri mAwayIconUri;
    protected Uri mProgramIconUri;

    private d mCastConsumerImpl;
    private ImageView mPausePlay;
    private Drawable mPauseDrawable;
    private Drawable mPlayDrawable;
    private Drawable mStopDrawable;
    private ProgressBar mLoading;
    private TextView mEmptyText;
    /**
     * Written only by resetStreamType; until media info is found it keeps the int default, which
     * getPauseStopButton treats like a buffered stream.
     */
    private int mStreamType;

    private View mTextContainer;
    private View mIconContainerMain;
    private View mProgramContainer;
    private View mAwayHomeIconContainer;

    /**
     * Stores the context only; mCastManager, the consumer and the drawables stay null with this
     * constructor, unlike the one-argument form.
     */
    public NLMediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onStop() {
        // mCastManager can be null here, either from the two-argument constructor or because j.r()
        // threw before the assignment.
        if (mCastManager != null) {
            mCastManager.b(mCastConsumerImpl);
        }
        super.onStop();
    }

    public NLMediaRouteControllerDialog(Context context) {
        // Passing a custom theme
        super(context, R.style.CastDialog);

        // If j.r() or J() throws one of the caught types, the remaining assignments are skipped
        // and the consumer and drawables stay null.
        try {
            mContext = context;
            mCastManager = j.r();
            mState = mCastManager.J();

            // Use a custom cast consumer to keep the controls in sync with the remote player.
            mCastConsumerImpl = new d() {
                @Override
                public void onRemoteMediaPlayerStatusUpdated() {
                    mState = mCastManager.J();
                    updatePlayPauseState(mState);
                }

                @Override
                public void onRemoteMediaPlayerMetadataUpdated() {
                    updateMetadata();
                }
            };
            // The consumer is kept in a field because the same instance must later be handed to
            // b() in onStop and onDetachedFromWindow.
            mCastManager.a(mCastConsumerImpl);

            // Loaded once so updatePlayPauseState and getPauseStopButton only swap references
            // instead of reloading resources.
            mPauseDrawable = context.getResources().getDrawable(R.drawable.ic_av_pause_sm_dark);
            mPlayDrawable = context.getResources().getDrawable(R.drawable.ic_av_play_sm_dark);
            mStopDrawable = context.getResources().getDrawable(R.drawable.ic_av_stop_sm_dark);

        } catch (com.google.sample.castcompanionlibrary.cast.b.a_2 e) {
            a_2.e(TAG, "Failed to update the content of dialog", e);
        } catch (IllegalStateException e) {
            a_2.e(TAG, "Failed to update the content of dialog", e);

        }
    }

    /**
     * Switches between the content state and the empty-text state. A resourceId of 0 falls back to
     * no_media_info, so updateMetadata's success call (false, 0) sets that text but keeps it
     * hidden. Only hiding touches the play/pause button; showing it again is left to
     * updatePlayPauseState.
     */
    private void resetControls(boolean isCastControlsHidden, int resourceId) {
        mIconContainerMain.setVisibility(isCastControlsHidden ? View.GONE : View.VISIBLE);
        mTextContainer.setVisibility(isCastControlsHidden ? View.GONE : View.VISIBLE);
        mEmptyText.setText(resourceId == 0 ? R.string.no_media_info : resourceId);
        mEmptyText.setVisibility(isCastControlsHidden ? View.VISIBLE : View.GONE);
        if (isCastControlsHidden) {
            mPausePlay.setVisibility(View.GONE);
        }
    }

    /**
     * Three outcomes: a connection exception of type d shows failed_no_connection_short and
     * returns early; any other exception leaves info null, which shows no_media_info; a non-null
     * info shows the controls and fills text and images.
     */
    final void updateMetadata() {
        MediaInfo info = null;
        try {
            info = resetStreamType();
        } catch (com.google.sample.castcompanionlibrary.cast.b.d e1) {
            resetControls(true, R.string.failed_no_connection_short);
            return;
        } catch (Exception e) {
            a_2.e(TAG, "Failed to get media information", e);
        }

        if (info == null) {
            resetControls(true, R.string.no_media_info);
        } else {
            resetControls(false, 0);
            updateTextContent(mTextContainer, info);
            updateImageContent(mProgramContainer, mAwayHomeIconContainer, info);
        }
    }

    /**
     * Title and subtitle come first from MediaMetadata, then are overridden by customData "name"
     * and "description" only when customData contains a "data" key. optString yields an empty
     * string for a missing key and isBlank rejects it, so metadata values survive. Example:
     * metadata title "A" with customData {"data":{},"name":"B"} gives title "B".
     */
    protected void updateTextContent(final View textContainer, final MediaInfo info) {
        if (info != null) {
            String title = "";
            String subTitle = "";
            if (null != info.getMetadata()) {
                MediaMetadata mm = info.getMetadata();
                title = mm.getString(MediaMetadata.KEY_TITLE);
                subTitle = mm.getString(MediaMetadata.KEY_SUBTITLE);
            }

            JSONObject customData = info.getCustomData();
            if (null != customData && customData.has("data")) {
                String titleStr = customData.optString("name");
                if (!isBlank(titleStr))
                    title = titleStr;
                String subtitleStr = customData.optString("description");
                if (!isBlank(subtitleStr))
                    subTitle = subtitleStr;
            }

            // When neither metadata nor customData supplied a subtitle, the casting_to_device
            // string is formatted with the value of h().
            if (isBlank(subTitle)) {
                subTitle = getContext()
                        .getResources()
                        .getString(R.string.casting_to_device,
                                mCastManager.h());
            }

            TextView tv = (TextView) textContainer.findViewById(R.id.titleView);
            // A blank title leaves the view's previous text in place rather than clearing it; the
            // subtitle view below behaves the same way.
            if (tv != null)
                if (!isBlank(title))
                    tv.setText(title);

            tv = (TextView) textContainer.findViewById(R.id.subTitleView);
            if (tv != null)
                if (!isBlank(subTitle))
                    tv.setText(subTitle);
        }
    }

    /**
     * True for null, empty or whitespace-only input; for example "  " trims to length 0.
     */
    public static boolean isBlank(final String str) {
        return str == null || str.trim().length() <= 0;
    }

    /**
     * Chooses between a two-logo layout and a single program icon. Both awayTeamLogo and
     * homeTeamLogo must be non-blank inside the customData "data" object, read here as a JSON
     * object; otherwise the program icon from CastUtil.getImageUrl is used and the logo container
     * is hidden.
     */
    protected void updateImageContent(final View programContainer, final View awayHomeIconContainer, MediaInfo info) {
        if (info != null && info.getMetadata() != null) {
            info.getMetadata();
            Uri iconUri = CastUtil.getImageUrl(info);
            JSONObject customData = info.getCustomData();
            String awayIconUrl = null;
            String homeIconUrl = null;

            if (customData != null) {
                JSONObject data = customData.optJSONObject("data");
                if (data != null) {
                    awayIconUrl = data.optString("awayTeamLogo");
                    homeIconUrl = data.optString("homeTeamLogo");
                }
            }

            if (!isBlank(awayIconUrl) && !isBlank(homeIconUrl)) {
                programContainer.setVisibility(View.GONE);
                awayHomeIconContainer.setVisibility(View.VISIBLE);
                ImageView iconView1 = (ImageView) awayHomeIconContainer.findViewById(R.id.iconView_away);
                ImageView iconView2 = (ImageView) awayHomeIconContainer.findViewById(R.id.iconView_home);
                // Here the whole logo container is clickable, while the single-icon branch
                // attaches the listener to the icon view; both go to onClick.
                awayHomeIconContainer.setOnClickListener(this);
                Uri iconUri1 = Uri.parse(awayIconUrl);
                Uri iconUri2 = Uri.parse(homeIconUrl);

                // Each logo reloads independently, so a change in only the home logo leaves the
                // away image untouched.
                if (mAwayIconUri == null || !mAwayIconUri.equals(iconUri1)) {
                    mAwayIconUri = iconUri1;
                    setIcon(iconView1, iconUri1);
                }
                if (mHomeIconUri == null || !mHomeIconUri.equals(iconUri2)) {
                    mHomeIconUri = iconUri2;
                    setIcon(iconView2, iconUri2);
                }
            } else {
                programContainer.setVisibility(View.VISIBLE);
                awayHomeIconContainer.setVisibility(View.GONE);
                ImageView iconView = (ImageView) programContainer.findViewById(R.id.iconView);
                if (iconView != null) {
                    iconView.setOnClickListener(this);
                    // A null iconUri keeps mProgramIconUri null, so every later call re-enters
                    // setIcon and re-applies only the placeholder.
                    if (mProgramIconUri == null || !mProgramIconUri.equals(iconUri)) {
                        mProgramIconUri = iconUri;
                        setIcon(iconView, iconUri);
                    }
                }
            }
        }
    }

    /**
     * Shows the placeholder synchronously, then, for a non-null uri, downloads and decodes the
     * image on a new thread via URL.openStream. Any failure falls back to the placeholder bitmap,
     * and the result is posted to the view unless mClosed is set. Each call starts its own thread,
     * so two calls for one view can finish in either order.
     */
    public void setIcon(final ImageView imageView, final Uri uri) {
        // First set the default image to avoid the unnecessary blank
        imageView.setImageBitmap(BitmapFactory.decodeResource(mContext
                .getResources(), R.drawable.video_placeholder_200x200));

        if (uri != null) {
            new Thread(new Runnable() {
                // Held as a field of the runnable so the posted inner runnable can read the value
                // assigned inside the try/catch.
                Bitmap bm = null;

                @Override
                public void run() {
                    try {
                        bm = BitmapFactory.decodeStream(new URL(uri.toString())
                                .openStream());
                    } catch (Exception e) {
                        a_2.e(TAG, "setIcon(): Failed to load the image with url: " + uri + ", using the default one", e);
                        bm = BitmapFactory.decodeResource(mContext
                                .getResources(), R.drawable.video_placeholder_200x200);
                    }
                    // Skips posting once the dialog has been detached, dropping downloads that
                    // finish after close.
                    if (!mClosed) {
                        imageView.post(new Runnable() {

                            @Override
                            public void run() {
                                imageView.setImageBitmap(bm);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /*
     * Gets the stream type from media information and updates the stream type
     * class variable.
     */
    private MediaInfo resetStreamType() throws b, com.google.sample.castcompanionlibrary.cast.b.d {
        // Only a non-null MediaInfo updates mStreamType; a null result keeps the previous stream
        // type.
        MediaInfo info = mCastManager.z();
        if (null == info) {
            return null;
        } else {
            mStreamType = info.getStreamType();
            return info;
        }
    }

    /*
     * Update the video play/pause button state. We will show a stop button
     * instead of pause, if the stream is of type live. For video on demand, we
     * keep showing the pause button.
     */
    final void updatePlayPauseState(int state) {
        // Refreshes mStreamType so the branches below see the current stream type; if either
        // exception is thrown the previous value is used.
        try {
            // just update the stream type
            resetStreamType();
        } catch (com.google.sample.castcompanionlibrary.cast.b.d e1) {
            e1.printStackTrace();
        } catch (b e1) {
            e1.printStackTrace();
        }

        // mPausePlay stays null until loadViews runs, so consumer callbacks that arrive earlier
        // skip all view updates.
        if (mPausePlay != null) {
            switch (state) {
                case MediaStatus.PLAYER_STATE_PLAYING:
                    mPausePlay.setImageDrawable(getPauseStopButton());
                    adjustControlsVisibility(true);
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    mPausePlay.setImageDrawable(mPlayDrawable);
                    adjustControlsVisibility(true);
                    break;
                // Hides both button and spinner first; then, if the stored state is IDLE and K()
                // equals IDLE_REASON_FINISHED, the empty state replaces the controls.
                case MediaStatus.PLAYER_STATE_IDLE:
                    mPausePlay.setVisibility(View.INVISIBLE);
                    setLoadingVisibility(false);
                    if (mState == MediaStatus.PLAYER_STATE_IDLE
                            && mCastManager.K() == MediaStatus.IDLE_REASON_FINISHED) {
                        resetControls(true, R.string.no_media_info);
                        break;
                    }
                    switch (mStreamType) {
                        case MediaInfo.STREAM_TYPE_BUFFERED:
                            mPausePlay.setVisibility(View.INVISIBLE);
                            setLoadingVisibility(false);
                            break;
                        // A live stream whose K() equals IDLE_REASON_CANCELED shows the play
                        // drawable so the user can restart it; other idle live streams hide the
                        // button.
                        case MediaInfo.STREAM_TYPE_LIVE:
                            // a stopped live stream can be started again
                            if (mCastManager.K() == MediaStatus.IDLE_REASON_CANCELED) {
                                mPausePlay.setImageDrawable(mPlayDrawable);
                                adjustControlsVisibility(true);
                                break;
                            }
                            mPausePlay.setVisibility(View.INVISIBLE);
                            setLoadingVisibility(false);
                            break;
                        default:
                            break;
                    }
                    break;
                // Buffering shows the spinner and hides the button through
                // adjustControlsVisibility(false).
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    adjustControlsVisibility(false);
                    break;
                case MediaStatus.PLAYER_STATE_UNKNOWN:
                default:
                    mPausePlay.setVisibility(View.INVISIBLE);
                    setLoadingVisibility(false);

            }
        }
    }

    /*
     * The stop button is only visible for live streams
     */
    private Drawable getPauseStopButton() {
        // Example: STREAM_TYPE_LIVE yields the stop drawable, while STREAM_TYPE_BUFFERED or any
        // other value, including the unset default, yields pause.
        Drawable drawable;

        switch (mStreamType) {
            case MediaInfo.STREAM_TYPE_LIVE:
                drawable = mStopDrawable;
                break;
            case MediaInfo.STREAM_TYPE_BUFFERED:
            default:
                drawable = mPauseDrawable;
        }
        return drawable;
    }

    private void setLoadingVisibility(boolean show) {
        mLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /*
     * Adjusts the visibilities of the play/pause and progress indicator based
     * on whether the media is loading (buffering) or not.
     */
    final void adjustControlsVisibility(boolean showPlayPause) {
        // The button uses INVISIBLE, which keeps its layout space, while setLoadingVisibility
        // hides the spinner with GONE.
        int visibility = showPlayPause ? View.VISIBLE : View.INVISIBLE;
        mPausePlay.setVisibility(visibility);
        setLoadingVisibility(!showPlayPause);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // mClosed is set after the consumer is handed to b(), so pending icon downloads discard
        // their results.
        if (mCastConsumerImpl != null) {
            mCastManager.b(mCastConsumerImpl);
        }
        mClosed = true;
    }

    @Override
    public View onCreateMediaControlView(Bundle savedInstanceState) {
        // Inflate the custom controls layout for the control frame.
        View controls = getLayoutInflater().inflate(R.layout.custom_media_route_controller_controls_dialog,
                (FrameLayout) findViewById(R.id.media_route_control_frame), false);
        // Views must be loaded first because updateMetadata, updatePlayPauseState and
        // setupCallbacks dereference the cached fields.
        loadViews(controls);
        mState = mCastManager.J();
        updateMetadata();
        updatePlayPauseState(mState);
        setupCallbacks();
        return controls;
    }

    private void setupCallbacks() {
        mPausePlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCastManager != null) {
                    try {
                        // The spinner is shown before I() runs; each caught failure restores the
                        // button, and on success the spinner stays until a status callback calls
                        // updatePlayPauseState.
                        adjustControlsVisibility(false);
                        mCastManager.I();
                    } catch (com.google.sample.castcompanionlibrary.cast.b.a_2 e) {
                        adjustControlsVisibility(true);
                        a_2.e(TAG, "Failed to toggle playback", e);
                    } catch (com.google.sample.castcompanionlibrary.cast.b.d e) {
                        adjustControlsVisibility(true);
                        a_2.e(TAG,
                                "Failed to toggle playback due to network issues",
                                e);
                    } catch (b e) {
                        adjustControlsVisibility(true);

                        a_2.e(TAG,
                                "Failed to toggle playback due to network issues",
                                e);
                    }
                }
            }
        });

        // The text container shares onClick with the icon views, so tapping the title behaves like
        // tapping the artwork.
        mTextContainer.setOnClickListener(this);
    }

    /**
     * Each id must exist in custom_media_route_controller_controls_dialog; a missing one leaves
     * its field null.
     */
    private void loadViews(View controls) {
        mIconContainerMain = controls.findViewById(R.id.iconContainer);
        mProgramContainer = controls.findViewById(R.id.iconContainer_icon);
        mAwayHomeIconContainer = controls.findViewById(R.id.iconContainer_away_home);
        mPausePlay = (ImageView) controls.findViewById(R.id.playPauseView);
        mTextContainer = controls.findViewById(R.id.textContainer);
        mLoading = (ProgressBar) controls.findViewById(R.id.loadingView);
        mEmptyText = (TextView) controls.findViewById(R.id.emptyView);
    }

    @Override
    public void onClick(View v) {
        // cancel runs first, so the dialog closes on every click even when the guard below returns
        // early.
        cancel();
        if (mCastManager == null || mCastManager.E() == null || mContext == null)
            return;
        // A context implementing CastControllerClickableListener decides whether navigation
        // happens; any other context always proceeds.
        if ((mContext instanceof CastControllerClickableListener)) {
            if (((CastControllerClickableListener) mContext).isCastControllerClickable()) {
                toTargrtActivty();
            }
        } else {
            toTargrtActivty();
        }
    }

    /**
     * Calls e(mContext); exceptions of type d or b are passed to a_2.e and not rethrown, after the
     * dialog has already been cancelled.
     */
    protected void toTargrtActivty() {
        if (mCastManager != null && mContext != null) {
            try {
                mCastManager.e(mContext);
            } catch (com.google.sample.castcompanionlibrary.cast.b.d e) {
                a_2.e(TAG, "Failed to start the target activity due to network issues", e);
            } catch (b e) {
                a_2.e(TAG, "Failed to start the target activity due to network issues", e);
            }
        }
    }


}
