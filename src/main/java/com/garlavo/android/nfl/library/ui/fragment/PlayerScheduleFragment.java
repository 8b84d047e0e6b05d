/*
 * Shows a weekly game schedule inside a full-screen player, as a custom RelativeLayout with extra
 * tabs for red zone, network and video modes. The host must call onCreate after inflation. It
 * registers a broadcast receiver, binds the child views, and fills the list from the games and
 * live red zone week held in CustomData. onDestory must be called later to unregister the
 * receiver. Later schedule broadcasts and settings changes rebind the same adapter, and taps on
 * games, tabs and shortcuts are forwarded to the two listeners given to onCreate, with
 * FullScreenArguments that describe the target page.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.arguments.FullScreenArguments;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameDetails;
import com.garlavo.android.nfl.library.bean.game.GameTeam;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.android.nfl.library.ui.widget.NlListView;
import com.garlavo.android.nfl.library.util.BlockUtil;
import com.garlavo.android.nfl.library.util.GamesHelper;
import com.garlavo.android.nfl.library.util.GamesUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

/**
 * The constructor sets nothing up, so the view is not usable until the host calls onCreate.
 */
public class PlayerScheduleFragment extends RelativeLayout {
    /**
     * Read in initComponent; getView and isUpcomingGame read its VIP flag, so it must be set
     * before any row is bound.
     */
    private BaseAccount mAccount;

