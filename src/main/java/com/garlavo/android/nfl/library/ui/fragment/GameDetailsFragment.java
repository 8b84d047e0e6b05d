/*
 * Runs one game's detail screen: a video player in the fragments container and a three-page status
 * pager (play-by-play, summary, stats), with a SlidingView between them. Checking a video tab
 * (broadcast, condensed, coach) goes through loadVideo, which either replaces the player with a
 * new one or asks the play-by-play fragment to pick a coach film. That fragment then calls back
 * through onPbpSeekTo and onPbpPlayCoach, and the player reports back through onVideoPrepared and
 * onVideoCompletion. These paths share mArguments, mPbpFragment, mVideoPlayerFragment and the
 * pending seek in mSeekWhenPrepared. mPbpFragment must be set before initComponent runs, because
 * checking the default tabs there already loads video through it.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.assist.GameTypeCheckedChangedListener;
import com.garlavo.android.nfl.library.assist.INFLOnCheckedChangeListener;
import com.garlavo.android.nfl.library.bean.arguments.FullScreenArguments;
import com.garlavo.android.nfl.library.bean.arguments.GameArguments;
import com.garlavo.android.nfl.library.bean.arguments.VideoArguments;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameType;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.ui.fragment.PlayerScheduleFragment.IPlayerScheduleOnItemClickListener;
import com.garlavo.android.nfl.library.ui.fragment.VideoPlayerFragment.IVideoPlayerEventsListener;
import com.garlavo.android.nfl.library.ui.fragment.VideoPlayerFragment_Tablet.IVideoPlayerTabletEventsListener;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.fragment.gamestatus.PlayByPlayFragment;
import com.garlavo.android.nfl.library.ui.fragment.gamestatus.PlayByPlayFragment.IPbpEventsListener;
import com.garlavo.android.nfl.library.ui.fragment.gamestatus.StatsFragment;
import com.garlavo.android.nfl.library.ui.fragment.gamestatus.StatusBaseFragment;
import com.garlavo.android.nfl.library.ui.fragment.gamestatus.SummaryFragment;
import com.garlavo.android.nfl.library.ui.widget.SlidingView;
import com.garlavo.android.nfl.library.ui.widget.SlidingView.SlidingViewChangedListener;
import com.garlavo.android.nfl.library.util.FragmentUtil;
import com.garlavo.android.nfl.library.util.GamesUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.nfl.library.util.ViewUtil;
import com.garlavo.common.application.extra.Extras;

/**
 * Also acts as the listener for the play-by-play fragment and both player variants, and forwards
 * schedule clicks to its parent fragment.
 */
