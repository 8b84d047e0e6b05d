/*
 * Shows an NFL game schedule as a swipeable pager with one list page per week, and reports the
 * game the user picks to the parent fragment. When a page is created it gets a GamesHolder and a
 * GamesTask, both stored under the page position, and the loaded games are sorted and handed to
 * the page through setGames. One GamesContext object holds the display flags that every page
 * reads, such as account status, locale time, score display and the selected game. Broadcasts and
 * the account's state update that context and redraw the pages. setGames also selects a game on
 * its own when a free game is pending or auto play is on.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.assist.AbstractGamesTask;
import com.garlavo.android.nfl.library.assist.GamesContext;
import com.garlavo.android.nfl.library.assist.GamesHolder;
import com.garlavo.android.nfl.library.bean.arguments.FreeGameArguments;
import com.garlavo.android.nfl.library.bean.arguments.GameArguments;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameTeam;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.ui.adapter.GamesAdapter;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.GamesNavigation;
import com.garlavo.android.nfl.library.util.GamesHelper;
import com.garlavo.android.nfl.library.util.GamesUtil;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.android.nfl.library.util.PlayoffUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class GamesScheduleFragment extends NFLBaseFragment {
    // ============================================================================================
    // STATIC METHODS
    // ============================================================================================

    public static GamesScheduleFragment newInstance(Bundle args, boolean selected, boolean autoPlay) {

        // A null bundle is replaced so the two flags below can always be stored; any
        // caller-supplied extras in a non-null bundle are kept alongside them.
        if (args == null) {
            args = new Bundle();
        }

        args.putBoolean(Extras.key(K.GAMES.SELECTED), selected);
        args.putBoolean(Extras.key(K.GAMES.AUTO_PLAY), autoPlay);

        GamesScheduleFragment fragment = new GamesScheduleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // ============================================================================================
    // STATIC CLASSES
    // ============================================================================================

    public static interface GamesScheduleEventsListener {

        public void onGameSelected(String season, String week, Game game, boolean isUpcoming);
    }

    // ============================================================================================
    // INSTANCE FIELDS
    // ============================================================================================

    /* package */ BaseAccount mAccount;

    /* package */ GamesContext mGamesContext;

    /* package */ GamesPagerAdapter mGamesPagerAdapter;

    /* package */ GamesNavigation mGamesNavigation;

    /* package */ ViewPager mGamesPager;

    /* package */ NFLSeasonManager mSeasonManager;

    /* package */ int mCurrWeekIndex;

    /**
     * Loading tasks keyed by pager position as a long, the same key GamesPagerAdapter uses for its
     * holders, so destroyItem can stop the task of the page it removes.
     */
    private HashMap<Long, GamesTask> mTaskRoster;

    /* package */ boolean mAutoPlay;

    /* package */ String mFreeGameID;

    /* package */ int mFreeGameWeek;

    /**
     * Set from the parent fragment in onAttach and cleared in onDetach; onGameSelected calls it
     * without a null check, so a selection must only happen while attached.
     */
    private GamesScheduleEventsListener mEventsListener;

    // ============================================================================================
    // @OVERRIDE : Base
    // ============================================================================================

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement GamesScheduleEventsListener, otherwise this cast
        // throws ClassCastException when the fragment is attached.
        mEventsListener = (GamesScheduleEventsListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    // ============================================================================================
    // @OVERRIDE : Fragment
    // ============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_page_games, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All six actions go to the same receiver, which tells them apart by the intent action in
        // onReceive.
        registerReceiver(mBroadcastReceiver, new IntentFilter(
                Extras.key(K.SETTINGS.LOCALE_TIME)));
        registerReceiver(mBroadcastReceiver, new IntentFilter(
                Extras.key(K.SCORES_RECEIVER.ACTION)));
        registerReceiver(mBroadcastReceiver, new IntentFilter(
                Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        registerReceiver(mBroadcastReceiver, new IntentFilter(
                Extras.key(K.FAVORITE_TEAMS_RECEIVER.ACTION)));
        registerReceiver(mBroadcastReceiver, new IntentFilter(
                Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_VIEW)));
        registerReceiver(mBroadcastReceiver, new IntentFilter(
                Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED)));

        // The context, task roster and season manager must exist before initComponent sets the
        // pager adapter, because every page built by instantiateItem reads mGamesContext and
        // mSeasonManager and writes mTaskRoster.
        mGamesContext = new GamesContext();
        mTaskRoster = new HashMap<Long, GamesTask>();
        mSeasonManager = NFLSeasonManager.getInstance();

        // Starts on the manager's default week; initComponent passes this index to both the
        // navigation bar and the pager.
        mCurrWeekIndex = mSeasonManager.getDefaultWeekIndex();

        initComponent(view);

        // Runs after initComponent because setFreeGame moves the pager and refreshes the adapter,
        // both of which must already exist.
        FreeGameArguments freeGame = FreeGameArguments.newInstance(getArguments());
        if (freeGame != null) {
            setFreeGame(freeGame.season, freeGame.week, freeGame.gameId, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayoffUtil.promptPlayoff(getActivity());
    }

    // ============================================================================================
    // INITIALIZATION
    // ============================================================================================

    private void initComponent(View view) {
        Bundle args = getArguments();
        // Without arguments, both auto play and selectable default to false.
        mAutoPlay = args != null ? args.getBoolean(Extras.key(K.GAMES.AUTO_PLAY)) : false;
        boolean selectable = args != null ? args.getBoolean(Extras.key(K.GAMES.SELECTED)) : false;

        mAccount = CustomData.getCurrentInstance().getAccount();

        mGamesContext.selectable = selectable;
        // These account and settings values are cached in the shared context; the receiver later
        // compares fresh account values against them to decide whether a redraw is needed.
        mGamesContext.isWatchingFreeGame = mAccount.isWatchingFreeGame();
        mGamesContext.isVip = mAccount.isVIP();
        mGamesContext.isGbBlackout = mAccount.isGbBlackout();
        mGamesContext.localeTime = SettingsUtil.isLocaleTime(getActivity());
        mGamesContext.showScores = SettingsUtil.getDisplayScores(getActivity());
        mGamesContext.layoutInflater = getInflater();

        Resources res = getResources();
        mGamesContext.redzoneFormat = res.getString(R.string.REDZONE_GAME);
        mGamesContext.colorStateList_Normal = res.getColorStateList(R.color.nl_game_list_text_state);
        mGamesContext.colorStateList_Winner = res.getColorStateList(R.color.nl_game_list_winner_text_state);
        mGamesContext.periodTexts = NFLUtils.getPeriodTexts(getActivity());

        mGamesNavigation = (GamesNavigation) view.findViewById(R.id.games_navigation);
        mGamesNavigation.setOnGamesNavigationListener(mGameNavigationListener);
        mGamesNavigation.setSeasons(mSeasonManager.getSeasons(), mCurrWeekIndex);

        ArrayList<Week> weeks = mSeasonManager.getWeeks();

        mGamesPager = (ViewPager) view.findViewById(R.id.games_pager);
        mGamesPager.setOnPageChangeListener(mPageChangeListener);
        // The adapter is kept in a field because selection, broadcasts and tasks all redraw or
        // look up pages through it.
        mGamesPager.setAdapter(mGamesPagerAdapter = new GamesPagerAdapter(weeks));
        mGamesPager.setCurrentItem(mCurrWeekIndex);
    }

    // ============================================================================================
    // OBJECT-METHODS
    // ============================================================================================

    public void onGameSelected(String season, int weekIndex, Game game) {
        // Stored in the shared context and then shown by the refresh below, so every loaded page
        // redraws with this game as the selected one.
        mGamesContext.game = game;

        // status 0: game not started yet
        boolean isUpcoming = (game.getS() == 0);
        // An unstarted game whose start time has already passed is not upcoming. For example, a
        // game with status 0 that started an hour ago gives isUpcoming false.
        if (isUpcoming && game.getTime() < System.currentTimeMillis()) {
            isUpcoming = false;
        }

        if (isUpcoming) {
            // A game that is still in the future counts as upcoming only while GamesUtil reports
            // it as unpublished for the account's VIP status.
            isUpcoming = !GamesUtil.hasPublished(game, mAccount.isVIP());
        }

        adobeTrackClickGame(game);

        mGamesPagerAdapter.refresh();

        // The week given to the listener and stored in CustomData is the one at mCurrWeekIndex,
        // the page currently shown.
        final Week week = mSeasonManager.getWeek(mCurrWeekIndex);
        final CustomData data = CustomData.getCurrentInstance();
        data.setWeek(week);

        mEventsListener.onGameSelected(season, week.getValue(), game, isUpcoming);
    }

    // ============================================================================================
    // ACCESSING
    // ============================================================================================

    public void refreshImmediately() {
        mGamesPagerAdapter.refresh();
    }

    // ============================================================================================
    // INTERFACE
    // ============================================================================================

    private GamesNavigation.OnGameNavigationListener mGameNavigationListener = new GamesNavigation.OnGameNavigationListener() {

        @Override
        public void onWeekChanged(int week) {
            // A jump picked from the navigation is applied without animation; the arrow handlers
            // below move one page with animation.
            mGamesPager.setCurrentItem(week, false);
        }

        @Override
        public void onMovedToRight() {
            // No bounds check is done here; onPageSelected disables the arrows at the first and
            // last week.
            mGamesPager.setCurrentItem(mGamesPager.getCurrentItem() + 1, true);
        }

        @Override
        public void onMovedToLeft() {
            mGamesPager.setCurrentItem(mGamesPager.getCurrentItem() - 1, true);
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Nothing
        }

        @Override
        public void onPageSelected(int position) {
            // The old index is compared before it is overwritten, so the direction is tracked;
            // re-selecting the same position tracks nothing.
            if (mCurrWeekIndex < position) {
                AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.CHANGEWEEKS,
                        "forward");
            } else if (mCurrWeekIndex > position) {
                AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.CHANGEWEEKS,
                        "backward");
            }

            // Every loaded page list, not only the new one, is scrolled back to its first row.
            mGamesPagerAdapter.notifyContentScrollToTop();
            mCurrWeekIndex = position;

            Week week = mSeasonManager.getWeek(mCurrWeekIndex);

            mGamesNavigation.setLeftButtonEnabled(mCurrWeekIndex > 0);
            // The right arrow is off on the last index. For example, with 21 weeks the index 20
            // disables it and 19 enables it.
            mGamesNavigation.setRightButtonEnabled(mCurrWeekIndex >= mSeasonManager.getWeeksCount() - 1 ? false : true);
            mGamesNavigation.setWeek(week.getLabel(), week.getDateRange(), mCurrWeekIndex);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Nothing
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A manual pick clears auto play, so a later page load in setGames will not select
            // another game over it.
            mAutoPlay = false;

            GamesAdapter adapter = (GamesAdapter) parent.getAdapter();
            Game game = adapter.getItem(position);
            String season = adapter.getSeason();

            onGameSelected(season, mCurrWeekIndex, game);
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A changed locale-time setting only needs a redraw, because the pages read localeTime
            // from the shared context.
            if (action.equals(Extras.key(K.SETTINGS.LOCALE_TIME))) {
                mGamesContext.localeTime = SettingsUtil.isLocaleTime(getActivity());
                mGamesPagerAdapter.refresh();

            } else if (action.equals(Extras.key(K.SCORES_RECEIVER.ACTION))) {

                if (!isDestroyed()) {
                    mGamesContext.showScores = SettingsUtil
                            .getDisplayScores(getActivity());
                    mGamesPagerAdapter.refresh();
                }

            } else if (action.equalsIgnoreCase(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED))) {
                // Only the page at the default week index is updated, and only if it is loaded and
                // was marked as the current week when it was created.
                int weekIndex = mSeasonManager.getDefaultWeekIndex();
                GamesHolder holder = mGamesPagerAdapter.getScreenHolder(weekIndex);
                // getExtras() is dereferenced directly, so this action is expected to carry
                // extras.
                Games games = (Games) intent.getExtras().get(Extras.key(K.GAMES_SCHEDULE.KEY_GAMES));

                if (holder != null && holder.isCurWeek) {
                    if (games != null) {
                        setGames(weekIndex, weekIndex, games);
                    } else if (intent.getBooleanExtra(Extras.key(K.GAMES_SCHEDULE.KEY_NO_GAMES), false)){
                        String msg = ConfigManager.getValue("noDataMessage");
                        if (msg == null) {
                            msg = getResources().getString(R.string.APP_OFF_LINE_ERROR);
                        }
                        holder.setError(msg);
                    }
                }

            } else if (action.equals(Extras.key(K.ACCOUNT_RECEIVER.ACTION))) {
                if (!isDestroyed()) {
                    boolean isWatchingFreeGame = mAccount.isWatchingFreeGame();
                    boolean isVip = mAccount.isVIP();
                    boolean isGbBlackOut = mAccount.isGbBlackout();

                    // All three flags are compared so that one redraw covers any number of
                    // changes, and none happens when the account status is unchanged.
                    boolean isStatusChanged = false;
                    if (mGamesContext.isWatchingFreeGame != isWatchingFreeGame) {
                        mGamesContext.isWatchingFreeGame = isWatchingFreeGame;
                        isStatusChanged = true;
                    }

                    if (mGamesContext.isGbBlackout != isGbBlackOut) {
                        mGamesContext.isGbBlackout = isGbBlackOut;
                        isStatusChanged = true;
                    }

                    if (mGamesContext.isVip != isVip) {
                        mGamesContext.isVip = isVip;
                        isStatusChanged = true;
                    }

                    if (isStatusChanged) {
                        mGamesPagerAdapter.refresh();
                    }
                }

            } else if (action.equals(Extras.key(K.FAVORITE_TEAMS_RECEIVER.ACTION))) {
                if (!isDestroyed()) {
                    if (mGamesPagerAdapter != null) {
                        // Unlike refresh, this re-sorts each loaded page's games before redrawing.
                        mGamesPagerAdapter.notifyGamesChanged();
                    }
                }

            } else if (action.equals(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_VIEW))) {
                FreeGameArguments freeGame = FreeGameArguments.newInstance(intent.getExtras());
                if (freeGame != null) {
                    setFreeGame(freeGame.season, freeGame.week, freeGame.gameId, true);
                }
            }
        }
    };

    // ============================================================================================
    // ANALYTICS
    // ============================================================================================
    private void adobeTrackClickGame(Game game) {
        GameTeam homeTeam = game.getHomeTeam();
        GameTeam visitingTeam = game.getAwayTeam();
        // Builds an away@home label from upper-cased team abbreviations in the US locale. If the
        // away team id is empty, the label starts with "@"; if both ids are empty, it is empty.
        StringBuffer sb = new StringBuffer(16);

        if (visitingTeam != null) {
            String id = visitingTeam.getId();
            if (!TextUtils.isEmpty(id)) {
                // The team id is looked up through getNFLTeamByAbbr, and the returned team's
                // abbreviation is what gets appended.
                sb.append(NFLTeamsManager.getInstance().getNFLTeamByAbbr(id).getAbbr().toUpperCase(Locale.US));
            }

        }
        if (homeTeam != null) {
            String id = homeTeam.getId();
            if (!TextUtils.isEmpty(id)) {
                sb.append("@").append(NFLTeamsManager.getInstance().getNFLTeamByAbbr(id).getAbbr().toUpperCase(Locale.US));
            }
        }

        AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.WATCHGAME, sb.toString());
    }

    // ============================================================================================
    // CLASSES
    // ============================================================================================

    public class GamesPagerAdapter extends PagerAdapter {

        private final ArrayList<Week> mNFLWeeks;

        private final LayoutInflater mInflater;

        /**
         * Holders for pages that currently exist, keyed by position; pages the ViewPager has
         * destroyed are removed, so lookups for them return null.
         */
        private HashMap<Long, GamesHolder> mGameHolders;

        public GamesPagerAdapter(ArrayList<Week> items) {
            mNFLWeeks = items;
            mInflater = LayoutInflater.from(getActivity());
            // The initial capacity is the week count, which mNFLWeeks must already hold when
            // getCount is called here.
            mGameHolders = new HashMap<Long, GamesHolder>(getCount());
        }

        public void notifyContentScrollToTop() {
            for (GamesHolder holder : mGameHolders.values()) {
                holder.list.setSelection(0);
            }
        }

        public void notifyGamesChanged() {
            GamesHelper helper = new GamesHelper(getActivity());

            for (GamesHolder holder : mGameHolders.values()) {
                String season = holder.adapter.getSeason();
                int week = holder.adapter.getWeek();
                // Reads each page's current games back from its adapter, sorts them with a new
                // GamesHelper, and sets them again with the same season and week.
                Game[] games = holder.adapter.getGames();
                games = helper.sort(games);
                holder.adapter.setGames(season, week, games);
                holder.adapter.notifyDataSetChanged();
            }
        }

        /**
         * Only redraws the existing rows; no data is reloaded and no lists are sorted.
         */
        public void refresh() {
            for (GamesHolder holder : mGameHolders.values()) {
                holder.adapter.notifyDataSetChanged();
            }
        }

        public GamesHolder getScreenHolder(long weekId) {
            return mGameHolders.get(weekId);
        }

        @Override
        public int getCount() {
            return mNFLWeeks != null ? mNFLWeeks.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches instantiateItem, which returns the inflated view itself as the page key
            // object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The position, widened to long, is the key for both mGameHolders and mTaskRoster.
            final long weekId = position;

            Season season = mSeasonManager.computeSeason(position);
            Week week = mSeasonManager.getWeek(position);

            boolean seasonRetVal = season.isDefaultSeanson();
            boolean weekRetVal = week.isDefaultWeek();
            // A page is the current week only when both its computed season and its week are the
            // defaults; the NOTIFY_DATA_SET_CHANGED branch relies on this flag.
            boolean isCurWeek = seasonRetVal && weekRetVal;

            View view = mInflater.inflate(R.layout.nl_comp_gameschedule_list, container, false);
            container.addView(view, 0);

            // The holder is registered before the task starts, so when the task reports back
            // through getScreenHolder it can find this page.
            mGameHolders.put(
                    weekId,
                    new GamesHolder(mGamesContext, getImageTaskContext(), view, isCurWeek,
                            mItemClickListener));

            GamesTask task = new GamesTask(getActivity(), getTaskContext(), season, week, position);
            task.execute();

            mTaskRoster.put(weekId, task);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            long weekId = position;
            View view = (View) object;

            // The page's load is stopped and both entries are dropped, so results or errors that
            // arrive later find no holder and are ignored.
            GamesTask task = mTaskRoster.remove(weekId);
            if (task != null) {
                task.destroy();
            }

            mGameHolders.remove(weekId);
            container.removeView(view);
        }
    }

    private class GamesTask extends AbstractGamesTask {

        public GamesTask(Context context, TaskContext taskContext,
                         Season season, Week week, int weekIndex) {
            super(context, taskContext, season, week, weekIndex);
        }

        @Override
        public void onError(TaskError error, boolean retry) {
            String msg = null;
            // Missing or unparsable data shows the configured noDataMessage, which may be null.
            // Any other error shows the offline string.
            if (error == TaskError.DATA_NOT_FOUND || error == TaskError.DATA_PARSE_ERROR) {
                msg = ConfigManager.getValue("noDataMessage");
            } else {
                msg = GamesScheduleFragment.this.getResources().getString(R.string.APP_OFF_LINE_ERROR);
            }
            // The holder is found by the task's getID(); if that page was destroyed in the
            // meantime, the error is dropped.
            GamesHolder holder = mGamesPagerAdapter.getScreenHolder(getID());
            if (holder != null) {
                holder.setError(msg);
            }
        }

        @Override
        public void onPostExecute(Games games, boolean cached) {
            // Current-week results are stored in CustomData and passed to NFLUtils instead of
            // being set on the page here. Within this class, that page is filled only through
            // setGames, which the NOTIFY_DATA_SET_CHANGED branch of the receiver calls.
            if (isCurrentWeek()) {
                CustomData.getCurrentInstance().setGames(games);
                NFLUtils.notifyDataSetChanged(GamesScheduleFragment.this.getActivity(), games,
                        CustomData.getCurrentInstance().getRedZoneWeeks());

            } else {
                // Other weeks are set straight on their page, with getID() used as both the holder
                // key and the week index.
                GamesScheduleFragment.this.setGames(getID(), getID(), games);
            }
        }
    }

    /* package */ final void setGames(final long weekId, final int weekIndex, final Games games) {
        // Sorts the games and, only if the page still exists, may auto-select one and then fills
        // the list. With no holder, nothing is selected or shown.
        final GamesHolder gamesHolder = mGamesPagerAdapter.getScreenHolder(weekId);
        final String season = games.getSeason();
        final GamesHelper helper = new GamesHelper(getActivity());
        Game[] gs = games.getGames();
        gs = helper.sort(gs);

        if (gamesHolder != null) {

            // A pending free game takes priority over auto play, but only on the week index
            // recorded by setFreeGame.
            if (mFreeGameID != null && mFreeGameWeek == weekIndex) {
                final Game game = GamesUtil.findGame(mFreeGameID, games);
                if (game != null) {
                    // The selection runs through executeTask, and the pending free game is cleared
                    // only inside that runnable, once onGameSelected has run.
                    executeTask(new Runnable() {
                        @Override
                        public void run() {
                            onGameSelected(season, weekIndex, game);
                            mFreeGameID = null;
                            mFreeGameWeek = -1;
                        }
                    });
                }
            } else if (mAutoPlay) {
                final GameArguments game =
                        GameArguments.newInstance(getArguments());
                // When the arguments name a game, only that game can be auto-selected. If it is
                // not in this week's list, nothing is selected and auto play stays on for later
                // page loads.
                if (game != null && game.game != null) {
                    Game g = GamesUtil.findGame(game.game.getId(), games);
                    if (g != null) {
                        mAutoPlay = false;
                        onGameSelected(season, weekIndex, g);
                    }

                } else if (gs.length > 0 && gs[0].isCurrentWeek()) {
                    mAutoPlay = false;
                    onGameSelected(season, weekIndex, gs[0]);
                }
            }

            // The sorted array is shown even when a game was selected above, so the page always
            // gets this week's list.
            gamesHolder.setGames(season, weekIndex, gs);
        }
    }

    final void setFreeGame(String season, String weekValue, String gameId, boolean notify) {
        // The game id is stored even when its week is not found; setGames uses it only once
        // mFreeGameWeek matches a loaded week.
        mFreeGameID = gameId;
        mGamesContext.isWatchingFreeGame = true;

        int week = mSeasonManager.getWeekIndex(season, weekValue);
        // getWeekIndex returns -1 for an unknown season and week, in which case the pager stays
        // put and mFreeGameWeek keeps its old value.
        if (week != -1) {
            mFreeGameWeek = week;
            mGamesPager.setCurrentItem(week);
        }

        // Redraws the pages so they show the isWatchingFreeGame flag set above.
        if (notify) {
            refreshImmediately();
        }
    }
}
