/*
 * Keeps one week's game schedule and game details up to date by running two repeating tasks side
 * by side, merging their results, and passing the merged games to the subclass through
 * onPostExecute and onError. Both tasks write into shared fields (mGames, mGameDetails,
 * mGameCallError, mPidOids) under one lock, so either one can finish first. Merged games are
 * reported only once details are present or the details call has failed, so the first report
 * already carries the extras. A third task starts after a delay; it reads the ids taken from the
 * details, may restart the details task, and calls onKickout when the login is lost.
 */
package com.garlavo.android.nfl.library.assist;

import android.content.Context;
import android.os.Handler;

import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.bean.game.CheckGame;
import com.garlavo.android.nfl.library.bean.game.GameDetails;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.android.nfl.library.dao.parser.GamesParser;
import com.garlavo.android.nfl.library.util.GamesUtil;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

public abstract class AbstractGameSessionTask {
    private static final long DEFAULT_FREQUENCY = 1000 * 60l;
    private static final long GAMES_SCHEDULE_FREQUENCY;
    private static final long GAMES_DETAILS_FREQUENCY;
    static final long GAMES_SESSION_FREQUENCY;

    static
    {
        // Each of the three intervals is read from config and falls back to 60,000 when the key is
        // missing or not a number; the session value is also passed to Handler.postDelayed, which
        // takes milliseconds.
        String strGaemesRefreshFrequency = ConfigManager.getValue("refreshFrequency");
        long lFrequency = ParseUtil.parseLong(strGaemesRefreshFrequency, DEFAULT_FREQUENCY);
        GAMES_SCHEDULE_FREQUENCY = lFrequency;

        strGaemesRefreshFrequency = ConfigManager.getValue("refreshGamesFrequency");
        lFrequency = ParseUtil.parseLong(strGaemesRefreshFrequency, DEFAULT_FREQUENCY);
        GAMES_DETAILS_FREQUENCY = lFrequency;

        strGaemesRefreshFrequency = ConfigManager.getValue("refreshSessionFrequency");
        lFrequency = ParseUtil.parseLong(strGaemesRefreshFrequency, DEFAULT_FREQUENCY);
        GAMES_SESSION_FREQUENCY = lFrequency;
    }

    /**
     * An empty array used only as the monitor for every read and write of the shared fields below.
     */
    private final Byte[] lock = new Byte[0];

    /**
     * Handler() binds to the Looper of the thread that builds this object, so construction must
     * happen on a Looper thread, and the delayed session start runs there.
     */
    private final Handler mHandler = new Handler();
    final TaskContext mTaskContext;

    private final Season mSeason;
    private final Week mWeek;

    private final String[] mPeriods;
    private final String mDefaultSeason;
    private final String mDefaultWeek;
    private final boolean mCurrSeason;
    private final boolean mCurrWeek;

    private final boolean mGeo;

    private final int mID;

    private Games mGames;
    private GamesTask mGameTask;

    private GameDetails mGameDetails;
    private GameDetailsTask mDetailsTask;
    private boolean mGameCallError = false;

    GameSessionTask mSessionTask;

    private String[] mPidOids;

    private BaseAccount mAccount;

    public AbstractGameSessionTask(final Context context
            , final TaskContext taskContext
            , final Season season
            , final Week week
            , final int id) {

        mSeason = season;
        mWeek = week;
        mID = id;
        mTaskContext = taskContext;

        NFLSeasonManager seasonManager = NFLSeasonManager.getInstance();
        mPeriods = NFLUtils.getPeriodTexts(context);
        mDefaultSeason = seasonManager.getDefaultSeason().getSeason();
        mDefaultWeek = seasonManager.getDefaultWeek().getValue();
        // Both flags compare case-insensitively with the season manager's defaults at construction
        // time and do not change later.
        mCurrSeason = mSeason.getSeason().equalsIgnoreCase(mDefaultSeason);
        mCurrWeek = mWeek.getValue().equalsIgnoreCase(mDefaultWeek);

        mGeo = NFLAccountManager.useGeo();

        // The account is captured once here; the kickout check compares against this snapshot.
        mAccount = CustomData.getCurrentInstance().getAccount();
    }