public class GameDetailsFragment extends NFLBaseFragment implements IPlayerScheduleOnItemClickListener, IVideoPlayerEventsListener,
        IVideoPlayerTabletEventsListener, IPbpEventsListener {

    private SlidingView mSlidingView;
    ImageButton mArrowButton;
    ViewPager mStatusViewPager;
    View mScoreOff;
    RadioGroup mVideoTabsGroup;
    RadioGroup mContentTabsGroup;
    /**
     * Null until the first video or coach film is started; every use is null-checked except where
     * a video is being created.
     */
    VideoPlayerFragment mVideoPlayerFragment;
    /**
     * Shared with StatusPagerAdapter page 0, so the instance that shows in the pager is the one
     * the callbacks here talk to.
     */
    PlayByPlayFragment mPbpFragment;
    GameArguments mArguments;
    /**
     * Seek position applied once the player reports it is prepared; any value of 0 or less means
     * no pending seek.
     */
    int mSeekWhenPrepared;
    boolean mCoachFilm;
    /**
     * Holds whether the most recently selected video type was the coach film (selectedType 2).
     */
    private IPlayerScheduleOnItemClickListener mFullScreenChangedListener;
    /**
     * Starts from the arguments, is updated by onPlayerModeChanged, and is copied into each new
     * video's arguments.
     */
    private boolean mFullscreenMode = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment parent = getParentFragment();
        if (parent instanceof IPlayerScheduleOnItemClickListener) {
            mFullScreenChangedListener = (IPlayerScheduleOnItemClickListener) parent;
        }
    }

    @Override
    public void onDetach() {
        mFullScreenChangedListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_gamedetails, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All four actions go to the same receiver, which tells them apart by action string.
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.SCORES_RECEIVER.ACTION)));
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.FREEGAME.ACTION_NOTIFICATION)));
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED)));
        mSeekWhenPrepared = 0;
        mArguments = GameArguments.newInstance(getArguments());
        mFullscreenMode = mArguments.fullscreenMode;

        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<item id>", so this
        // finds a play-by-play page restored by the child FragmentManager. Reusing it matters
        // because the adapter skips getItem for a tagged page it already has, and a fresh instance
        // here would never be shown.
        Fragment existingPbp = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.nl_gamedetails_viewpager + ":0");
        mPbpFragment = existingPbp instanceof PlayByPlayFragment ? (PlayByPlayFragment) existingPbp : PlayByPlayFragment.newInstance(getArguments());
        // Live games start with play-by-play rows not clickable; loadVideo resets this on each
        // video tab change.
        mPbpFragment.setPlayByPlayClickable(!mArguments.isLive);

        initComponent(view);
    }

    @Override
    public boolean onBackPressed() {
        // The player gets the first chance to consume back, for example to leave fullscreen,
        // before the base fragment is asked.
        if (mVideoPlayerFragment != null && mVideoPlayerFragment.onBackPressed()) {
            return true;
        }

        if (super.onBackPressed())
            return true;

        return false;
    }

    @Override
    public void onPbpSeekTo(int position) {
        // Kept so onVideoPrepared can seek again if the player was not ready yet; a negative value
        // is clamped to 0 for the immediate seek and is ignored at prepare time.
        mSeekWhenPrepared = position;

        mSlidingView.hide();
        if (mVideoPlayerFragment != null) {
            mVideoPlayerFragment.seekTo(Math.max(mSeekWhenPrepared, 0));
        }
    }

    @Override
    public void onPbpPlayCoach(int index, boolean disableAutoPlay) {

        // The sliding panel is hidden only when auto-play is disabled.
        if (disableAutoPlay)
            mSlidingView.hide();

        // -1: no coach film available, -2: coach film is being loaded
        if (index == -1) {

            if (mVideoPlayerFragment != null) {
                mVideoPlayerFragment.releaseVideo(getString(R.string.VIDEO_COACH_UNAVAILABLE));
            }

        } else if (index == -2) {

            if (mVideoPlayerFragment != null) {
                mVideoPlayerFragment.releaseVideo("");
            }

        } else {

            // Any index of 0 or more builds coach-film arguments. AUTO_PLAY is the inverse of
            // disableAutoPlay, and the fullscreen bundle points at the coach tab so fullscreen
            // returns to it.
            final Game game = mArguments.game;
            final boolean isLive = mArguments.isLive;
            final boolean tablet = mArguments.tablet;
            final boolean isCurrentWeek = game.isCurrentWeek();
            String title = GamesUtil.formatGameOptional(game, GameType.COACH_FILM);

            Bundle args = VideoArguments.createGamesCoachFilmArguments(mArguments.season, game, isLive, title, index, mFullscreenMode);
            args.putBoolean(Extras.key(K.VIDEO.AUTO_PLAY), !disableAutoPlay);
            args.putBundle(Extras.key(K.FULLSCREEN.ARGUMENTS), FullScreenArguments.createBundle(mArguments.season, mArguments.week, game, isCurrentWeek, R.id.nl_gamedetails_tab_coach));

            // An existing player is reused through startVideo; only when none exists yet is a new
            // one created and placed in the container.
            if (mVideoPlayerFragment != null) {
                mVideoPlayerFragment.startVideo(args);
            } else {
                mVideoPlayerFragment = FragmentUtil.createVideoPlayer(tablet, args);
                mVideoPlayerFragment.setArguments(args);
                replaceFragment(R.id.fragments_container, mVideoPlayerFragment);
            }
        }
    }

    /**
     * ================
     * Implements of IVideoPlayerEventsListener
     * ================
     */
    @Override
    public void onVideoPrepared() {
        // Applies a seek that arrived before the player was ready, then clears it so a later
        // prepare (for example, the next video) does not jump again.
        if (mSeekWhenPrepared > 0) {
            if (mVideoPlayerFragment != null) {
                mVideoPlayerFragment.seekTo(mSeekWhenPrepared);
            }
        }
        mSeekWhenPrepared = 0;
    }

    @Override
    public void onVideoCompletion() {
        // When the coach tab is active, the end of one coach film asks the play-by-play fragment
        // for the next one, which arrives back through onPbpPlayCoach.
        if (mArguments.supportCoach && mVideoTabsGroup.getCheckedRadioButtonId() == R.id.nl_gamedetails_tab_coach) {
            mPbpFragment.showNextCoachFilm();
        }
    }

    @Override
    public void onVideoError() {
    }


    @Override
    public void onVideoUpdate(long position) {

    }

    @Override
    public void onPlayerModeChanged(boolean fullscreen) {
        // The new mode goes into the arguments of videos started later, and the sliding view
        // adapts its layout to it.
        mFullscreenMode = fullscreen;
        mSlidingView.setFullscreen(fullscreen);
    }

    @Override
    public void onVideoPermissionAccess(boolean hasAccess) {
        
    }

    @Override
    public void onTabsChanged(int tabsId) {
         // Checking a tab notifies mVideoTabsCheckedChangedListener, so this also loads the
         // matching video; checking the tab that is already checked does nothing.
         mVideoTabsGroup.check(tabsId);
    }

    /**
     * ======================
     * implementation of Player schedule callback
     * ======================
     */
    @Override
    public void onScheduleItemClick(int position, FullScreenArguments fullScreenArguments) {
        // Passes the click straight to the parent fragment captured in onAttach.
        if (mFullScreenChangedListener != null)
            mFullScreenChangedListener.onScheduleItemClick(position, fullScreenArguments);
    }

    public void setVideoTabsVisibile(boolean visibile) {
        // Hidden tabs use GONE, so they take no layout space.
        mVideoTabsGroup.setVisibility(visibile ? View.VISIBLE : View.GONE);
    }

    /**
     * private methods
     */
    private void initComponent(View view) {
        mSlidingView = (SlidingView) view.findViewById(R.id.nl_gamedetails_sliding_view);
        mSlidingView.setEventsListener(mSlidingChangedListener);
        // The sliding view moves between the top and bottom views, within the pixel range set
        // below; live games use a different maximum height.
        mSlidingView.initialize(view.findViewById(R.id.top), view.findViewById(R.id.bottom));
        Resources res = getResources();
        int max = mArguments.isLive ? R.dimen.nl_video_sliding_live_max_h : R.dimen.nl_video_sliding_max_h;
        mSlidingView.setScroll(res.getDimensionPixelSize(max), res.getDimensionPixelSize(R.dimen.nl_video_sliding_min_h));
        mArrowButton = (ImageButton) view.findViewById(R.id.nl_gamedetails_arrow);
        mArrowButton.setOnClickListener(new ViewClickListener());
        mStatusViewPager = (ViewPager) view.findViewById(R.id.nl_gamedetails_viewpager);
        // With three pages, a limit of 2 keeps every page alive from any position, so play-by-play
        // state survives switching to stats and back.
        mStatusViewPager.setOffscreenPageLimit(2);
        mStatusViewPager.setOnPageChangeListener(mViewPagerChangeListener);
        mStatusViewPager.setAdapter(new StatusPagerAdapter(getChildFragmentManager()));
        mScoreOff = view.findViewById(R.id.nl_gamedetails_score_off);
        // The score-off view is visible only when the score display setting is off; the receiver
        // repeats this when the setting changes.
        mScoreOff.setVisibility(SettingsUtil.getDisplayScores(getActivity()) ? View.GONE : View.VISIBLE);
        mVideoTabsGroup = (RadioGroup) view.findViewById(R.id.nl_gamedetails_tabs_video);
        mVideoTabsGroup.setVisibility(mArguments.isLive ? View.GONE : View.VISIBLE);
        // The listener is attached before check, so checking broadcast immediately goes through
        // loadVideo and starts the broadcast video; mPbpFragment must already exist by then.
        mVideoTabsGroup.setOnCheckedChangeListener(mVideoTabsCheckedChangedListener);
        mVideoTabsGroup.check(R.id.nl_gamedetails_tab_broadcast);
        mContentTabsGroup = (RadioGroup) view.findViewById(R.id.nl_gamedetails_tabs_content);
        mContentTabsGroup.setOnCheckedChangeListener(mPbpTabsCheckedChangeListener);
        // The pager already shows page 0, so the content listener does not move it and
        // onPageSelected never fires for it; the play-by-play view is therefore tracked here
        // directly.
        mContentTabsGroup.check(R.id.nl_gamedetails_tab_pbp);
        AdobeAnalyticsTrackerImpl.getInstance()
                .trackAction(TrackerActionType.BOTTOMDISPLAYBAR, "playbyplay");
        // Without coach support the coach tab stays in its layout default state and the condensed
        // tab keeps its original background.
        if (mArguments.supportCoach) {
            view.findViewById(R.id.nl_gamedetails_tab_coach).setVisibility(View.VISIBLE);
            view.findViewById(R.id.nl_gamedetails_tab_condensed)
                    .setBackgroundResource(R.drawable.nl_common_tab_middle_state);
        }
    }

    final void loadVideo(int checkedId, int checkedType, int seekPosition, boolean restoreCoachFilm) {
        // Rows are clickable only for non-live games on a non-condensed tab.
        mPbpFragment.setPlayByPlayClickable(!mArguments.isLive && !ViewUtil.isCondensed(checkedId));

        if (ViewUtil.isCoachFilm(checkedId)) {
            // Restore mode reshows the index the play-by-play fragment already holds instead of
            // working out a position.
            if (restoreCoachFilm) {
                int index = mPbpFragment.getCoachFilm();
                mPbpFragment.showCoachFilm(index);

            } else {
                long position;
                // The coach film starts from the broadcast position only when the previous type is
                // known and is broadcast. Otherwise it uses 0, then a pending seek over 0, then
                // the live player position, and finally the seek value itself. Example: from
                // broadcast with no pending seek and the player at 754000, showCoachFilm gets
                // 754000.
                if (checkedType < 0 || !ViewUtil.isBroadcast(checkedType)) {
                    position = 0;
                } else if (seekPosition > 0) {
                    position = seekPosition;
                } // video is playing
                else if (mVideoPlayerFragment != null) {
                    position = mVideoPlayerFragment.getCurrentPosition();
                } else
                    position = seekPosition;
                // The long position is truncated to int.
                mPbpFragment.showCoachFilm((int) position);
            }

        } else {
            playVideo(checkedId);
        }
    }

    /**
     * Always builds a new player for broadcast or condensed and replaces whatever is in the
     * container, including a coach-film player.
     */
    private void playVideo(int checkedId) {
        final boolean isBroadcast = ViewUtil.isBroadcast(checkedId);
        final String season = mArguments.season;
        final Game game = mArguments.game;
        final boolean isLive = mArguments.isLive;
        final boolean tablet = mArguments.tablet;
        final boolean isCurrentWeek = game.isCurrentWeek();
        String title = GamesUtil.formatGameOptional(game, isBroadcast ? GameType.BROADCAST : GameType.CONDENSED);

        Bundle args = VideoArguments.createGamesArguments(season, mArguments.week, game, isLive, title, checkedId, mFullscreenMode);
        // Landscape fullscreen is enabled only when NFLManager reports a phone.
        args.putBoolean(Extras.key(K.VIDEO.SUPPORT_LANDSCAPE_FULLSCREEN), NFLManager.getInstance().isPhone());
        // The fullscreen bundle carries the checked tab id, so fullscreen can reopen the same
        // video type.
        args.putBundle(Extras.key(K.FULLSCREEN.ARGUMENTS), FullScreenArguments.createBundle(season, mArguments.week, game, isCurrentWeek, checkedId));
        mVideoPlayerFragment = FragmentUtil.createVideoPlayer(tablet, args);
        replaceFragment(R.id.fragments_container, mVideoPlayerFragment);
    }

    /**
     * Maps each content tab to pager page 0, 1 or 2. It moves the pager only when it is on another
     * page, which stops the loop with onPageSelected, since that checks the tab back.
     */
    private INFLOnCheckedChangeListener mPbpTabsCheckedChangeListener = new INFLOnCheckedChangeListener() {
        @Override
        public void onGroupCheckedChanged(RadioGroup group, int checkedId) {
            final int current = mStatusViewPager.getCurrentItem();
            switch (checkedId) {
                case R.id.nl_gamedetails_tab_pbp:
                    if (current != 0)
                        mStatusViewPager.setCurrentItem(0, true);
                    break;

                case R.id.nl_gamedetails_tab_summary:
                    if (current != 1)
                        mStatusViewPager.setCurrentItem(1, true);
                    break;

                case R.id.nl_gamedetails_tab_stats:
                    if (current != 2)
                        mStatusViewPager.setCurrentItem(2, true);
                    break;

            }
        }
    };

    /**
     * Tracks the tab, records the coach state, moves the pending seek across the switch, then
     * loads the new video.
     */
    private GameTypeCheckedChangedListener mVideoTabsCheckedChangedListener = new GameTypeCheckedChangedListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId, int currentType, int selectedType) {
            switch (checkedId) {
                case R.id.nl_gamedetails_tab_broadcast:
                    AdobeAnalyticsTrackerImpl.getInstance()
                            .trackAction(TrackerActionType.VIDEOTYPE, "broadcast");
                    break;
                case R.id.nl_gamedetails_tab_condensed:
                    AdobeAnalyticsTrackerImpl.getInstance()
                            .trackAction(TrackerActionType.VIDEOTYPE, "condensed");
                    break;
                case R.id.nl_gamedetails_tab_coach:
                    AdobeAnalyticsTrackerImpl.getInstance()
                            .trackAction(TrackerActionType.VIDEOTYPE, "coachesfilm");
                    break;
            }

            // store current coach state.
            mCoachFilm = selectedType == 2;
            // The coach value is read before setCoachFilm updates the play-by-play fragment, so it
            // reflects the state before the switch.
            int coach = mPbpFragment.getCoachFilm();

            // update pbp coach film state.
            mPbpFragment.setCoachFilm(mCoachFilm);

            // The old pending seek is saved before being overwritten, because loadVideo uses it as
            // the seek position for a switch to the coach film.
            final int seek = mSeekWhenPrepared;
            // Going from the coach film back to broadcast carries the coach value forward, so the
            // broadcast seeks there once prepared; example: a coach value of 1200 makes
            // onVideoPrepared seek to 1200. Any other switch clears the pending seek.
            if (ViewUtil.isBroadcast(checkedId) && currentType >= 0 && ViewUtil.isCoachFilm(currentType)) {
                mSeekWhenPrepared = coach;
            } else {
                mSeekWhenPrepared = 0;
            }

            loadVideo(checkedId, currentType, seek, false);

        }
    };

    /**
     * Pages are created only when the child FragmentManager has no tagged fragment for them.
     * Summary and stats get new instances built from this fragment's arguments.
     */
    private class StatusPagerAdapter extends FragmentPagerAdapter {

        private static final int COUNT = 3;
        private static final int POSITION_FRAGMENT_PBP = 0;
        private static final int POSITION_FRAGMENT_SUMMARY = 1;
        private static final int POSITION_FRAGMENT_STATS = 2;

        public StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            StatusBaseFragment fragment = null;
            switch (position) {
                case POSITION_FRAGMENT_PBP:
                    // Reuses the instance from onViewCreated so that callbacks and the pager share
                    // one play-by-play fragment.
                    if (mPbpFragment == null) {
                        mPbpFragment = PlayByPlayFragment.newInstance(getArguments());
                    }
                    fragment = mPbpFragment;
                    break;

                case POSITION_FRAGMENT_SUMMARY:
                    fragment = SummaryFragment.newInstance(getArguments());
                    break;

                case POSITION_FRAGMENT_STATS:
                    fragment = StatsFragment.newInstance(getArguments());
                    break;
            }


            return fragment;
        }

        @Override
        public int getCount() {
            return COUNT;
        }

    }

    private OnPageChangeListener mViewPagerChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Keeps the content tabs in step with swipes and tracks the page shown. Checking the tab
        // runs mPbpTabsCheckedChangeListener, which finds the pager already on this page and does
        // nothing.
        @Override
        public void onPageSelected(int index) {
            switch (index) {
                case 0:
                    mContentTabsGroup.check(R.id.nl_gamedetails_tab_pbp);
                    AdobeAnalyticsTrackerImpl.getInstance()
                            .trackAction(TrackerActionType.BOTTOMDISPLAYBAR, "playbyplay");
                    break;

                case 1:
                    mContentTabsGroup.check(R.id.nl_gamedetails_tab_summary);
                    AdobeAnalyticsTrackerImpl.getInstance()
                            .trackAction(TrackerActionType.BOTTOMDISPLAYBAR, "scoringsummary");
                    break;

                case 2:
                    mContentTabsGroup.check(R.id.nl_gamedetails_tab_stats);
                    AdobeAnalyticsTrackerImpl.getInstance()
                            .trackAction(TrackerActionType.BOTTOMDISPLAYBAR, "stats");
                    break;
            }
        }

    };

    private SlidingViewChangedListener mSlidingChangedListener = new SlidingViewChangedListener() {
        @Override
        public void onToggleStart(boolean isOpening) {
            // Image level 1 marks the panel as opening and 0 as closing, so the arrow flips as the
            // toggle starts.
            ViewUtil.setImageLevel(mArrowButton, isOpening ? 1 : 0);
        }
    };

    private class ViewClickListener implements OnClickListener {
        // odd clicks report the stats as shown, even clicks as closed
        private int clickCount = 1;
        /**
         * Holds only the label for the latest click; it is reassigned on every click.
         */
        private String value;

        @Override
        public void onClick(View v) {
            GameDetailsFragment.this.mSlidingView.toggle();

            if (clickCount % 2 == 0) {
                value = "stats_closed";
            } else {
                value = "stats_shown";
            }
            AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.EXPANDEDSTATS, value);
            clickCount++;
        }
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Actions are compared case-insensitively against the same keys used when registering.
            if (action.equalsIgnoreCase(Extras.key(K.SCORES_RECEIVER.ACTION))) {

                final boolean scoreOn = SettingsUtil.getDisplayScores(getActivity());
                mScoreOff.setVisibility(scoreOn ? View.GONE : View.VISIBLE);

            } else if (action.equalsIgnoreCase(Extras.key(K.ACCOUNT_RECEIVER.ACTION))) {

                // On an account change any fullscreen player is dropped out of fullscreen before
                // play-by-play refreshes for the new account.
                if (mVideoPlayerFragment != null) {
                    mVideoPlayerFragment.exitFullscreen();
                }
                mPbpFragment.onAccountChanged();

            } else if (action.equalsIgnoreCase(Extras.key(K.FREEGAME.ACTION_NOTIFICATION))) {

               mPbpFragment.onAccountChanged();

            } else if (action.equalsIgnoreCase(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED))) {
                // The updated schedule is read from the intent extras; nothing is done when it
                // carries no games.
                Bundle args = intent.getExtras();
                Object object = args.get(Extras.key(K.GAMES_SCHEDULE.KEY_GAMES));
                if (object != null) {
                    Games games = (Games) object;

                    for (Game game : games.getGames()) {

                        // Game ids are matched case-insensitively, and the loop stops at the first
                        // match.
                        if (game.getId().equalsIgnoreCase(mArguments.game.getId())) {
                            // game moved from state 1 to state 2: show the video tabs
                            if (mArguments.game.getS() == 1 && game.getS() == 2) {
                                setVideoTabsVisibile(true);
                                // The arguments are rebuilt around the updated game, so its new
                                // state is what later video arguments use.
                                mArguments = GameArguments.newInstance(mArguments, game);
                            }

                            break;
                        }
                    }
                }

            }
        }
    };

}
