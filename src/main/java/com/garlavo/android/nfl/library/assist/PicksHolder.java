/*
 * Drives one page of fantasy picks by wiring a progress view and a ListView backed by a
 * PicksAdapter, then loading the week's games, league picks and this entry's own picks in a
 * background PicksTask that merges them for display. The constructor starts the task via refresh
 * with the provider's fantasy poll interval. After a pick is made, onMakePickDone replaces the
 * task with one seeded with the adapter's already-loaded games and picks, so the first run of the
 * new task fetches only the entry's own picks. Results flow from onPostExecute into the adapter,
 * the stored scores and the IPickChangedListener. destory and onMakePickDone share the instance
 * lock over mDestroyed and mGamesTask.
 */
package com.garlavo.android.nfl.library.assist;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ListView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyGamePicksParent;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyGames;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyMyPicksParent;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.android.nfl.library.dao.parser.GamesParser;
import com.garlavo.android.nfl.library.dao.provider.fantasy.FantasyDataProvider;
import com.garlavo.android.nfl.library.ui.adapter.PicksAdapter;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.connection.image.ImageTaskContext;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * PicksHolder will works for holding ListView & all
 * related tasks.
 *
 */
 public class PicksHolder
    implements PicksAdapter.IMakePicksEventListener, PicksAdapter.IPicksEventListener
{
    /**
     * Static, so every holder's tasks share these three threads; a task submits its games and
     * picks fetches together, then its own-picks fetch once both finish.
     */
    private final static ExecutorService sExecutorService =
        Executors.newFixedThreadPool(3);

    private final Context mContext; // the holder's context
    private final TaskContext mTaskContext;
    /**
     * Index of this holder, handed back in onPtsChanged so the listener can tell whose points
     * changed.
     */
    private final int position;
    /**
     * Fantasy entry whose own picks GameMyPickCallable fetches.
     */
    private final String entryId;

    private Season mSeason; // the season to use
    private Week mWeek; // the week to use

    private IPickChangedListener mPickChangedListener; // the callback

    private final int LIST_DIVIDER_HEIGHT;
    private final String CONNECT_ERROR_MESSAGE;

    private NFLProgressView mProgressView;
    private ListView mListView;
    private PicksAdapter mAdapter;
    private PicksTask mGamesTask;
    /**
     * Set only by destory; once true, onMakePickDone returns at once and starts no new task.
     */
    private boolean mDestroyed;

    /**
     * Points from the last successful load; null until the first result arrives.
     */
    private String mOverallScore, mWeekScore;

    /**
     * PicksHolder constructs itself by calling method
     * in <code>NFLBaseFragment</code>
     *
     * @param fragment the <code>NFLBaseFragment</code> for constructing
     * @param view the element for more searching
     * @param position the position of PicksHolder
     * @param season the season
     * @param week the week
     * @param entryId the fantasy entry id
     * @param listener the callback for changing pts
     */
    public PicksHolder(NFLBaseFragment fragment, View view,
                       int position, Season season, Week week,
                       String entryId, IPickChangedListener listener) {
        mContext = fragment.getActivity();
        mTaskContext = fragment.getTaskContext();
        ImageTaskContext imageTaskContext = fragment.getImageTaskContext();
        Resources res = mContext.getResources();

        this.position = position;
        this.entryId = entryId;
        mPickChangedListener = listener;

        LIST_DIVIDER_HEIGHT =
            res.getDimensionPixelSize(R.dimen.nl_fantasy_list_divider_hieght);
        CONNECT_ERROR_MESSAGE = res.getString(R.string.APP_OFF_LINE_ERROR);

        mSeason = season;
        mWeek = week;

        mProgressView = (NFLProgressView) view.findViewById(R.id.nl_nfl_progress);
        mProgressView.setBackgroundColorID(android.R.color.transparent);
        mProgressView.setErrorBackgroundColorID(android.R.color.transparent);

        mListView = (ListView) view.findViewById(R.id.nl_listview);
        mListView.setDividerHeight(LIST_DIVIDER_HEIGHT);
        // The holder is passed as both listeners, so pick clicks reach onPickClick and finished
        // picks reach onMakePickDone.
        mAdapter = new PicksAdapter(mContext, imageTaskContext, this, this);
        mListView.setAdapter(mAdapter);

        mGamesTask = new PicksTask(mContext, mTaskContext, mSeason, mWeek);
        // Loading starts here, after the progress view and adapter are set up, because
        // onPostExecute and onError use both.
        mGamesTask.refresh(FantasyDataProvider.getInstance().getFantasyPollInterval());
    }

    /**
     * Synchronized with destory, so a pick finishing during teardown cannot start a task after the
     * holder is destroyed.
     */
    public synchronized void onMakePickDone() {
        if (mDestroyed) return;
        // Stops the previous task before its reference is overwritten and lost.
        if (mGamesTask != null) mGamesTask.destroy();
        final FantasyGames games = mAdapter == null ? null : mAdapter.getOriginalData();
        // Seeding with the original games and picks lets the first run skip refetching them and
        // reload only the entry's own picks, so the new pick shows quickly.
        mGamesTask = new PicksTask(
            mContext, mTaskContext, mSeason, mWeek,
            games.getOriginalGames(), games.getOriginalPicks()
        );
        mGamesTask.refresh(FantasyDataProvider.getInstance().getFantasyPollInterval());
    }

    public void onPickClick(String playerId, String teamId, PicksAdapter.IMakePicksEventListener listener) {
        // Adds the current week's value; the given listener is passed on so completion of the pick
        // can be reported back.
        mPickChangedListener.onPickChanged(playerId, teamId, mWeek.getValue(), listener);
    }

    public void setListViewSelection(int top) {
        mListView.setSelection(top);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public String getOverallScore() {
        return mOverallScore;
    }

    public String getWeekScore() {
        return mWeekScore;
    }

    /**
     * Once this runs, onMakePickDone starts no replacement task, so the last task destroyed here
     * is the final one.
     */
    public synchronized void destory() {
        mDestroyed = true;
        if (mGamesTask != null) {
            mGamesTask.destroy();
        }
    }

    /**
     * Called from onPostExecute; notifying the adapter makes the list redraw with the merged
     * games.
     */
    private void setGames(FantasyGames games) {
        mAdapter.setGames(games);
        mAdapter.notifyDataSetChanged();
    }

    private void setError(String message) {
        mProgressView.showErrorMsg(message);
    }

    /**
     * computes in background thread
     */
    private class PicksTask extends Task<FantasyGames> {

        private final Season mSeason;
        private final Week mWeek;

        /**
         * Period labels from NFLUtils, read when the task is built and passed to parseWeeklyGames.
         */
        private final String[] mPeriods;

        private final String mDefaultSeason, mDefaultWeek;
        /**
         * Case-insensitive match against the default season; mCurrWeek compares only week values,
         * so season "2013" week "5" against default "2014" week "5" gives mCurrSeason false and
         * mCurrWeek true.
         */
        private final boolean mCurrSeason;
        private final boolean mCurrWeek;

        /**
         * Captured once here and passed to the weekly games parser.
         */
        private final boolean mGeo;

        // save games & picks
        private Games mSavedGames;
        /**
         * Seed data from the six-argument constructor; used by the first doInBackground run only,
         * then cleared.
         */
        private FantasyGamePicksParent mSavedPicks;

        public PicksTask(Context context, TaskContext taskContext,
                         Season season, Week week, Games games, FantasyGamePicksParent picks) {
            this(context, taskContext, season, week);
            // Both must be non-null for the fetch to be skipped; if either is null, doInBackground
            // loads both again.
            mSavedGames = games; mSavedPicks = picks;
        }

        public PicksTask(Context context, TaskContext taskContext,
                         Season season, Week week) {
            super(taskContext);

            mSeason = season;
            mWeek = week;

            mPeriods = NFLUtils.getPeriodTexts(context);
            mDefaultSeason = NFLSeasonManager.getInstance().getDefaultSeason().getSeason();
            mDefaultWeek = NFLSeasonManager.getInstance().getDefaultWeek().getValue();
            mCurrSeason = mSeason.getSeason().equalsIgnoreCase(mDefaultSeason);
            mCurrWeek = mWeek.getValue().equalsIgnoreCase(mDefaultWeek);

            mGeo = NFLAccountManager.useGeo();
        }

        /*
         * (non-Javadoc)
         * @see com.garlavo.common.component.task.Task#onPreExecute(boolean)
         */
        @Override
        protected boolean onPreExecute(boolean refresh) {
            return true;
        }

        /*
         * (non-Javadoc)
         * @see com.garlavo.common.component.task.Task#doInBackground()
         */
        @Override
        protected FantasyGames doInBackground() throws ConnectionException {
            FantasyGames games;

            try {
                Games games_local = mSavedGames;
                FantasyGamePicksParent picks_local = mSavedPicks;
                // Games and picks are fetched in parallel on the shared pool; each get blocks
                // until its result is ready.
                if (games_local == null || picks_local == null) {
                    final Future<Games> f1
                        = sExecutorService.submit(new GameCallable());
                    final Future<FantasyGamePicksParent> f2
                        = sExecutorService.submit(new GamePickCallable());
                    games_local = f1.get(); picks_local = f2.get();
                }

                // Clearing the seeds means every later run fetches fresh games and picks.
                mSavedGames = null; mSavedPicks = null;

                // The entry's own picks are fetched on every run, seeded or not, so a pick just
                // made is included.
                final Future<FantasyMyPicksParent> f3 =
                    sExecutorService.submit(new GameMyPickCallable());
                final FantasyMyPicksParent my_picks_local = f3.get();

                games = GamesParser.mergeGamesWithPicks(
                    games_local, picks_local, my_picks_local);
            } catch (Exception e) {
                e.printStackTrace();
                // Future.get wraps a callable's failure in an ExecutionException, so the cause is
                // checked: a connection failure is rethrown as ConnectionException, and any other
                // failure returns null.
                if (e.getCause() instanceof ConnectionException) {
                    throw new ConnectionException(e.getMessage());
                }
                games = null;
            }
            return games;
        }

        /*
         * (non-Javadoc)
         * @see com.garlavo.common.component.task.Task#onError(
         * com.garlavo.common.component.task.TaskError, boolean)
         */
        @Override
        protected void onError(TaskError taskError, boolean refresh) {
            // Failures on refresh runs show nothing, so games already on screen stay visible; only
            // a non-refresh failure shows a message.
            if(!refresh) {
                String errorMessage = CONNECT_ERROR_MESSAGE;
                // Missing or unparsable data shows the configured noDataMessage; any other error
                // shows the offline message read in the constructor.
                if (taskError == TaskError.DATA_NOT_FOUND ||
                    taskError == TaskError.DATA_PARSE_ERROR) {
                    errorMessage = ConfigManager.getValue("noDataMessage");

                }
                setError(errorMessage);
            }
        }

        /*
         * (non-Javadoc)
         * @see com.garlavo.common.component.task.Task#onPostExecute(
         * java.lang.Object, boolean)
         */
        @Override
        protected void onPostExecute(FantasyGames games, boolean refresh) {
            // Progress is hidden first; then either the result's first error message is shown, or
            // the adapter, stored scores and listener are updated with the same points.
            mProgressView.hide();
            if (games.hasErrorMsg()) {
                setError(games.getFirstErrorMsg());
            } else {
                setGames(games); // update ui
                mOverallScore = games.getOverallPts(); // update score
                mWeekScore = games.getWeekPts();
                if (mPickChangedListener != null) {
                    mPickChangedListener.onPtsChanged(
                        position, games.getOverallPts(), games.getWeekPts()
                    );
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see com.garlavo.common.component.task.Task#refreshable(java.lang.Object, com.garlavo.common.component.task.TaskError)
         */
        @Override
        protected boolean refreshable(FantasyGames games, TaskError error) {
            return true;
        }

        private class GameMyPickCallable
            implements Callable<FantasyMyPicksParent> {
            @Override
            public FantasyMyPicksParent call() {
                // Uses this task's week and the holder's entryId.
                return GamesParser.parseFantasyGameMyPicks(
                    mWeek.getValue(), entryId);
            }
        }

        private class GamePickCallable
                implements Callable<FantasyGamePicksParent> {
            @Override
            public FantasyGamePicksParent call() {
                return GamesParser.parseFantasyGamePicks(
                    mSeason.getSeason(), mWeek.getValue());
            }
        }

        private class GameCallable implements Callable<Games> {
            public Games call() throws NotFoundException {
                return GamesParser.parseWeeklyGames(
                    mSeason.getSeason(), mWeek.getType(), mWeek.getValue(),
                    mPeriods, mDefaultSeason, mCurrSeason, mCurrWeek, mGeo
                );
            }
        }
    }

    /**
     * The Interface for changing pts callbacks
     */
    public interface IPickChangedListener {
        void onPickChanged(String playerId, String teamId, String week,
                           PicksAdapter.IMakePicksEventListener listener);
        /**
         * Called after each successful load with this holder's position and its overall and week
         * points.
         */
        void onPtsChanged(int position, String overallPts, String weekPts);
    }
}
