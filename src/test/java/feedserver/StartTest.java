/*
 * Runs the whole app through Start.run and checks the printed screen strings. The phone and tablet
 * must reach the main screen, and the main screen must come back from saved state after its
 * process is reset. A disabled app must stop on the splash dialog, and a tablet sign-in must lead
 * to picks. Each check looks for quoted texts, the activity line, the "== dialog" marker or
 * "ProgressBar" in those strings.
 */
package feedserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nfl.basename.activity.MainActivity;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.framework.application.BaseApplication;

import java.lang.reflect.Method;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app against the feed server stand-in, started as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void phoneStartsOnTheCurrentWeeksGames() throws Exception {
        // Two screens are expected: the splash, then the main screen it starts.
        assertMainScreen(Start.run(true, null), "MainActivity");
    }

    @Test
    @Config(qualifiers = Start.TABLET)
    public void tabletStartsOnTheCurrentWeeksGames() throws Exception {
        assertMainScreen(Start.run(true, null), "MainActivity_Tablet");
    }

    /** The process dies behind the phone's main screen; the screen comes back from its saved state. */
    @Test
    public void phoneCurrentWeekLoadsAfterARestore() throws Exception {
        // A one-element array lets the lambda hand its result out.
        final String[] screen = new String[1];
        Start.run(true, main -> {
            final Bundle saved = new Bundle();
            new Instrumentation().callActivityOnSaveInstanceState(main, saved);
            final Parcel parcel = Parcel.obtain();
            // Writing the bundle to a parcel and reading it back keeps only what survives a real
            // process death; the rewind to position 0 is needed before reading.
            saved.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            final Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
            // Without the app's class loader, the app's own Parcelable values could not be read
            // back.
            restored.setClassLoader(main.getClassLoader());
            // reset is not public, so it is called by reflection to drop the application's
            // in-memory state as a new process would.
            final Method reset = BaseApplication.class.getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(main.getApplication());
            // setup runs create through resume with the restored bundle, on a fresh activity built
            // from the old intent.
            screen[0] = Start.settle(Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup(restored).get());
        });
        assertTrue(screen[0], screen[0].contains("\"NEW ENGLAND\"") && !screen[0].contains("ProgressBar"));
    }

    @Test
    public void disabledAppEndsTheSplashInItsDialog() throws Exception {
        final List<String> screens = Start.run(false, null);
        final String splash = screens.get(0);
        // Exactly one screen, because the splash never starts another activity.
        assertTrue(splash, screens.size() == 1 && splash.startsWith("== SplashActivity")
                && splash.contains("== dialog") && splash.contains("\"This version of the app is no longer supported.\""));
    }

    /** Sign in to fantasy, open weekly pick'em (which makes the entry and joins the group) and pick. */
    @Test
    @Config(qualifiers = Start.TABLET)
    public void fantasySignInLeadsToWeeklyPicks() throws Exception {
        final String[] screen = new String[1];
        Start.run(true, main -> {
            signInToFantasy(main);
            Start.tap(main, "Weekly Pick'em");
            Start.settle(main);
            // The away team of the week's last game, the one not played yet.
            View chicago = null;
            for (View view : Start.views(main.getWindow().getDecorView(), new ArrayList<View>())) {
                // Each shown match replaces the one before, so the view left is the last one in
                // tree order.
                chicago = view.getId() == R.id.awayteam_logo && view.isShown() ? view : chicago;
            }
            chicago.performClick();
            screen[0] = Start.settle(main);
        });
        assertTrue(screen[0], screen[0].contains("\"BEARS Picked\"") && screen[0].contains("\"Leaderboard\""));
    }

    /** Opens fantasy from the tablet's menu and signs in there. */
    static void signInToFantasy(Activity main) throws InterruptedException {
        // The menu text comes from resources, so the tap follows the app's own strings.
        Start.tap(main, main.getString(R.string.MENU_FANTASY));
        Start.settle(main);
        ((TextView) main.findViewById(R.id.fantasy_tab_login_editor_username)).setText("demo");
        ((TextView) main.findViewById(R.id.fantasy_tab_login_editor_password)).setText("demo1234");
        main.findViewById(R.id.fantasy_tab_login_btn_sign_up).performClick();
        Start.settle(main);
    }

    /** The last screen is the main one, on week 2 of 2014 (the data's current week) with its games. */
    private static void assertMainScreen(List<String> screens, String activity) {
        final String main = screens.get(screens.size() - 1);
        // The newline after the name keeps "MainActivity" from matching "MainActivity_Tablet";
        // size 2 means splash, then main.
        assertTrue(main, screens.size() == 2 && main.startsWith("== " + activity + "\n") && main.contains("\"WEEK 2\"")
                && main.contains("\"NEW ENGLAND\"") && main.contains("\"MINNESOTA\"") && main.contains("\"CHICAGO\""));
        assertFalse(main, main.contains("== dialog"));
    }
}
