/*
 * Drives casting end to end under Robolectric. A feed server on the default port feeds the app's
 * start, the splash screen brings up the app's cast manager, and the media routes that each test
 * adds act as the cast device. Tests cover connecting through the cast button, loading a game on
 * the receiver through the VideoView's media connection, the controller dialog and screen, handing
 * playback back to the phone, when a cast is ready to play, and refusing a live TV-blocked game.
 * Singletons are cleared before and after each test so that routes and connections don't carry
 * over.
 */
package com.garlavo.android.nfl.library.player.chromecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlavo.android.chromecast.provider.CastProvider;
import com.garlavo.android.nfl.basename.activity.SplashActivity;
import com.garlavo.android.nfl.basename.activity.VideoPlayerActivity;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.arguments.VideoArguments;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.impl.GameStreamRequest;
import com.garlavo.android.nfl.library.dao.parser.GamesParser;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.framework.application.BaseApplication;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.media.control.MediaRequest;
import com.garlavo.media.control.PlayerTest;
import com.garlavo.media.control.VideoView;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.j;

import feedserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The app's cast job against the stand-in cast device, which each test makes available itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * setUp gives the shadow player 60000 ms of media at this URL, so the phone's player can
     * prepare it once the cast ends.
     */
    private static final String VOD = "http://127.0.0.1/vod/game.mp4";

    private FeedServer mServer;
    private NFLCastManager mCast;
    private FragmentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Cleared before as well as after, since an earlier test may have left these set.
        resetSingletons();
        final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Installs a package entry named for Google Play services before the app starts, ahead of
        // the isEnabled check below.
        final PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.applicationInfo = new ApplicationInfo();
        services.applicationInfo.packageName = services.packageName;
        shadowOf(app.getPackageManager()).installPackage(services);
        // No base param is set here as AppStart does, so the server runs on
        // FeedServer.DEFAULT_PORT.
        mServer = new FeedServer(new File("stubs/data"), FeedServer.DEFAULT_PORT);
        mServer.start();
        // The splash loads the app config, then the server's; the app makes its cast manager
        // once both are in.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits for initialization by idling the main looper up to 500 times with 20 ms sleeps,
        // about 10 s in all; if the app never initializes, the loop just ends and the later steps
        // fail.
        for (int i = 0; i < 500 && !app.isInitialized(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        mCast = NFLCastManager.getInstance();
        assertTrue(mCast.isEnabled());
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOD), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        resetSingletons();
    }

    /** The router, the cast manager and the app's cast manager are made once a process. */
    private static void resetSingletons() throws Exception {
        // Clears the static sInstance field of each listed class through reflection; a class
        // without that field makes getDeclaredField throw and fails the test.
        for (Class<?> type : new Class<?>[] {MediaRouter.class, j.class, NFLCastManager.class}) {
            final Field field = type.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static Game[] games(String week) throws Exception {
        // Regular-season games for the given week, parsed with null and false for the remaining
        // arguments.
        return GamesParser.parseWeeklyGames("2014", "reg", week, null, null, false, false, false).getGames();
    }

    private NFLCastProvider gameProvider(int index) throws Exception {
        final Game game = games("1")[index];
        // The title is the away and home team ids joined by " @ ", for example GB @ SEA for game
        // 0, which the controller dialog must show later.
        final GameStreamRequest stream = new GameStreamRequest(StreamContext.newInstance(mActivity, true), game,
                "2014", 0, false, false, false);
        return new NFLCastProvider(mActivity, stream, game.getAwayTeam().getId() + " @ " + game.getHomeTeam().getId());
    }

    private void connect() {
        final MediaRouter router = MediaRouter.a(mActivity);
        // Idling lets the connection callbacks run before isConnected is checked.
        router.selectRoute(router.addRoute("Living Room TV"));
        ShadowLooper.idleMainLooper();
        assertTrue(mCast.isConnected());
    }

    /** Opens the game's player screen as the schedule does. */
    private VideoPlayerActivity openGame(Game game, boolean live) {
        final Intent intent = new Intent(mActivity, VideoPlayerActivity.class);
        // The live flag is what decides whether a block message can appear in the last test.
        intent.putExtras(VideoArguments.createGamesArguments("2014", "1", game, live, "game", 0, true));
        final VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Idling lets the player's posted setup, such as the cast panel and the message, settle
        // before the caller looks at it.
        ShadowLooper.idleMainLooper();
        return player;
    }

    private static String message(VideoPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.m_message)).getText().toString();
    }

    private static MediaRouteButton routeButton(ViewGroup bar) {
        // Only direct children are searched, and the first MediaRouteButton found is returned.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof MediaRouteButton) {
                return (MediaRouteButton) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no route button");
    }

    @Test
    public void castsAGameFromTheCastButtonAndReturnsItToThePhone() throws Exception {
        // The cast button as a screen adds it (NFLBaseActivity.addCastControlTag).
        final NFLCastButton bar = (NFLCastButton) mActivity.getLayoutInflater().inflate(R.layout.cast_button, null);
        bar.setDialogFactory(mCast.getMediaRouteDialogFactory());
        bar.setRouteSelector(mCast.getMediaRouteSelector());
        mActivity.setContentView(bar);
        // With no route the cast button stays hidden; adding one route makes it visible.
        assertEquals(View.GONE, bar.getVisibility());
        MediaRouter.a(mActivity).addRoute("Living Room TV");
        assertEquals(View.VISIBLE, bar.getVisibility());

        // With no connection the click opens the route chooser; the first child of its content is
        // the route list, and item 0 is the only route.
        routeButton(bar).performClick();
        ShadowLooper.idleMainLooper();
        final ListView routes = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content))
                .getChildAt(0);
        shadowOf(routes).performItemClick(0);
        ShadowLooper.idleMainLooper();
        assertTrue(mCast.isConnected());

        // The player as VideoPlayerFragment sets it up while casting.
        final VideoView video = new VideoView(mActivity);
        // The view needs a surface before it opens media; with the cast manager's connection set,
        // a request that carries a provider under CastProvider.KEY goes to the receiver.
        PlayerTest.createSurface(video);
        video.setMediaConnection(mCast.getConnection());
        final NFLCastProvider provider = gameProvider(0);
        final MediaRequest request = new MediaRequest(VOD);
        request.putParam(CastProvider.KEY, provider);
        video.openMedia(request);
        ShadowLooper.idleMainLooper();

        final RemoteMediaPlayer receiver = mCast.getRemoteMediaPlayer();
        // The receiver's media must match the provider, and the receiver must be playing.
        assertTrue(provider.matches(receiver.getMediaInfo()));
        assertEquals(4, video.getCurrentDecoder());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, mCast.getPlaybackStatus());

        // The route button opens the controller dialog while casting; it follows the receiver.
        routeButton(bar).performClick();
        ShadowLooper.idleMainLooper();
        final Dialog controller = ShadowDialog.getLatestDialog();
        assertEquals("GB @ SEA", ((TextView) controller.findViewById(R.id.titleView)).getText().toString());
        final ImageView playPause = (ImageView) controller.findViewById(R.id.playPauseView);
        // The pause icon shows while the receiver plays.
        assertEquals(R.drawable.ic_av_pause_sm_dark, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // Pausing the local view pauses the receiver, and the open dialog's icon switches to play
        // without being reopened.
        video.pauseMedia();
        ShadowLooper.idleMainLooper();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, mCast.getPlaybackStatus());
        assertEquals(R.drawable.ic_av_play_sm_dark, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // The dialog's text opens the controller screen, whose seek bar spans the device's stream.
        controller.findViewById(R.id.textContainer).performClick();
        final Activity screen = Robolectric.buildActivity(NFLVideoCastControllerActivity.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // Setting the bar to half its max and firing stop-tracking seeks the receiver: half of the
        // 60000 ms stream is 30000 ms.
        final SeekBar seekBar = screen.findViewById(R.id.cast_controller_seekbar);
        seekBar.setProgress(seekBar.getMax() / 2);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        ShadowLooper.idleMainLooper();
        assertEquals(30000, receiver.getApproximateStreamPosition());
        video.resumeMedia();
        ShadowLooper.idleMainLooper();
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, mCast.getPlaybackStatus());

        // After disconnecting, the view's own player (60000 ms) must go on from at least the
        // receiver's 30000 ms.
        mCast.disconnect();
        ShadowLooper.idleMainLooper();
        assertFalse(mCast.isConnected());
        // The phone's engine (a 60 s stand-in stream) goes on from the receiver's position.
        assertTrue(video.isPlaying());
        assertEquals(60000, video.getDuration());
        assertTrue(video.getCurrentPosition() >= 30000);
    }

    @Test
    public void readyToPlayOnlyWhenConnectedAndTheReceiverIsIdleOrPlaysTheSameGame() throws Exception {
        final NFLCastProvider game = gameProvider(0);
        final NFLCastProvider other = gameProvider(1);
        // Never ready while disconnected, whatever the game.
        assertFalse(mCast.isReadyPlay(game));
        connect();
        // An idle receiver is ready for any game; once game 0 is loaded, only that game counts,
        // and null never does.
        assertTrue(mCast.isReadyPlay(other));
        mCast.getRemoteMediaPlayer().load(mCast.getApiClient(), game.getMediaInfo(), true, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(mCast.isReadyPlay(game));
        assertFalse(mCast.isReadyPlay(other));
        assertFalse(mCast.isReadyPlay(null));

        // The player screen waits on its cast panel instead of taking over the receiver.
        final VideoPlayerActivity player = openGame(games("1")[1], false);
        final View panel = player.findViewById(R.id.m_cast_ready2play);
        assertEquals(View.VISIBLE, panel.getVisibility());
        player.findViewById(R.id.m_cast_ready2play_play).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aLiveTvBlockedGameIsRefusedOnlyWhileCastingOrMirroring() throws Exception {
        // SEA @ SD, live and blacked out on TV in the stand-in's data.
        final Games week = GamesParser.parseWeeklyGames("2014", "reg", "2", NFLUtils.getPeriodTexts(mActivity), "2014",
                true, true, false);
        GamesParser.mergeWeeklyGameWithExtras(week,
                GamesParser.parseWeeklyGamesExtra("2014", "reg", "2", null, null, false, false).getGamesExtras(), false);
        final Game game = week.getGames()[2];
        // Set before any screen opens, so the mirroring case at the end can be refused.
        ConfigManager.putParam("disableCastMirror", "true");
        final String casting = mActivity.getString(R.string.GAMES_BLOCK_CHROMECAST);
        final String mirroring = mActivity.getString(R.string.GAMES_BLOCK_CHROMECAST_MIRROR);
        // Neither casting nor mirroring, so the message must match neither block text.
        final String alone = message(openGame(game, true));
        assertNotEquals(casting, alone);
        assertNotEquals(mirroring, alone);

        connect();
        assertEquals(casting, message(openGame(game, true)));
        mCast.disconnect();
        // After disconnecting, a second display added through ShadowDisplayManager counts as
        // mirroring, and the mirror message must appear.
        ShadowDisplayManager.addDisplay("w640dp-h360dp");
        assertEquals(mirroring, message(openGame(game, true)));
    }
}
