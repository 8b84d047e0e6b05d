/*
 * Plays video on tablets and, around the shared player, manages a panel of big plays and an
 * optional schedule panel. In onAttach it resolves three host callbacks, each from the parent
 * fragment or else the activity. In onViewCreated it registers a locale-time broadcast receiver
 * and runs initComponent. initComponent sets up the BigPlayManager, may show the schedule panel
 * and, for some on-demand videos, starts a repeating PlayByPlayTask. That task feeds marks into
 * the BigPlayManager, whose seek events drive the shared mVideoController. Score, account and
 * locale changes redraw the schedule panel; local pause and resume are skipped while a cast
 * session is connected.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.assist.BigPlayManager;
import com.garlavo.android.nfl.library.bean.Mark;
import com.garlavo.android.nfl.library.bean.arguments.FullScreenArguments;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.pbp.PlayByPlay;
import com.garlavo.android.nfl.library.dao.parser.NFLConfigParser;
import com.garlavo.android.nfl.library.player.chromecast.NFLCastManager;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.ui.fragment.PlayerScheduleFragment.IPlayerScheduleOnItemClickListener;
import com.garlavo.android.nfl.library.ui.fragment.PlayerScheduleFragment.IPlayerScheduleTabsChangedListener;
import com.garlavo.android.nfl.library.ui.widget.NFLClosedCaptionSelector.IVideoClosedCaptionEventsListener;
import com.garlavo.android.nfl.library.util.BlockUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.library.util.ViewUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.nfl.R;

public class VideoPlayerFragment_Tablet extends VideoPlayerFragment implements
        IPlayerScheduleOnItemClickListener,
        IPlayerScheduleTabsChangedListener {

    /**
     * Fallback play-by-play refresh interval, 5 × 60 × 1000 = 300000 ms, used when the config has
     * no "refreshPlayByPlayArchive" value.
     */
    private static final long DEFAULT_REFRESH_FREQUENCY = 5 * 60 * 1000L; // 5 min

    /**
     * Assigned only in initComponent when the schedule branch applies, so every other use checks
     * it for null first.
     */
    PlayerScheduleFragment mFullscreenFragment;

    /**
     * Resolved in onAttach and cleared in onDetach; it stays null if neither the parent fragment
     * nor the activity implements the interface.
     */
    private IVideoPlayerTabletEventsListener mTabsEventsListener;

    private IPlayerScheduleOnItemClickListener mFullscreenListener;

    private IVideoClosedCaptionEventsListener mClosedCaptionEventsListener;

    private BigPlayManager mBigPlayManager;

    /**
     * Created only for non-live videos of videoType 66, and destroyed in onDestroyView.
     */
    private PlayByPlayTask mPbpTask;

    /**
     * Registered in onViewCreated for the locale-time settings key, so the schedule panel redraws
     * when that setting is broadcast.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mFullscreenFragment != null) {
                mFullscreenFragment.onNotifyDataSetChanged();
            }
        }
    };

    /**
     * Runs when the user picks a play: it seeks the player to that position and reports the same
     * position as a GAMEPOINT analytics action.
     */
    private BigPlayManager.IBigPlayEventsListener mBigPlayChangedListener = new BigPlayManager.IBigPlayEventsListener() {
        @Override
        public void onSeekTo(int position) {
            mVideoController.seekTo(position);
            AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.GAMEPOINT, String.valueOf(position));
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // For each of the three callbacks the parent fragment takes precedence, then the activity;
        // if neither implements the interface, the field keeps its previous value.
        if (getParentFragment() instanceof IPlayerScheduleOnItemClickListener) {
            mFullscreenListener = (IPlayerScheduleOnItemClickListener) getParentFragment();
        } else if (activity instanceof IPlayerScheduleOnItemClickListener) {
            mFullscreenListener = (IPlayerScheduleOnItemClickListener) activity;
        }
        if (getParentFragment() instanceof IVideoPlayerTabletEventsListener) {
            mTabsEventsListener = (IVideoPlayerTabletEventsListener) getParentFragment();
        } else if (activity instanceof IVideoPlayerTabletEventsListener) {
            mTabsEventsListener = (IVideoPlayerTabletEventsListener) activity;
        }
        if (getParentFragment() instanceof IVideoClosedCaptionEventsListener) {
            mClosedCaptionEventsListener = (IVideoClosedCaptionEventsListener) getParentFragment();
        } else if (activity instanceof IVideoClosedCaptionEventsListener) {
            mClosedCaptionEventsListener = (IVideoClosedCaptionEventsListener) activity;
        }
    }

    @Override
    public void onDetach() {
        // Clears the host references so the fragment no longer points at an activity or parent it
        // has left.
        mFullscreenListener = null;
        mTabsEventsListener = null;
        mClosedCaptionEventsListener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initComponent reads mVideoController, mArguments and getView(), so it runs only after
        // super.onViewCreated.
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.SETTINGS.LOCALE_TIME)));
        initComponent();
    }

    @Override
    public void onDestroyView() {
        // Stops the repeating feed refresh and releases the schedule panel while the view still
        // exists.
        if (mPbpTask != null) {
            mPbpTask.destroy();
        }
        if (mFullscreenFragment != null) {
            mFullscreenFragment.onDestory();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // While casting, playback runs on the remote device, so the local player is left alone;
        // onResume also skips resuming if it is already playing.
        if (!NFLCastManager.getInstance().isConnected() && mVideoController != null) {
            mVideoController.pauseMedia();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!NFLCastManager.getInstance().isConnected() && mVideoController != null && !mVideoController.isPlaying()) {
            mVideoController.resumeMedia();
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Seeking through big plays is allowed only for on-demand video; the duration comes from
        // the controller, which has it once the media is prepared.
        mBigPlayManager.setVideoEnabled(!mArguments.isLive);
        mBigPlayManager.setDuration(mVideoController.getDuration());
    }

    @Override
    public void onExitFullScreen() {
        if (mVideoController != null) {
            mVideoController.setFullScreen(false);
        }
    }

    @Override
    public void onFullScreenChanged(boolean isFullscreen) {
        super.onFullScreenChanged(isFullscreen);
        // The big plays strip shows only in fullscreen and only in big plays mode; leaving
        // fullscreen hides it again.
        if (mBigPlayManager != null) {
            if (isFullscreen) {
                if (mBigPlayManager.isBigPlaysMode()) {
                    mBigPlayManager.showBigPlays();
                }
            } else {
                if (mBigPlayManager.isBigPlaysMode()) {
                    mBigPlayManager.hideBigPlays();
                }
            }
        }
    }

    @Override
    public void onTabsCheckedChanged(int position) {
        mTabsEventsListener.onTabsChanged(position);
    }

    @Override
    public void onScheduleItemClick(int playerType, FullScreenArguments arguments) {
        mFullscreenListener.onScheduleItemClick(playerType, arguments);
    }

    @Override
    public void startVideo(Bundle args) {
        super.startVideo(args);
        // Sets the title again after the base class has started the new video, so the controller
        // shows the current optionName.
        mVideoController.editTexts().setTitleText(mArguments.optionName).commit();
    }

    @Override
    protected void onScoreChanged() {
        // Big plays are shown only while the display-scores setting is on, because they reveal
        // game events.
        mBigPlayManager.setBigPlayEnable(SettingsUtil.getDisplayScores(getActivity()));
        if (mFullscreenFragment != null) {
            mFullscreenFragment.onNotifyDataSetChanged();
        }
    }

    @Override
    protected void onAccountChanged() {
        super.onAccountChanged();
        if (mFullscreenFragment != null) {
            mFullscreenFragment.onNotifyDataSetChanged();
        }
    }

    private void initComponent() {

        boolean isBroadcast = false;

        // set Texts
        mVideoController.editTexts().setTitleText(mArguments.optionName).commit();

        // close caption selector listener
        mVideoController.setOnClosedCaptionEventsListener(mClosedCaptionEventsListener);

        // big play manager
        mBigPlayManager = new BigPlayManager(getActivity(), getImageTaskContext(), mVideoController);
        // Uses the same display-scores rule as onScoreChanged.
        mBigPlayManager.setBigPlayEnable(SettingsUtil.getDisplayScores(getActivity()));

        // Big play tabs appear only for a non-live video whose checkId ViewUtil reports as a
        // broadcast.
        if (!mArguments.isLive && ViewUtil.isBroadcast(mArguments.checkId)) {
            isBroadcast = true;
        }
        if (isBroadcast) {
            mBigPlayManager.showBigPlayTabs();
        } else {
            mBigPlayManager.hideBigPlayTabs();
        }
        mBigPlayManager.setOnBigPlayChangedListener(mBigPlayChangedListener);

        // play schedule
        if (mArguments.game == null || mArguments.game.isCurrentWeek()) {
            if (!mArguments.hideFullscreen && BlockUtil.isPlayerScheduleAvailable()) {

                Bundle args = getArguments().getBundle(Extras.key(K.FULLSCREEN.ARGUMENTS));
                // The schedule panel is found as a view in the layout and set up with this
                // fragment as both its item-click and tabs listener. Its events therefore come
                // back through onScheduleItemClick and onTabsCheckedChanged.
                mFullscreenFragment = (PlayerScheduleFragment) getView().findViewById(R.id.m_fullscreen_container);
                mFullscreenFragment.onCreate(args, this, this);
                mFullscreenFragment.setVisibility(View.VISIBLE);
            }
        } else {
            if (mFullscreenFragment != null) {
                mFullscreenFragment.setVisibility(View.GONE);
            }
        }

        // play by play
        if (mArguments.videoType == 66 && !mArguments.isLive) {
            // The interval comes from the "refreshPlayByPlayArchive" config value, or 300000 ms if
            // it is absent; refresh(frequency) then starts repeated loads.
            long frequency = NFLConfigParser.parseLong("refreshPlayByPlayArchive", DEFAULT_REFRESH_FREQUENCY);
            mPbpTask = new PlayByPlayTask(getTaskContext(), mArguments.season, mArguments.game);
            mPbpTask.refresh(frequency);
        }

    }

    public interface IVideoPlayerTabletEventsListener {
        public void onTabsChanged(int checkedId);
    }

    /**
     * Loads the play-by-play feed for one season and game and turns it into marks for the big play
     * panel; its callbacks use the enclosing fragment's mBigPlayManager.
     */
    private class PlayByPlayTask extends Task<Mark[]> {

        private final String mFeedUrl;

        public PlayByPlayTask(TaskContext context, String season, Game game) {
            super(context);
            // The feed URL comes from the "gamePbpLiveFeedUrl" config template, with season and
            // gameId filled in. It is built once, so every refresh uses the same address, and game
            // must be non-null here.
            mFeedUrl = ConfigManager.getValue("gamePbpLiveFeedUrl", null, new String[] { "season", season }, new String[] { "gameId",
                    game.getId() });
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            // Only the first load clears old marks; refreshes keep the current marks on screen
            // until new ones arrive.
            if (!isRefresh) {
                mBigPlayManager.setMarks(null);
            }
            return true;
        }

        @Override
        protected Mark[] doInBackground() {
            // Parses the feed into a PlayByPlay object and then converts it to an array of Mark.
            return Mark.convertMarks(CommonParser.parse(mFeedUrl, new PlayByPlay()));
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {

        }

        @Override
        protected boolean refreshable(Mark[] data, TaskError error) {
            // Returning true keeps the task refreshing whatever the last result or error.
            return true;
        }

        @Override
        protected void onPostExecute(Mark[] marks, boolean isRefresh) {
            // Replaces all marks with the latest result from each load.
            mBigPlayManager.setMarks(marks);
        }

    }
}
