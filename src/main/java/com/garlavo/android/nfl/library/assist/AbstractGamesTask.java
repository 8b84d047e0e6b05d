/*
 * Loads one week's games once for each execute call: inside a single Task, the schedule and the
 * details are fetched in parallel on a two-thread pool, merged, and handed to the subclass's
 * onPostExecute. For the current week of the current season, execute can skip the network and
 * reuse games cached app-wide, an error falls back to that cache, and each load also stores the
 * RedZone schedule. execute replaces any running load, and destroy stops it.
 */
package com.garlavo.android.nfl.library.assist;

import android.content.Context;

import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.game.GameDetails;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.android.nfl.library.dao.parser.GamesParser;
import com.garlavo.android.nfl.library.dao.parser.RedZoneWeeksParser;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class AbstractGamesTask {

    private final int mID;

    private final TaskContext mTaskContext;

    private final Season mSeason;
    private final Week mWeek;

    private final String[] mPeriods;
    private final String mDefaultSeason;
    private final boolean mCurrSeason;
    private final boolean mCurrWeek;

    private final boolean mGeo;

    private CheckGameTask mGamesTask;

    public AbstractGamesTask(final Context context, final TaskContext taskContext,
                             final Season season, final Week week, final int id) {
        mSeason = season;
        mWeek = week;

        mID = id;

        mTaskContext = taskContext;

        NFLSeasonManager seasonManager = NFLSeasonManager.getInstance();
        mPeriods = NFLUtils.getPeriodTexts(context);
        mDefaultSeason = seasonManager.getDefaultSeason().getSeason();
        Week currWeek = seasonManager.getDefaultWeek();
        mCurrSeason = mSeason.getSeason().equalsIgnoreCase(mDefaultSeason);
        // The week is matched with Week.equals against the season manager's default week, and the
        // season by its text, case-insensitively.
        mCurrWeek = mWeek.equals(currWeek);

        mGeo = NFLAccountManager.useGeo();
    }

    public int getID() {
        return mID;
    }

    /**
     * Both must match: the same week number in a past season is not current.
     */
    public boolean isCurrentWeek() {
        return mCurrWeek && mCurrSeason;
    }

    /**
     * For the current week, the first call after the first-game-call flag is set fetches, and so
     * does any call while no games are cached (as after a restore, which drops them); other calls
     * deliver the cached games without a network call. Other weeks always fetch.
     */
    public void execute() {
        if (isCurrentWeek()) {
            if (CustomData.getCurrentInstance().isFirstGameCall() || CustomData.getCurrentInstance().getGames() == null) {
                // Any earlier load is destroyed before the new one starts, so only one
                // CheckGameTask delivers results.
                if (mGamesTask != null) {
                    mGamesTask.destroy();
                }
                mGamesTask = new CheckGameTask(mTaskContext);
                mGamesTask.execute();
            } else {
                Games games = CustomData.getCurrentInstance().getGames();
                if (games != null) onPostExecute(games, false);
            }
        } else {
            if (mGamesTask != null) {
                mGamesTask.destroy();
            }
            mGamesTask = new CheckGameTask(mTaskContext);
            mGamesTask.execute();
        }
    }

    public void destroy() {
        if (mGamesTask != null) {
            mGamesTask.destroy();
        }
    }

    public abstract void onPostExecute(final Games games, final boolean cached);
    public abstract void onError(TaskError error, boolean cached);

    private class CheckGameTask extends Task<Games> {
        public CheckGameTask(TaskContext taskContext) {
            super(taskContext);
        }

        @Override
        protected boolean onPreExecute(boolean cache) {
            return true;
        }

        @Override
        protected Games doInBackground() {
            Games games = null;
            ExecutorService executor = null;
            try {
                // Both callables are submitted before either get(), so the two requests run at the
                // same time; get() then waits for each one in turn.
                executor = Executors.newFixedThreadPool(2);
                Callable<Games> gamesCallable = new GamesCallable();
                Future<Games> futureGames = executor.submit(gamesCallable);
                Callable<GameDetails> detailsCallable = new GameDetailsCallable();
                Future<GameDetails> futureDetails = executor.submit(detailsCallable);
                // A NotFoundException from the games request comes out of get() wrapped, falls
                // into the catch below, and makes the whole result null.
                games = futureGames.get();
                GameDetails details = futureDetails.get();
                if (games != null) {
                    final boolean global = details != null && details.isBlocked();
                    final GameDetails.GameDetail[] gamesExtras = details != null
                            ? details.getGamesExtras()
                            : null;

                    final Games cacheGames = CustomData.getCurrentInstance().getGames();
                    // With no details, the games are merged with the cached games, provided the
                    // cache holds a game list. Otherwise the extras are merged, and if details are
                    // null the extras are null and global is false.
                    if (details == null && cacheGames != null && cacheGames.getGames() != null) {
                        GamesParser.mergeWeeklyGameWithGame(games, cacheGames);
                    }else{
                        GamesParser.mergeWeeklyGameWithExtras(games, gamesExtras, global);
                    }
                }
                // The current week's load also brings the RedZone schedule, whose live week is
                // the one on air now.
                if (isCurrentWeek()) {
                    // loadRedZoneWeeks catches its own errors, so a RedZone failure passes null
                    // here and does not discard the games.
                    CustomData.getCurrentInstance().setRedZoneLive(loadRedZoneWeeks());
                }
            } catch (Exception e) {
                e.printStackTrace();
                games = null;
            } finally {
                if (executor != null) {
                    // shutdown stops the pool from accepting work and lets its threads end; it
                    // does not interrupt a callable that is still running.
                    executor.shutdown();
                }
            }

            return games;
        }

        @Override
        protected void onError(TaskError error, boolean cache) {
            // For the current week, a failed load is reported as success with the cached games
            // when they exist; an error is reported only when there is no cache.
            if (AbstractGamesTask.this.isCurrentWeek()) {
                final Games games = CustomData.getCurrentInstance().getGames();
                if (games != null) {
                    AbstractGamesTask.this.onPostExecute(games, cache);
                }else{
                    AbstractGamesTask.this.onError(error, cache);
                }
            } else {
                AbstractGamesTask.this.onError(error, cache);
            }
        }

        @Override
        protected void onPostExecute(Games result, boolean cache) {
            AbstractGamesTask.this.onPostExecute(result, cache);
        }

        private RedZoneWeeks loadRedZoneWeeks() {
            try {
                // The feed URL comes from config. A parse result is stamped with the current time
                // before it is returned, and any exception gives null.
                final RedZoneWeeks weeks = RedZoneWeeksParser.parse(ConfigManager.getValue("redZoneWeeksFeedUrl"), true, false);
                if (weeks != null) {
                    weeks.setTime(System.currentTimeMillis(), 0);
                }
                return weeks;
            } catch (Exception e) {
                return null;
            }
        }

        private class GamesCallable implements Callable<Games> {
            @Override
            public Games call() throws NotFoundException {
                final Games result = GamesParser.parseWeeklyGames(mSeason.getSeason(), mWeek.getType(),
                        mWeek.getValue(), mPeriods, mDefaultSeason, mCurrSeason, mCurrWeek, mGeo);
                return result;
            }
        }

        private class GameDetailsCallable implements Callable<GameDetails> {
            @Override
            public GameDetails call() {
                // Errors are swallowed so that failed details never fail the load; the games are
                // still delivered, just without extras.
                GameDetails result = null;
                try {
                    result = GamesParser.parseWeeklyGamesExtra(mSeason.getSeason(),
                            mWeek.getType(), mWeek.getValue(), mPeriods, mDefaultSeason, mCurrWeek, mGeo);
                } catch (Exception ignored) {
                }
                return result;
            }
        }
    }
}
