/*
 * Robolectric tests that run the app's feed parsers, managers and tasks against a local FeedServer
 * reading the stubs/data directory. One server is started for the whole class and stopped after
 * the last test. Before every test, launch points the "base" config param at that server's port
 * and replays the startup chain, so each test starts with a filled NFLSeasonManager and
 * CustomData. Asynchronous tasks are made synchronous by running the AsyncTask executor inline and
 * then idling the main looper, and their callbacks hand results back through one-element arrays.
 * Tests that change server subscriptions or cookies undo those changes in a finally block.
 */
package com.garlavo.android.nfl.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlavo.android.nfl.basename.application.NFLApplication;
import com.garlavo.android.nfl.library.account.AccountConfig;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.NFLPackages;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.assist.AbstractGamesTask;
import com.garlavo.android.nfl.library.assist.ArchivesTask;
import com.garlavo.android.nfl.library.assist.callable.AccountCallable;
import com.garlavo.android.nfl.library.assist.callable.AppMessageCallable;
import com.garlavo.android.nfl.library.assist.callable.CountriesCallable;
import com.garlavo.android.nfl.library.assist.callable.SeasonsCallable;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.bean.AppMessages;
import com.garlavo.android.nfl.library.bean.LocationInformation;
import com.garlavo.android.nfl.library.bean.Mark;
import com.garlavo.android.nfl.library.bean.RedZoneEpisodes;
import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickUserGame;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.android.nfl.library.bean.game.pbp.PlayByPlay;
import com.garlavo.android.nfl.library.bean.game.pbp.SummaryPlay;
import com.garlavo.android.nfl.library.bean.network.Paging;
import com.garlavo.android.nfl.library.bean.network.Program;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.bean.stream.impl.GameStreamRequest;
import com.garlavo.android.nfl.library.dao.parser.AccountConfigParser;
import com.garlavo.android.nfl.library.dao.parser.AdvanceConfigParser;
import com.garlavo.android.nfl.library.dao.parser.PlayByPlayParser;
import com.garlavo.android.nfl.library.dao.parser.RedZoneWeeksParser;
import com.garlavo.android.nfl.library.dao.parser.SearchParser;
import com.garlavo.android.nfl.library.dao.parser.StatsParser;
import com.garlavo.android.nfl.library.dao.parser.SummaryParser;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.config.ConfigManager;

import feedserver.FeedServer;

