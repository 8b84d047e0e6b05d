/*
 * Drives the video features inside Start.run callbacks: game details, archived, condensed, coaches
 * and live games with the player's controls, the two live channels, play search, and the paywall
 * for an unpaid user. The local tap and settle wrap Start's versions. Taps reach only shown,
 * enabled views, and each settle also gives new video views a surface, advances the main looper by
 * a second and finishes scrolls. signIn must come first for anything that plays, and next starts
 * whatever activity the app asked for. Playback is judged by the shown controller: it must be
 * playing, with a data source that ends in the expected path.
 */
package feedserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.Subscription;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionActivity;
import com.garlavo.android.nfl.library.ui.widget.NFLBitrateSelector;
import com.garlavo.android.nfl.library.ui.widget.NFLVideoController;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.media.control.MediaConfigurator;
import com.garlavo.media.control.PlayerTest;
import com.garlavo.media.control.VideoView;
import com.garlavo.media.control.impl.CommonBaseSelector;
import com.garlavo.media.nfl.widget.BigPlayBar_Base;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The watching jobs, run as Start runs the app against the feed server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    /**
     * Video views that already have a surface, compared by identity. Being static, it lasts across
     * the tests of the class, so each view gets only one surface.
     */
    private static final Set<View> SURFACES = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());

    /** Game details (play-by-play, scoring summary, stats) and the preview, for a user who has not paid. */
    @Test
    public void gameDetailsAndPreviewFromTheSchedule() throws Exception {
        Start.run(true, main -> {
            // The team name is a schedule row, tapped to open its game.
            tap(main, "NEW ENGLAND");
            final List<String> details = texts(main);
            assertTrue(details.toString(), details.contains("J. Aldana kicks 65 yards from MIN 35, touchback.")
                    && details.contains("L. Okafor 4 yard run (S. Varga kick)") && details.contains("22/31")
                    && details.contains("Subscribe to watch"));
            // An unpaid user's player has requested nothing.
            assertEquals(null, controller(main).getMediaRequest());
            // Back to the schedule, settled before the next tap looks for its row.
            main.onBackPressed();
            settle(main);
            // A game not played yet opens its preview.
            tap(main, "CHICAGO");
            final List<String> preview = texts(main);
            assertTrue(preview.toString(), preview.contains("BEARS") && preview.contains("49ERS"));
        });
    }

    /** A subscriber plays the archived game and uses each control, then the condensed game, coaches film and a live game. */
    @Test
    public void subscriberPlaysGamesWithTheControls() throws Exception {
        Start.run(true, main -> {
            signIn(main);
            tap(main, "NEW ENGLAND");
            // The same controller is kept to check pause, seek, bitrate and full screen.
            final NFLVideoController player = assertPlays(main, "2014091401-archive.m3u8");
            tap(main, "Pause");
            assertFalse(player.isPlaying());
            tap(main, "Play");
            final SeekBar seekBar = main.findViewById(R.id.m_seek_bar);
            seekBar.setProgress(seekBar.getMax() / 2);
            // setProgress alone is not a user's drag; the listener's stop-tracking call is what a
            // released thumb sends.
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            settle(main);
            // Half the bar must land at 30 s or later, with the video still playing.
            assertTrue(player.isPlaying() && player.getCurrentPosition() >= 30000);
            tap(main, "800kbps");
            // The bitrate selector's popup is not in the window's tree, so its content is searched
            // directly.
            tapIn(((CommonBaseSelector) views(main.getWindow().getDecorView(), NFLBitrateSelector.class).get(0)).getPopupContent(), "1600kbps");
            assertEquals("1600kbps", player.getCurrentBitrate().toString());
            final CommonBaseSelector captions = main.findViewById(R.id.m_closed_caption);
            captions.performClick();
            ((CheckBox) captions.getPopupContent().findViewById(R.id.nfl_player_closed_caption)).performClick();
            // The stored default caption setting reads 1 once the box is checked.
            assertEquals(1, MediaConfigurator.DefaultMediaConfigurator.newVideoInstance(main).getDefaultClosedCaption());
            tap(main, "Full screen");
            assertTrue(player.isFullScreen());
            // Back leaves full screen first instead of closing the activity.
            main.onBackPressed();
            assertFalse(player.isFullScreen());
            tap(main, "Condensed");
            // Sources are matched by suffix, so any game's condensed stream passes.
            assertPlays(main, "-condensed.m3u8");
            tap(main, "Coaches film");
            assertPlays(main, "-coach.m3u8");
            main.onBackPressed();
            settle(main);
            tap(main, "SEATTLE");
            assertPlays(main, "2014091403-live.m3u8");
        });
    }

    /**
     * On the tablet's pane: a big play's mark seeks to its play, the full-screen schedule leaves
     * full screen, and the captions' options open their screen.
     */
    @Test
    @Config(qualifiers = Start.TABLET)
    public void tabletBigPlaysAndFullScreenSchedule() throws Exception {
        Start.run(true, main -> {
            signIn(main);
            tap(main, "NEW ENGLAND");
            main.findViewById(R.id.main_scores).performClick();
            settle(main);
            tap(main, "Big plays");
            final BigPlayBar_Base bar = main.findViewById(R.id.m_bigplay_bar);
            // The first mark, 5 s into the 60 s video.
            bar.onSingleTapUp(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, (bar.getWidth() - 4) / 12f, bar.getHeight() / 2f, 0));
            // The tap opens a popup window, read as the application's latest one.
            final View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("T. Brandt pass deep right to M. Diallo for 41 yards.", ((TextView) popup.findViewById(R.id.description)).getText());
            popup.findViewById(R.id.watch).performClick();
            settle(main);
            final NFLVideoController player = controller(main);
            // Watching the play seeks to its mark, between 5 s and 10 s.
            assertTrue(player.getCurrentPosition() >= 5000 && player.getCurrentPosition() < 10000);
            assertFalse(texts(main).contains("Exit full screen"));
            tap(main, "Full screen");
            tap(main, "Exit full screen");
            assertFalse(player.isFullScreen());
            final CommonBaseSelector captions = main.findViewById(R.id.m_closed_caption);
            captions.performClick();
            captions.getPopupContent().findViewById(R.id.nfl_player_cc_option).performClick();
            // Asked for only: Robolectric's Spinner reports the options' first selection at once,
            // before the screen's preview exists, where a device reports it on layout.
            assertEquals(ClosedCaptionActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        });
    }

    /** The network channel live, its guide, and an archive show paged by pulling up and played. */
    @Test
    public void networkLiveGuideAndArchives() throws Exception {
        Start.run(true, main -> {
            signIn(main);
            open(main, R.string.MENU_NETWORK);
            tap(main, "Watch live");
            assertPlays(next(), "/channel/1.m3u8");
            tap(main, "Guide");
            // Taps the first title shaped like a date: a word, a day number, a comma and a
            // four-digit year.
            tap(main, ((TextView) views(main.getWindow().getDecorView(), TextView.class).stream()
                    .filter(view -> view.getId() == R.id.title && view.getText().toString().matches("\\w+ \\d+, \\d{4}"))
                    .findFirst().get()).getText().toString());
            assertTrue(texts(main).contains("Primetime Preview"));
            tap(main, "Archive");
            tap(main, "Game Day Review");
            final PullToRefreshListView archive = main.findViewById(R.id.archive_list);
            final ListView list = archive.getRefreshableView();
            // Two rows beyond the first page of ten items are counted with them.
            assertEquals(10 + 2, list.getCount());
            // Moving to the end puts the list at its bottom, where an upward pull asks for more.
            list.setSelection(list.getCount() - 2);
            settle(main);
            final float y = archive.getHeight() / 2f;
            // An upward drag at x 10: down at half height, two moves 400 px higher, then up.
            for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
                archive.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, action == MotionEvent.ACTION_DOWN ? y : y - 400, 0));
            }
            settle(main);
            // The pull loaded two more items.
            assertEquals(12 + 2, list.getCount());
            // Scrolls to the end again, so the newly loaded row exists as a view before it is
            // tapped.
            list.setSelection(list.getCount() - 2);
            settle(main);
            tap(main, "Game Day Review 2014, Week 12");
            assertPlays(next(), "/video/gdr2014-12.m3u8");
        });
    }

    /** RedZone live while a week is on air, and an archived episode. */
    @Test
    public void redZoneLiveAndEpisodes() throws Exception {
        Start.run(true, main -> {
            signIn(main);
            open(main, R.string.MENU_REDZONE);
            tap(main, "Watch live");
            // Watch live opens a new activity, so the player is looked up on the one that next
            // starts.
            assertPlays(next(), "/channel/2.m3u8");
            tap(main, "RedZone Week 2");
            assertPlays(next(), "/video/rz2014-02.m3u8");
        });
    }

    /** Play search with a team filter, and the play found played from its time in the game. */
    @Test
    public void searchPlaysWithFilters() throws Exception {
        Start.run(true, main -> {
            signIn(main);
            open(main, R.string.MENU_SEARCH);
            search(main, "touchdown");
            // The query finds five plays before any filter is set.
            assertTrue(texts(main).contains("5 OF 5 RESULTS"));
            tap(main, "ALL TEAMS");
            final View teams = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // List rows exist only for positions on screen, so the list is scrolled to row 9
            // before its team can be tapped.
            views(teams, ListView.class).get(0).setSelection(9);
            settle(main);
            tapIn(teams, "Dallas Cowboys");
            settle(main);
            assertTrue(texts(main).toString(), texts(main).contains("1 OF 1 RESULTS"));
            tap(main, "G. Rinaldi pass short right to O. Bauer for 12 yards, TOUCHDOWN.");
            // The found play starts the game's archive at 8 s or later, its time in the game.
            assertTrue(assertPlays(next(), "/game/2014080701-archive.m3u8").getCurrentPosition() >= 8000);
        });
    }

    /** The tablet's search page plays a found play in its pane, then the play's coaches film. */
    @Test
    @Config(qualifiers = Start.TABLET)
    public void tabletSearchPlaysAPlayAndItsCoachesFilm() throws Exception {
        Start.run(true, main -> {
            signIn(main);
            open(main, R.string.MENU_SEARCH);
            search(main, "touchdown");
            tap(main, "C. Hollis pass short middle to A. Petrov for 18 yards, TOUCHDOWN.");
            // At least 42 s in, where this play starts.
            assertTrue(assertPlays(main, "2014091401-archive.m3u8").getCurrentPosition() >= 42000);
            tap(main, "Coaches film");
            assertPlays(main, "2014091401-coach.m3u8");
        });
    }

    /** Without a subscription the live channels and the plays stay closed. */
    @Test
    public void unpaidUserIsKeptFromTheVideo() throws Exception {
        Start.run(true, main -> {
            final String noSubscription = main.getString(R.string.VIDEO_NO_SUBSCRIPTION_CONTENT);
            open(main, R.string.MENU_NETWORK);
            // The button's text is the failure message.
            assertFalse(((TextView) main.findViewById(R.id.network_live)).getText() + "", main.findViewById(R.id.network_live).isEnabled());
            open(main, R.string.MENU_REDZONE);
            assertTrue(texts(main).contains(noSubscription));
            open(main, R.string.MENU_SEARCH);
            search(main, "touchdown");
            tap(main, "C. Hollis pass short middle to A. Petrov for 18 yards, TOUCHDOWN.");
            // A dialog shows instead of a player, and no activity was asked for.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        });
    }

    /** Signs demo in with a subscription, as the account page's sign-in does, and tells the screens. */
    private static void signIn(Activity main) throws Exception {
        // The server's subscription is set before login, so checkSubscription returns it.
        Start.server.setSubscription("demo", "SEASON_PLUS");
        NFLAccountManager.login("demo", "demo1234", true);
        final Subscription subscription = NFLAccountManager.checkSubscription();
        final BaseAccount account = CustomData.getCurrentInstance().getAccount();
        // User name and subscription type come from the server's answer, not from the values
        // passed to login.
        account.setUserName(subscription.getUserName());
        account.setSubscription(subscription.getType());
        // The broadcast tells the shown screens that the account changed, and settle lets them
        // redraw.
        main.sendBroadcast(new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        settle(main);
    }

    private static void search(Activity main, String query) throws Exception {
        final EditText text = main.findViewById(R.id.search_edit_text);
        text.setText(query);
        // The keyboard's search key sends IME_ACTION_SEARCH; calling onEditorAction does the same.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(main);
    }

    /** Opens the menu's page with this title. */
    private static void open(Activity main, int title) throws Exception {
        // Opens the menu and settles, so its entries exist before the tap.
        main.findViewById(R.id.main_menu).performClick();
        settle(main);
        tap(main, main.getString(title));
    }

    /** Taps the shown, enabled view with this text (or its row), then lets the app run. */
    private static void tap(Activity activity, String text) throws Exception {
        tapIn(activity.getWindow().getDecorView(), text);
        settle(activity);
    }

    private static void tapIn(View root, String text) {
        // Only a shown, enabled view counts, unlike Start.tap(Activity, String).
        Start.tap(root, text, true);
    }

    /**
     * Start.settle, with the device's part: each new video view gets its surface, a second passes
     * and the views finish scrolling.
     */
    private static void settle(Activity activity) throws Exception {
        Start.settle(activity);
        // Every shown video view not yet in SURFACES gets a surface once, and the app settles
        // after each so playback can start.
        for (VideoView video : views(activity.getWindow().getDecorView(), VideoView.class)) {
            if (video.isShown() && SURFACES.add(video)) {
                PlayerTest.createSurface(video);
                Start.settle(activity);
            }
        }
        // Advances the main looper's clock by one second, running the delayed tasks that fall due.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (View view : views(activity.getWindow().getDecorView(), View.class)) {
            // computeScroll moves each view one scroller step on, as a frame would.
            view.computeScroll();
        }
        // Settles again for whatever the second and the scrolls set off.
        Start.settle(activity);
    }

    /** Starts the activity that the app asked for, as Start does. */
    private static Activity next() throws Exception {
        // Consumes the queued intent, so Start.settle does not stop at once because of it.
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle(activity);
        return activity;
    }

    /** The shown player, which must be playing this source. */
    private static NFLVideoController assertPlays(Activity activity, String source) {
        final NFLVideoController player = controller(activity);
        // The data source is the failure message.
        assertTrue(player.getMediaRequest().getDataSource(), player.isPlaying() && player.getMediaRequest().getDataSource().endsWith(source));
        return player;
    }

    private static NFLVideoController controller(Activity activity) {
        // The first shown controller in tree order; with none shown, get throws
        // NoSuchElementException.
        return views(activity.getWindow().getDecorView(), NFLVideoController.class).stream().filter(View::isShown).findFirst().get();
    }

    /** The texts of the shown text views, pages beside the current one included. */
    private static List<String> texts(Activity activity) {
        final List<String> texts = new ArrayList<String>();
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            // isShown checks visibility up the tree, not position on screen, which is why
            // neighbouring pages count.
            if (view.isShown()) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /**
     * Filters the pre-order list from Start.views by type, keeping tree order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        final List<T> found = new ArrayList<T>();
        for (View view : Start.views(root, new ArrayList<View>())) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
        }
        return found;
    }
}
