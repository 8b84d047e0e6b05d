/*
 * Lays out the tablet red zone screen as a schedule on the left and a video player on the right,
 * both as child fragments. The schedule fragment reports play requests through onPlayRedzoneVideo.
 * The player reports permission results, which are passed back to the schedule or shown as a
 * no-access message. When the arguments name a week, playback starts right away. The fullscreen
 * flag from the arguments applies only to the first player created and is cleared afterwards.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.arguments.FullScreenArguments;
import com.garlavo.android.nfl.library.bean.arguments.RedzoneArguments;
import com.garlavo.android.nfl.library.bean.arguments.VideoArguments;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.common.application.extra.Extras;

public class RedzoneFragment_Tablet extends NFLBaseFragment implements RedzoneScheduleFragment.IRedzoneScheduleEventsListener_Tablet, VideoPlayerFragment.IVideoPermissionEventListener {
    private boolean mFullScreen;
    private View mVideoMsg;
    private VideoPlayerFragment_Tablet mVideoPlayerFragment_Tablet;
    private RedzoneArguments mArguments;
    private RedzoneScheduleFragment mRedzoneScheduleFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_redzone_tablet, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle args) {
        super.onViewCreated(v, args);

        mArguments = RedzoneArguments.newInstance(getArguments());
        mFullScreen = mArguments.fullscreen;
        initComponent(v);
    }

    @Override
    public boolean onBackPressed() {
        // The player gets the first chance to handle back; only if it declines does the base
        // fragment handle it.
        if (mVideoPlayerFragment_Tablet != null && mVideoPlayerFragment_Tablet.onBackPressed()) {
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public boolean onPlayRedzoneVideo(String season, RedZoneWeeks.RedZoneWeek redZoneWeek, boolean isLive) {
        // A non-live request while a player exists keeps the current player and only hides the
        // message. A live request, or any request with no player yet, builds a new player that
        // replaces the old one in video_container.
        if (!isLive && mVideoPlayerFragment_Tablet != null) {
            if (!isLive && mVideoPlayerFragment_Tablet != null) {
                mVideoMsg.setVisibility(View.GONE);
                return true;
            }else{
                return false;
            }
        } else {
            mVideoMsg.setVisibility(View.GONE);
            mVideoPlayerFragment_Tablet = new VideoPlayerFragment_Tablet();
            Bundle videoArgs = VideoArguments.createRedzoneArguments(season, redZoneWeek, mFullScreen, false);
            // Each player also gets a live fullscreen bundle under the FULLSCREEN.ARGUMENTS key.
            videoArgs.putBundle(Extras.key(K.FULLSCREEN.ARGUMENTS), FullScreenArguments.createLiveBundle());
            mVideoPlayerFragment_Tablet.setArguments(videoArgs);

            FragmentTransaction transaction2 = getChildFragmentManager().beginTransaction();
            transaction2.replace(R.id.video_container, mVideoPlayerFragment_Tablet);
            transaction2.commit();
            // Later players open with fullscreen false, whatever the arguments said.
            mFullScreen = false;
            return true;
        }
    }

    @Override
    public void onVideoPermissionAccess(boolean canAccess) {
        // mRedzoneScheduleFragment is set in initComponent, so this relies on onViewCreated having
        // run first.
        mRedzoneScheduleFragment.setVideoPermission(canAccess);
    }

    @Override
    public void onDenyToLive() {
        mVideoMsg.setVisibility(View.VISIBLE);
    }

    private void initComponent(View rootView) {
        mVideoMsg = rootView.findViewById(R.id.redzone_video_noaccess_msg);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The schedule fragment is kept in a field so permission callbacks can reach it.
        transaction.replace(R.id.left_fragment_container, mRedzoneScheduleFragment = new RedzoneScheduleFragment());
        transaction.commit();

        if (mArguments.redzoneWeek != null) {
            mVideoMsg.setVisibility(View.GONE);
            // Auto-play uses the default season from NFLSeasonManager with the week from the
            // arguments.
            String season = NFLSeasonManager.getInstance().getDefaultSeason().getSeason();
            RedZoneWeeks.RedZoneWeek redZoneWeek = mArguments.redzoneWeek;
            mVideoPlayerFragment_Tablet = new VideoPlayerFragment_Tablet();
            Bundle videoArgs = VideoArguments.createRedzoneArguments(season, redZoneWeek, mFullScreen, false);
            videoArgs.putBundle(Extras.key(K.FULLSCREEN.ARGUMENTS), FullScreenArguments.createLiveBundle());
            mVideoPlayerFragment_Tablet.setArguments(videoArgs);

            FragmentTransaction transaction2 = getChildFragmentManager().beginTransaction();
            transaction2.replace(R.id.video_container, mVideoPlayerFragment_Tablet);
            transaction2.commit();
            mFullScreen = false;
        }
    }
}