import java.io.File;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Each data job of the app against the feed server stand-in and its data set (stubs/data). */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    private static FeedServer server;

    /**
     * The cast holds only while the Robolectric test application is an NFLApplication.
     */
    private final NFLApplication mApp = (NFLApplication) RuntimeEnvironment.getApplication();

    /**
     * Filled by launch and used again in the sign-in test to rebuild the account after logging in.
     */
    private AccountConfig mAccountConfig;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, which getPort reports later. The data directory is
        // resolved against the working directory.
        server = new FeedServer(new File("stubs/data"), 0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The splash's chain: app config, server config, account config, then the four startup feeds. */
    @Before
    public void launch() throws Exception {
        mApp.notifyApplicationLaunched();
        // This is set before any feed is fetched, so URLs read from ConfigManager after this point
        // can resolve to this server's port.
        ConfigManager.putParam("base", "http://localhost:" + server.getPort());
        final AppConfig config = AdvanceConfigParser.parseXml(
                HttpDataService.getRemoteData(ConfigManager.getValue("configFeedUrl")), null, new AppConfig());
        // The server config params are loaded before accountConfigFeedUrl is read on the next
        // line.
        mApp.notifyServerConfigLoaded(config.getParams());
        mAccountConfig = AccountConfigParser.parse(ConfigManager.getValue("accountConfigFeedUrl"), null);
        // The builder arguments are evaluated in order, so each callable runs synchronously on the
        // test thread: seasons, then countries, then account, then app message.
        mApp.notifyCustomDataCreated(new CustomData.Builder().setLocationInformation(new LocationInformation())
                .setSeasons(new SeasonsCallable().call()).setCountries(new CountriesCallable().call())
                .setAccount(new AccountCallable(mAccountConfig).call()).setAppMessage(new AppMessageCallable().call())
                .build());
    }

    @Test
    public void startupFeedsMakeTheSession() {
        // The singleton was filled by launch's SeasonsCallable, so no fetch happens here.
        final NFLSeasonManager seasons = NFLSeasonManager.getInstance();
        // Oldest season first; the current week is 2014's third, the preseason left out of the filtered list.
        assertEquals("2013", seasons.getSeasons().getSeason()[0].getSeason());
        assertEquals("2014", seasons.getDefaultSeason().getSeason());
        assertEquals("202", seasons.getDefaultWeek().getId());
        // Index 1 of the filtered list is 2014, and it holds three weeks.
        assertEquals(3, seasons.getFilteredSeasons().getSeason()[1].getWeek().length);
        final CustomData data = CustomData.getCurrentInstance();
        // The data set has six countries, and the first of them has three states.
        assertEquals(6, data.getCountriesList().length);
        assertEquals(3, data.getCountriesList()[0].getStates().length);
        // Packages give the country; nobody has signed in.
        assertEquals("DE", data.getAccount().getCountry());
        assertFalse(data.getAccount().isUserInFreeCountry());
        assertNull(data.getAccount().getUserName());
        final AppMessages.AppMessage message = data.getAppMessages().getAppMessage()[1];
        assertEquals(NFLMessageUtil.TIGGER_NO_ACCESS_REDZONE, message.getTrigger());
        assertTrue(message.isOptOut());
        // The method name is used as it stands. It maps season "2014" to the red zone id that
        // signInOpensRedZoneForASubscriber also uses.
        assertEquals("rz2014", data.getRedZoneSeasons().geRedZonetSeasonID("2014"));
    }

    @Test
    public void fantasyUserWithNoGamesFiltersTheCurrentWeek() {
        final NFLSeasonManager seasons = NFLSeasonManager.getInstance();
        // A fantasy user with an empty games list is parsed from inline JSON and applied as the
        // season filter.
        seasons.setFilteredSeason(CommonParser.parseFromString("{\"user\":{\"id\":\"demo\",\"games\":[]}}",
                new FantasyWeeklyPickUserGame()));
        assertEquals("2014", seasons.getDefaultFilteredSeason().getSeason());
        assertEquals("WEEK 2", seasons.getDefaultFilteredWeek().getLabel());
    }

    @Test
    public void weekGamesCarryTheirMergedDetails() throws Exception {
        final NFLSeasonManager seasons = NFLSeasonManager.getInstance();
        // A one-element array lets the anonymous callback pass its result out, because captured
        // locals must be effectively final.
        final Games[] result = new Games[1];
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new AbstractGamesTask(mApp, new TaskContext(), seasons.getDefaultSeason(), seasons.getDefaultSeason().getWeek()[1], 1) {
            @Override
            public void onPostExecute(Games games, boolean cached) {
                result[0] = games;
            }

            @Override
            public void onError(TaskError error, boolean cached) {
            }
        }.execute();
        shadowOf(Looper.getMainLooper()).idle();
        final Game[] games = result[0].getGames();
        assertEquals(3, games.length);
        // The free game of the week, archived, not blacked out.
        assertTrue(games[0].getGameExtras().isFGOW() && games[0].getGameExtras().hasProgram() && !games[0].isBlocked());
        assertEquals("FINAL", games[1].getPeriodText());
        assertTrue(games[1].isOvertime());
        // The details pick the stream asked of the publishing point.
        final StreamResult stream = new StreamResult();
        // The assertion message is the URL itself, so a failure shows which stream was chosen.
        new GameStreamRequest(null, games[0], "2014", 0, false, true, false).loadResult(stream);
        assertTrue(stream.streamUrl, stream.streamUrl.endsWith("/streams/game/2014090400-condensed.m3u8"));
    }

    @Test
    public void gameDetailFeeds() {
        // Each array is a name/value pair handed to ConfigManager.getValue when building the feed
        // URLs below.
        final String[] season = { "season", "2014" }, game = { "gameId", "2014091401" };
        final StatsParser.StatsResult stats = StatsParser.parse(mApp.getResources(),
                ConfigManager.getValue("gameStatsFeedUrl", null, season, game));
        assertEquals("MIN", stats.homeStats.teamName);
        assertEquals("NE", stats.awayStats.teamName);
        // Every away-team stat row must have a value, and the row name is the failure message.
        for (StatsParser.NFLGameState.NFLGameTeamState row : stats.awayStats.teamStates) {
            assertTrue(row.name, row.value != null);
        }
        // The second away stat row holds a made/attempted ratio with its percentage: 6 of 12 is
        // 50%.
        assertEquals("6/12 - 50%", stats.awayStats.teamStates[1].value);
        // Seven sections, each a title row and one player.
        assertEquals(14, stats.homeStats.playerStates.length);
        assertEquals("21/36", stats.homeStats.playerStates[1].values[1]);
        // The receiving title heads its last column, each receiver's longest catch, as LG.
        assertArrayEquals(new String[] { "Receiving", "LG" }, new String[] {
                stats.homeStats.playerStates[4].values[0], stats.homeStats.playerStates[4].values[4] });

        final SummaryPlay[] plays = SummaryParser.parse(ConfigManager.getValue("gameScoringFeedUrl", null, season, game));
        assertEquals(7, plays.length);

        // The same play-by-play URL is parsed twice, once by PlayByPlayParser for rows and once by
        // CommonParser into PlayByPlay for marks.
        final String pbp = ConfigManager.getValue("gamePbpFeedUrl", null, season, game);
        final PlayByPlayParser.PlayByPlayResult rows = PlayByPlayParser.parse(pbp, true);
        assertEquals(8, rows.all.length);
        assertEquals(4, rows.coach.length);
        final Mark[] marks = Mark.convertMarks(CommonParser.parse(pbp, new PlayByPlay()));
        // The 8 rows yield 7 marks.
        assertEquals(7, marks.length);
        assertEquals(Mark.TYPE_BIGPLAY, marks[0].getType());
        assertEquals("M. Diallo", marks[0].getPlayers()[1].getName());
        assertEquals("B/R/A/BRA000100", marks[0].getPlayers()[0].getImagePath());
        // The first mark's time matches the second row's archive time, which ties that mark to
        // rows.all[1].
        assertEquals(rows.all[1].getArchiveTime(), marks[0].getTime());
    }

    @Test
    public void aPlayTakesTheTypeOfItsFirstMappedStat() throws Exception {
        // A second server reads src/test/resources/data and lives only for this test. The finally
        // block stops it even if an assertion fails.
        final FeedServer own = new FeedServer(new File("src/test/resources/data"), 0);
        own.start();
        try {
            final String url = "http://localhost:" + own.getPort() + "/pbp.xml";
            // Both parsing paths must agree that the first play is an interception.
            assertEquals(Mark.TYPE_INTERCEPT, PlayByPlayParser.parse(url, false).all[0].getType());
            assertEquals(Mark.TYPE_INTERCEPT, Mark.convertMarks(CommonParser.parse(url, new PlayByPlay()))[0].getType());
        } finally {
            own.stop();
        }
    }

    @Test
    public void searchFindsPlays() {
        // ps=2 limits the page to two docs, as the rows param and the docs length confirm.
        // numFound counts every match, so it exceeds the page.
        final SearchResult found = SearchParser.parser(NFLAccountManager.getSearchUrl() + "query=touchdown&ps=2&pn=1");
        assertFalse(found.isNoAccess());
        assertEquals(2, found.getResponseHeader().getParams().getRows());
        final SearchResult.Doc[] docs = found.getResult().getDoc();
        assertEquals(2, docs.length);
        assertTrue(found.getResult().getNumFound() > 2);
        assertTrue(docs[0].getPlayDescription().contains("TOUCHDOWN"));
        // The game date must be in yyyy-MM-dd digit form.
        assertTrue(docs[0].getGameDate().matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void networkArchiveServesTheLastPage() {
        // This is ceiling division over 12 archived programs. With pageSize 5, (12+4)/5 = 3 pages,
        // and the last holds 12-2*5 = 2 programs. With pageSize 12, there is 1 page of 12.
        final int pageSize = SettingsUtil.getPageSize(), lastPage = (12 + pageSize - 1) / pageSize;
        final Program[][] programs = new Program[1][];
        final Paging[] paging = new Paging[1];
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Requesting lastPage checks that both the paging info and the short final page come back.
        new ArchivesTask(mApp, new TaskContext(), "gdr2014", false, false, lastPage, new ArchivesTask.ArchiveListaner() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onResult(Program[] prog, Paging page, boolean isRefresh) {
                programs[0] = prog;
                paging[0] = page;
            }

            @Override
            public void onError(String message, boolean removeListView) {
            }
        }).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(lastPage, paging[0].getPageNumber());
        assertEquals(lastPage, paging[0].getTotalPages());
        assertEquals(12 - (lastPage - 1) * pageSize, programs[0].length);
        // Program ids are numbered, so the last program of the archive is gdr2014-12.
        assertEquals("gdr2014-12", programs[0][programs[0].length - 1].getId());
    }

    @Test
    public void signInOpensRedZoneForASubscriber() {
        final String redZone = NFLAccountManager.getRedZoneEpisodesFeedUrl("rz2014");
        // Before signing in, the red zone feed reports no access.
        assertTrue(RedZoneWeeksParser.parse(redZone, false).isNoAccess());
        // A wrong password and an unknown email each return their failure code before the
        // successful login.
        assertEquals("loginfailed", NFLAccountManager.login("demo", "wrong", true).getCode());
        assertEquals("failedemail", NFLAccountManager.forgotPassword("nobody@example.com").getCode());
        assertEquals("loginsuccess", NFLAccountManager.login("demo", "demo1234", true).getCode());
        // The subscription is set on the server after login, so the rebuilt account below reads
        // it.
        server.setSubscription("demo", "SEASON_PLUS");
        try {
            final BaseAccount account = new AccountCallable(mAccountConfig).call();
            assertEquals("demo", account.getUserName());
            assertEquals("SEASON_PLUS", account.getSubscription());
            final RedZoneEpisodes episodes = RedZoneWeeksParser.parse(redZone, false);
            assertFalse(episodes.isNoAccess());
            assertEquals("Sun, 07/09/2014", episodes.getRedZoneEpisodes()[0].getReleaseDate());
        } finally {
            // The subscription and cookies are reset because the server and the account manager
            // outlast this test, and JUnit does not fix test order.
            server.setSubscription("demo", null);
            NFLAccountManager.clearCookies();
        }
    }

    @Test
    public void invalidPackagesAreLeftOut() {
        // The comma-separated list has a wildcard entry. WEEK* and PLAYOFFS remove every package
        // except SEASON_PLUS.
        ConfigManager.putParam("invalidPackages", "WEEK*, PLAYOFFS");
        final ArrayList<NFLPackages.NFLPackage> packages = NFLAccountManager.getPackages().getPackages();
        assertEquals(1, packages.size());
        assertEquals("SEASON_PLUS", packages.get(0).getSku());
    }
}