    public int getID() {
        return mID;
    }

    public void refresh(){
        //Destroy all old tasks first.
        this.destroy();
        //Get games schedule first.
        mGameTask = new GamesTask(mTaskContext);
        mGameTask.refresh(GAMES_SCHEDULE_FREQUENCY, true);
        //then get game details
        mDetailsTask = new GameDetailsTask(mTaskContext);
        mDetailsTask.refresh(GAMES_DETAILS_FREQUENCY, true);
        //finally call checkGame after a delay.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mSessionTask = new GameSessionTask(mTaskContext);
                mSessionTask.refresh(GAMES_SESSION_FREQUENCY, true);

            }
        }, GAMES_SESSION_FREQUENCY);
    }

    public void destroy() {
        // Passing null removes every pending post, including a session start not yet fired. The
        // task fields are not cleared, so calling destroy twice destroys the same tasks again.
        mHandler.removeCallbacksAndMessages(null);
        if (mGameTask != null) {
            mGameTask.destroy();
        }
        if (mDetailsTask != null) {
            mDetailsTask.destroy();
        }
        if (mSessionTask != null) {
            mSessionTask.destroy();
        }
    }

    public abstract void onPostExecute(final Games games, final boolean cached);
    public abstract void onError(final TaskError error, final boolean cached);

    /**
     * Does nothing by default; subclasses override it to react when the session check finds the
     * user logged out.
     */
    protected void onKickout(final int kickout){};

    private class GamesTask extends Task<Games> {
        public GamesTask(TaskContext taskContext) {
            super(taskContext);
        }

        @Override
        protected boolean onPreExecute(boolean cache) {
            return true;
        }

        @Override
        protected Games doInBackground() throws NotFoundException {
            // A null fetch leaves the previous mGames in place, so one failed poll does not wipe
            // games that were already shown.
            Games temp = GamesParser.parseWeeklyGames(mSeason.getSeason(), mWeek.getType(),
                    mWeek.getValue(), mPeriods, mDefaultSeason, mCurrSeason, mCurrWeek, mGeo);
            synchronized (lock) {
                if (temp != null)
                    mGames = temp;
                // Games cached app-wide take priority; the details extras are merged here only
                // when there is no cached copy. If details have not arrived yet, GameDetailsTask
                // merges them when it finishes.
                final Games cacheGames = CustomData.getCurrentInstance().getGames();
                if (cacheGames != null) {
                    GamesParser.mergeWeeklyGameWithGame(mGames, cacheGames);
                }else if (mGames != null && mGameDetails != null){
                    final boolean global = mGameDetails != null && mGameDetails.isBlocked();
                    GamesParser.mergeWeeklyGameWithExtras(mGames, mGameDetails.getGamesExtras(), global);
                }
            }

            return mGames;
        }

        @Override
        protected boolean refreshable(Games result, TaskError error) {
            // Polling goes on while nothing has loaded or while at least one game is live; once
            // every game is over, it stops.
            return result == null ? true : GamesUtil.hasLiveGame(result.getGames());
        }

        @Override
        protected void onError(TaskError error, boolean cache) {
            // Errors reach the subclass only before any games have loaded; a later failed poll is
            // silent and the last games stay on screen.
            if (mGames == null) {
                AbstractGameSessionTask.this.onError(error, cache);
            }
        }

        @Override
        protected void onPostExecute(Games result, boolean cache) {
            synchronized (lock) {
                // If details have neither arrived nor failed, nothing is reported here;
                // GameDetailsTask reports once it completes.
                if (mGames != null && mGameDetails != null) {
                    AbstractGameSessionTask.this.onPostExecute(mGames, cache);
                }else if (mGames != null && mGameCallError){
                    AbstractGameSessionTask.this.onPostExecute(mGames, cache);
                }
            }
        }
    }

    private class GameDetailsTask extends Task<GameDetails> {
        public GameDetailsTask(TaskContext taskContext) {
            super(taskContext);
        }

        @Override
        protected boolean onPreExecute(boolean cache) {
            return true;
        }

        @Override
        protected GameDetails doInBackground() {
            GameDetails temp = GamesParser.parseWeeklyGamesExtra(mSeason.getSeason(),
                    mWeek.getType(), mWeek.getValue(), mPeriods, mDefaultSeason, mCurrSeason, mGeo);

            synchronized (lock) {
                // The same retention as for games: a null fetch keeps the last details.
                if (temp != null)
                    mGameDetails = temp;
                if (mGameDetails != null) {
                    if (mGames != null) {
                        final boolean global = mGameDetails != null && mGameDetails.isBlocked();
                        GamesParser.mergeWeeklyGameWithExtras(mGames, mGameDetails.getGamesExtras(), global);
                    }

                    // mPidOids is the only input of the session check and holds the oid at index 0
                    // and the pid at index 1.
                    mPidOids = GamesUtil.getGamePidsAndOids(mGameDetails.getGamesExtras());
                }
            }

            return mGameDetails;
        }

        @Override
        protected boolean validate(GameDetails result) {
            // A result counts as valid if it has extras or a non-blank code, so a blocked response
            // with only a code is still accepted.
            return result != null && (result.getGamesExtras() != null || !StringUtil.isAllBlankSpace(result.getCode()));
        }

        @Override
        protected void onError(TaskError error, boolean cache) {
            synchronized (lock) {
                // Setting this flag lets GamesTask report games without waiting for details that
                // failed.
                mGameCallError = true;
                if (mGames != null) {
                    AbstractGameSessionTask.this.onPostExecute(mGames, cache);
                }
            }
        }

        @Override
        protected void onPostExecute(GameDetails result, boolean cache) {
            synchronized (lock) {
                // A success clears the error flag, so later game reports wait for details again.
                mGameCallError = false;
                if (mGames != null && mGameDetails != null) {
                    AbstractGameSessionTask.this.onPostExecute(mGames, cache);
                }
            }
        }
    }

    private class GameSessionTask extends Task<CheckGame> {
        public GameSessionTask(TaskContext taskContext) {
            super(taskContext);
        }

        @Override
        protected boolean onPreExecute(boolean cache) {
            return true;
        }

        @Override
        protected boolean refreshable(CheckGame result, TaskError error) {
            // Always true, so the session check keeps repeating until destroy.
            return true;
        }

        @Override
        protected CheckGame doInBackground() {
            String pid = null;
            String oid = null;
            synchronized (lock) {
                // Before the details have loaded, pid and oid are both null and the check URL is
                // built without them.
                if(mPidOids != null) {
                    pid = mPidOids[1];
                    oid = mPidOids[0];
                }
            }
            final String checkGames = NFLAccountManager.getCheckGamesUrl(pid, oid);
            CheckGame checkGame = CommonParser.parse(checkGames, new CheckGame());
            return checkGame;
        }

        @Override
        protected void onError(TaskError error, boolean cache) {

        }

        @Override
        protected void onPostExecute(CheckGame result, boolean cache) {
            // The old details task is destroyed first so that only one details poller runs, and
            // the new one fetches right away.
            if (result.refreshable()) {
                if (mDetailsTask != null) {
                    mDetailsTask.destroy();
                }
                mDetailsTask = new GameDetailsTask(mTaskContext);
                mDetailsTask.refresh(GAMES_DETAILS_FREQUENCY, true);
            }

            // A kickout is raised only when the server reports no login and the captured account
            // has a user name or a subscription; a signed-out account never triggers it.
            if (!result.isLogin() && (!StringUtil.isAllBlankSpace(mAccount.getUserName()) || !StringUtil.isAllBlankSpace(mAccount.getSubscription()))) {
                onKickout(1);
            }
        }
    }


}
