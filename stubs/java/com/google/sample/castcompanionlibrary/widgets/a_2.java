// Stand-in for the cast companion library's mini controller (obfuscated name widgets.a_2): a bar
// with the title of the media on the receiver and a play/pause toggle, hidden while there is no
// media. The cast manager that it is added to keeps it up to date; the toggle plays or pauses
// through that manager, and a click on the bar opens the manager's target activity.
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.j;

public class a_2 extends RelativeLayout {
    private static final String TAG = "MiniController";

    /** The cast manager that hears this controller's clicks, or null. */
    protected j mCastManager;
    private final TextView mTitle;
    private final ImageView mPlayPause;

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPlayPause = new ImageView(context);
        mPlayPause.setId(generateViewId());
        final LayoutParams toggleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        toggleParams.addRule(ALIGN_PARENT_RIGHT);
        addView(mPlayPause, toggleParams);
        mTitle = new TextView(context);
        final LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(LEFT_OF, mPlayPause.getId());
        addView(mTitle, titleParams);
        setVisibility(GONE);
        mPlayPause.setOnClickListener(view -> {
            try {
                if (mCastManager != null) {
                    mCastManager.I();
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to toggle playback", e);
            }
        });
        setOnClickListener(view -> {
            try {
                if (mCastManager != null) {
                    mCastManager.e(getContext());
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to open the target activity", e);
            }
        });
    }

    /** Sets the cast manager that hears this controller's clicks. */
    public void a(j castManager) {
        mCastManager = castManager;
    }

    /** Shows the media and the player state, or hides the bar when there is no media. */
    public void a(MediaInfo mediaInfo, int playerState) {
        setVisibility(mediaInfo == null ? GONE : VISIBLE);
        final MediaMetadata metadata = mediaInfo == null ? null : mediaInfo.getMetadata();
        mTitle.setText(metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE));
        mPlayPause.setImageResource(playerState == MediaStatus.PLAYER_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