    public PlayerScheduleFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Receives game, network and red zone page requests; cleared in onDestory.
     */
    IPlayerScheduleOnItemClickListener mFullScreenChangedListener;
    IPlayerScheduleTabsChangedListener mTabsChangedListener;
    /**
     * Built from the onCreate bundle; supplies the selected game, the tab ID, the season and the
     * week that each game click copies.
     */
    FullScreenArguments mArguments;
    private HorizontalAdapter mAdapter;
    private NlListView mListView;
    private TextView mWeekTxt;
    private NFLProgressView mLoadingView;
    /**
     * Cached user settings, read during setup, refreshed by onNotifyDataSetChanged and read by
     * getView on every bind.
     */
    private boolean mDisplayLocalTime;
    private boolean mDiaplayScore;
    private View mRedzoneTab;
    private RadioGroup mTabsGroup;
    /**
     * Live red zone week, taken from CustomData in onCreate and replaced only when a broadcast
     * carries red zone data.
     */
    RedZoneWeeks.RedZoneWeek mRedzoneWeek;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the red zone and network shortcuts, every child of the video tab
            // group and the exit control; the view ID decides the route.
            int id = v.getId();
            switch (id) {
                case R.id.schedule_redzone:
                    // Red zone gets fresh arguments built from the current live week, while the
                    // network page reuses the arguments this view was opened with.
                    FullScreenArguments fullScreenArguments = FullScreenArguments.newInstance(FullScreenArguments.createRedzoneBundle(mRedzoneWeek));
                    mFullScreenChangedListener.onScheduleItemClick(IPlayerScheduleOnItemClickListener.PAGE_REDZONE, fullScreenArguments);
                    break;
                case R.id.schedule_network:
                    mFullScreenChangedListener.onScheduleItemClick(IPlayerScheduleOnItemClickListener.PAGE_NETWORK, mArguments);
                    break;
                case R.id.nl_gamedetails_tab_broadcast:
                case R.id.nl_gamedetails_tab_coach:
                case R.id.nl_gamedetails_tab_condensed:
                    // Tab and exit events are dropped when no tabs listener was given.
                    if(mTabsChangedListener != null){
                        mTabsChangedListener.onTabsCheckedChanged(id);
                    }
                    break;
                case R.id.tabs_video_fullscreen:
                    if(mTabsChangedListener != null){
                        mTabsChangedListener.onExitFullScreen();
                    }
                    break;
            }
        }
    };

    /**
     * Order matters: mArguments must exist before initComponent reads checkRadioId, and
     * initComponent must bind the views and account before setCurrentWeeklyGames uses them.
     */
    public void onCreate(Bundle arguments, IPlayerScheduleOnItemClickListener fullScreenChangedListener, IPlayerScheduleTabsChangedListener tabsChangedListener) {
        mFullScreenChangedListener = fullScreenChangedListener;
        mTabsChangedListener = tabsChangedListener;

        // Registered before any data is loaded, so schedule updates sent later reach
        // setCurrentWeeklyGames.
        getContext().registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED)));
        mArguments = FullScreenArguments.newInstance(arguments);
        initComponent(this);
        CustomData customData = CustomData.getCurrentInstance();
        Games games = customData.getGames();
        mRedzoneWeek = customData.getRedZoneLive();
        // If CustomData has no games yet, the loading view shows the no-data message until a
        // broadcast brings games.
        setCurrentWeeklyGames(games, mRedzoneWeek);
    }

    /**
     * Must be paired with exactly one onCreate: the receiver is registered on the context, and
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    public void onDestory() {
        if (mBroadcastReceiver != null) {
            getContext().unregisterReceiver(mBroadcastReceiver);
        }
        mFullScreenChangedListener = null;
        mTabsChangedListener = null;
    }

    /**
     * Called when display settings change; it only re-reads the two settings and redraws the rows,
     * without reloading games.
     */
    public void onNotifyDataSetChanged() {
        mDisplayLocalTime = SettingsUtil.isLocaleTime(getContext());
        mDiaplayScore = SettingsUtil.getDisplayScores(getContext());
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * rootview is this layout, so the IDs are looked up among its own inflated children.
     */
    private void initComponent(View rootview) {
        mAccount = CustomData.getCurrentInstance().getAccount();
        mDiaplayScore = SettingsUtil.getDisplayScores(getContext());
        String country = mAccount.getCountry();
        mDisplayLocalTime = SettingsUtil.isLocaleTime(getContext());

        mListView = (NlListView) rootview.findViewById(R.id.schedule_games);
        mWeekTxt = (TextView) rootview.findViewById(R.id.week);
        mLoadingView = (NFLProgressView) rootview.findViewById(R.id.nfl_progress);
        mRedzoneTab = rootview.findViewById(R.id.schedule_redzone);
        mRedzoneTab.setOnClickListener(mClickListener);
        // The video tab group is wired only when the arguments carry a positive radio button ID;
        // otherwise mTabsGroup stays null and the tabs keep their layout defaults.
        if(mArguments.checkRadioId > 0){
            mTabsGroup = (RadioGroup)rootview.findViewById(R.id.nl_gamedetails_tabs_video);
            int childCount = mTabsGroup.getChildCount();
            for(int i = 0; i < childCount; ++i){
                mTabsGroup.getChildAt(i).setOnClickListener(mClickListener);
            }

            // The coach tab is shown when the supportCoach config value parses as true, with true
            // passed as the fallback.
            if (ParseUtil.parseBoolean(ConfigManager.getValue("supportCoach", true))) {
                setCoachFilmTab(mTabsGroup);
            }

            // Tabs stay visible when no game was passed in; with a game, they show only while its
            // state is 2, a state getView also treats as having a score.
            boolean hideTabs = false;
            Game game = mArguments.game;
            if(game != null) {
                hideTabs = game.getS() != 2;
            }
            // The tab from the arguments is checked before visibility is set, so it is selected
            // even when the group is hidden.
            mTabsGroup.check(mArguments.checkRadioId);
            mTabsGroup.setVisibility(hideTabs? View.GONE : View.VISIBLE);
        }

        // The network shortcut is shown and wired only for countries BlockUtil allows; otherwise
        // it keeps its layout visibility and has no click listener.
        if (BlockUtil.isNetworkAvailable(country)) {
            View networkView = rootview.findViewById(R.id.schedule_network);
            networkView.setVisibility(View.VISIBLE);
            networkView.setOnClickListener(mClickListener);
        }
    }

    /**
     * Shows the coach tab and every child, then styles the RadioButtons as a segmented strip: the
     * first gets the left background, the last gets the right, and each one between gets the
     * middle. With buttons A, B and C, B and C first get the middle background, then C is
     * overwritten with the right one and A gets the left. With a single button, or none, left
     * equals right and no edge backgrounds are set.
     */
    private void setCoachFilmTab(ViewGroup group) {
        group.findViewById(R.id.nl_gamedetails_tab_coach).setVisibility(View.VISIBLE);
        View left = null;
        View right = null;
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = group.getChildAt(i);
            child.setVisibility(View.VISIBLE);
            if (child instanceof RadioButton) {
                if (left == null) {
                    left = child;
                } else {
                    child.setBackgroundResource(R.drawable.nl_common_tab_middle_state);
                }
                right = child;
            }
        }
        if (left != right) {
            left.setBackgroundResource(R.drawable.nl_common_tab_left_state);
            right.setBackgroundResource(R.drawable.nl_common_tab_right_state);
        }
    }

    /**
     * Creates the adapter on the first non-null games, using the game ID from the arguments as the
     * selected game. Later calls only swap in new games, so a selection made by tapping survives
     * updates. Null games show the error message and leave any list already shown as it is.
     */
    final void setCurrentWeeklyGames(Games games, RedZoneWeeks.RedZoneWeek redzoneWeek) {
        if (games != null) {
            mLoadingView.hide();
            mWeekTxt.setText(NFLSeasonManager.getInstance().getDefaultWeek().getLabel());
            if (mAdapter == null) {
                String gameID = (mArguments.game != null ? mArguments.game.getId() : null);
                mAdapter = new HorizontalAdapter(games, gameID);
                mListView.setAdapter(mAdapter);
            }else{
                mAdapter.setGames(games);
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mLoadingView.showErrorMsg(ConfigManager.getValue("noDataMessage"));
        }

        // The red zone tab is changed only when the account's country and VIP status allow it and
        // a week is known; otherwise its visibility stays as before.
        if (BlockUtil.isRedzoneVisibile(mAccount.getCountry(), mAccount.isVIP()) && redzoneWeek != null) {
            mRedzoneTab.setVisibility(redzoneWeek.isAvailable() ? View.VISIBLE : View.GONE);
        }
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED))) {
                Bundle bundle = intent.getExtras();
                Games games = (Games) bundle.getSerializable(Extras.key(K.GAMES_SCHEDULE.KEY_GAMES));
                RedZoneWeeks rz = (RedZoneWeeks) bundle.getSerializable(Extras.key(K.GAMES_SCHEDULE.KEY_REDZONE));
                // A broadcast without red zone data keeps the current live week, while missing
                // games lead to the no-data message.
                if(rz != null){
                    mRedzoneWeek = rz.getLive();
                }
                setCurrentWeeklyGames(games, mRedzoneWeek);
            }
        }
    };

    /**
     * Binds one row per game, in the order GamesHelper sorts them, and turns a row tap into a
     * PAGE_GAMES request unless that game is already selected.
     */
    private class HorizontalAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
        /**
         * Null when no games were given, which makes getCount 0, so getItem is not reached for
         * rows.
         */
        private Game[] mGames;
        private final LayoutInflater mLayoutInflater;
        private final GamesHelper mGamesHelper;
        private final ColorStateList SCORECOLOR_NORMAL;
        private final ColorStateList SCORECOLOR_WINNER;
        /**
         * ID of the game currently shown in the player; compared case-insensitively on each tap
         * and updated before the listener is notified.
         */
        private String mGameID;

        public HorizontalAdapter(Games games, String gameID) {
            Resources resources = getResources();
            mGamesHelper = new GamesHelper(getContext());
            mLayoutInflater = LayoutInflater.from(getContext());
            SCORECOLOR_NORMAL = resources.getColorStateList(R.color.nl_game_list_text_state);
            SCORECOLOR_WINNER = resources.getColorStateList(R.color.nl_game_list_winner_text_state);
            mGameID = gameID;
            setGames(games);
        }

        /**
         * Clearing first means a null Games leaves an empty list instead of the old games.
         */
        public void setGames(Games games){
            mGames = null;
            if(games != null){
                mGames = mGamesHelper.sort(games.getGames());
            }
        }

        @Override
        public int getCount() {
            return mGames != null ? mGames.length : 0;
        }

        @Override
        public Game getItem(int position) {
            return mGames != null ? mGames[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled: the Holder is stored in the tag, listeners are attached once at
            // inflation, and the adapter itself handles clicks.
            Holder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.nl_comp_fullscreen_schedule_list, parent, false);
                holder = new Holder(convertView, position);
                convertView.setTag(holder);

                convertView.setOnClickListener(this);
                convertView.setOnLongClickListener(this);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Recycled rows keep the colors and red zone markers of their last game, so these are
            // cleared before every bind.
            holder.reset();

            Game game = getItem(position);
            if (game != null) {
                GameTeam awayGamteTeam = game.getAwayTeam();
                GameTeam homeGamteTeam = game.getHomeTeam();
                NFLTeamsManager.NFLTeam homeNflTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(awayGamteTeam.getId());
                NFLTeamsManager.NFLTeam awayNflTeam = NFLTeamsManager.getInstance().getNFLTeamByAbbr(homeGamteTeam.getId());
                int state = game.getS();
                boolean isUpcoming = isUpcomingGame(game);
                String awayScore;
                String homeScore;
                String state_text;
                // Scores are parsed leniently, so a missing or non-numeric value counts as 0; with
                // away "21" and home "17", awayWin is true and homeWin false, and equal scores set
                // neither.
                int awayScoreInt = formatScore(awayGamteTeam.getP());
                int homeScoreInt = formatScore(homeGamteTeam.getP());
                boolean homeWin = homeScoreInt > awayScoreInt;
                boolean awayWin = awayScoreInt > homeScoreInt;
                boolean isRedzone = !StringUtil.isAllBlankSpace(game.getRedzoneText());
                GameDetails.GameDetail details = game.getGameExtras();
                boolean isBlock = details != null ? details.isBlocked() : false;
                boolean isVip = mAccount.isVIP();
                // Scores are shown as numbers only in states 1 and 2; any other state keeps the
                // placeholder.
                boolean hasScore = state == 2 || state == 1;

                //reset scorecolor
                holder.awayTeamScore.setTextColor(SCORECOLOR_NORMAL);
                holder.homeTeamScore.setTextColor(SCORECOLOR_NORMAL);
                holder.status.setTextColor(SCORECOLOR_NORMAL);
                holder.redzone.setVisibility(View.GONE);
                // A blocked game on a non-VIP account gets the blackout overlay and a "-" status;
                // the overlay is clickable only while the game is upcoming.
                if (isBlock && !isVip) {
                    holder.blockout.setVisibility(View.VISIBLE);
                    holder.blockout.setClickable(isUpcoming);
                    state_text = "-";
                } else {
                    holder.blockout.setVisibility(View.GONE);
                    state_text = game.getPeriodText();
                    // For state 0 with non-blank period text, the text is replaced by the play
                    // time, in local time when that setting is on.
                    if (state == 0 && !StringUtil.isAllBlankSpace(state_text)) {
                        state_text = mDisplayLocalTime ? game.getLocalePeriodTextPlay()
                                : game.getPeriodTextPlay();
                    }
                }

                // With scores hidden, both score fields are empty; with scores shown, they default
                // to "-" until the state allows numbers.
                awayScore = mDiaplayScore ? "-" : "";
                homeScore = mDiaplayScore ? "-" : "";
                if (mDiaplayScore) {
                    if (hasScore) {
                        awayScore = String.valueOf(awayScoreInt);
                        homeScore = String.valueOf(homeScoreInt);
                    }
                    if (isRedzone) {//正在红区战或红区战结束，标注比分框为红色
                        holder.redzone.setVisibility(View.VISIBLE);
                        holder.redzoneBg.setVisibility(View.VISIBLE);
                    } else {
                        // Winner coloring is skipped for red zone games, and a tie colors neither
                        // side.
                        if (awayWin) {
                            holder.awayTeamScore.setTextColor(SCORECOLOR_WINNER);
                        } else if (homeWin) {
                            holder.homeTeamScore.setTextColor(SCORECOLOR_WINNER);
                        }
                    }
                }

                // Updated on each bind so onClick maps a recycled row to the game it now shows.
                holder.position = position;
                holder.awayTeamLogo.setImageResource(homeNflTeam.res_Logo);
                holder.awayTeamScore.setText(awayScore);
                holder.homeTeamLogo.setImageResource(awayNflTeam.res_Logo);
                holder.homeTeamScore.setText(homeScore);
                holder.status.setText(state_text);
                // Rows for upcoming games are disabled so they do not respond to taps.
                convertView.setEnabled(!isUpcoming);
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The tag set in getView gives the row's current position.
            Holder holder = (Holder)v.getTag();
            Game game = getItem(holder.position);
            String gameId = game.getId();
            // Tapping the game already selected does nothing, and a null mGameID never matches, so
            // the first tap always goes through. Season, week, current-week flag and tab ID are
            // carried over from the opening arguments.
            if(!gameId.equalsIgnoreCase(mGameID)){
                mGameID = gameId;
                if(mFullScreenChangedListener != null){
                    FullScreenArguments fullScreenArguments = FullScreenArguments.newInstance(mArguments.season, mArguments.week, game, mArguments.isCurWeek, mArguments.checkRadioId);
                    mFullScreenChangedListener.onScheduleItemClick(IPlayerScheduleOnItemClickListener.PAGE_GAMES, fullScreenArguments);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }

        /**
         * Upcoming means state 0, a start time not yet passed when compared with the current epoch
         * milliseconds, and not yet published for this account.
         */
        private boolean isUpcomingGame(Game game) {
            boolean isUpcoming = (game.getS() == 0);
            // 当游戏状态依然显示upcoming但已经过了游戏开始时间时，不再认为是upcoming状态
            if (isUpcoming) {
                isUpcoming = !(game.getTime() < System.currentTimeMillis());
            }

            // A game GamesUtil reports as published for this account's VIP flag is not upcoming,
            // even before its start time.
            if (isUpcoming) {
                if (GamesUtil.hasPublished(game, mAccount.isVIP())) {
                    isUpcoming = false;
                }
            }
            return isUpcoming;
        }
        /**
         * Integer.valueOf throws NumberFormatException for null, empty or non-numeric text, which
         * is mapped to 0, so "" and "abc" both score 0.
         */
        private int formatScore(String score) {
            try {
                return Integer.valueOf(score);
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * Caches the row's child views, found once at inflation.
         */
        private class Holder {
            public int position;
            public final ImageView awayTeamLogo;
            public final TextView awayTeamScore;
            public final ImageView homeTeamLogo;
            public final TextView homeTeamScore;
            public final TextView redzone;
            public final TextView status;
            public final View blockout;
            public final View redzoneBg;

            public Holder(View convertView, int position) {
                this.position = position;
                awayTeamLogo = (ImageView) convertView.findViewById(R.id.away_logo);
                awayTeamScore = (TextView) convertView.findViewById(R.id.away_score);
                homeTeamLogo = (ImageView) convertView.findViewById(R.id.home_logo);
                homeTeamScore = (TextView) convertView.findViewById(R.id.home_score);
                redzone = (TextView) convertView.findViewById(R.id.redzone);
                status = (TextView) convertView.findViewById(R.id.state);
                blockout = convertView.findViewById(R.id.blockout);
                redzoneBg = convertView.findViewById(R.id.redzone_bg);
            }

            /**
             * Restores the neutral look before a bind; getView also resets the status color and
             * hides the red zone label again.
             */
            public void reset(){
                awayTeamScore.setTextColor(SCORECOLOR_NORMAL);
                homeTeamScore.setTextColor(SCORECOLOR_NORMAL);
                redzoneBg.setVisibility(View.GONE);
                redzone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * PAGE_GAMES comes from row taps, PAGE_NETWORK and PAGE_REDZONE from the shortcut views.
     */
    public interface IPlayerScheduleOnItemClickListener{
        int PAGE_GAMES = 0;
        int PAGE_NETWORK = 1;
        int PAGE_REDZONE = 2;

        void onScheduleItemClick(int page, FullScreenArguments args);
    }
    public interface IPlayerScheduleTabsChangedListener{
        /**
         * Receives the ID of the clicked tab view, which is the broadcast, coach or condensed tab.
         */
        void onTabsCheckedChanged(int checkId);

        /**
         * Sent when the fullscreen control in the tab group is tapped.
         */
        void onExitFullScreen();
    }
}
