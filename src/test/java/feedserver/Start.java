/*
 * The start: the host's part of running the app here. It starts the feed server stand-in,
 * launches the launcher activity (SplashActivity) under Robolectric, starts each activity the app
 * asks for, and prints every screen it reaches: the views that show on it with their texts, and
 * any dialog over it. Run by `mvn -B -q test -Dtest=Start#phone` (or Start#tablet).
 */
package feedserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garlavo.android.nfl.basename.activity.SplashActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The phone and tablet tests take the same path. Only the resource qualifiers that Robolectric
 * applies differ, so the app can pick other layouts and activities for the larger screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** A tablet's screen, as the tablet tests and the start use it. */
    static final String TABLET = "w1024dp-h600dp-land";

    /**
     * Upper bound for one settle call: after 30 s it returns whatever screen it has, without
     * failing.
     */
    private static final long WAIT_MILLIS = 30000;

    /** The feed server stand-in while run runs, for a test's own calls such as setSubscription. */
    static FeedServer server;

    /** What a test does on the last screen reached, while the server still runs. */
    interface Then {
        /**
         * Declared to throw Exception so that test lambdas can call the waiting and reflective
         * helpers directly.
         */
        void on(Activity activity) throws Exception;
    }

    @Test
    public void phone() throws Exception {
        run(true, null);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tablet() throws Exception {
        run(true, null);
    }

    /**
     * Starts the server on the port that the base param of config.xml names, with the server
     * config's app enabled or not, launches the app and follows it until a screen settles that
     * starts no other activity. Prints and returns each screen reached; the server stops at the end.
     */
    static List<String> run(boolean appEnabled, Then then) throws Exception {
        return run(appEnabled, null, then);
    }

    /** As run, and started runs on each activity once it has started, before its screen settles. */
    static List<String> run(boolean appEnabled, Then started, Then then) throws Exception {
        // Set on the static field before the app launches, so callbacks reach the running server;
        // its files are read from stubs/data relative to the working directory.
        server = new FeedServer(new File("stubs/data"), FeedServer.DEFAULT_PORT);
        server.setAppEnabled(appEnabled);
        final List<String> screens = new ArrayList<String>();
        // Stopped in the finally block, so a failing callback or activity still frees the port for
        // the next test.
        server.start();
        try {
            // An explicit launcher intent, as the home screen sends it; the loop below reads its
            // component to know which class to build.
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            Activity activity = null;
            while (intent != null) {
                // Each started intent must name its component, since the class is loaded from that
                // name. Create and start run first, so started sees a live activity before
                // postCreate, resume and visible.
                final ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create().start();
                activity = controller.get();
                if (started != null) {
                    started.on(activity);
                }
                controller.postCreate(null).resume().visible();
                final String screen = settle(activity);
                screens.add(screen);
                System.out.println(screen);
                // Takes the intent off the queue, so the next settle sees none pending; null ends
                // the loop and leaves the last activity resumed for then.
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (then != null) {
                then.on(activity);
            }
        } finally {
            server.stop();
        }
        return screens;
    }

    /**
     * Lets the app run until its screen has stayed the same for a second with nothing loading
     * (or under a dialog), or until it starts another activity. Returns the screen.
     */
    static String settle(Activity activity) throws InterruptedException {
        String screen = screen(activity);
        // Counts polls in a row whose text is identical; ten 100 ms polls make the second of
        // stillness.
        int unchanged = 0;
        // Polling stops at the deadline, on a pending started activity, or after ten unchanged
        // polls; a ProgressBar without a dialog keeps it going whatever the count. E.g. a spinner
        // frozen with no dialog polls for the full 30 s, while the same spinner under a dialog
        // stops after about a second.
        for (long end = System.currentTimeMillis() + WAIT_MILLIS; System.currentTimeMillis() < end
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
                && (unchanged < 10 || screen.contains("ProgressBar") && !screen.contains("== dialog")); ) {
            // Runs the main-thread tasks queued so far; the sleep gives background threads, such
            // as requests to the server, real time to answer.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            final String last = screen;
            screen = screen(activity);
            unchanged = screen.equals(last) ? unchanged + 1 : 0;
        }
        return screen;
    }

    /** Taps the view with this text, or the list row that holds it, as a user does. */
    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text, false);
    }

    /** Taps the view under root with this text (only a shown, enabled one if asked), or its row. */
    static void tap(View root, String text, boolean shownOnly) {
        // Matches are tried in tree order; one with neither a clickable ancestor nor a list above
        // it is passed over, and the search goes on.
        for (View view : views(root, new ArrayList<View>())) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                    && (!shownOnly || view.isShown() && view.isEnabled() && view.getGlobalVisibleRect(new Rect()))) {
                // Climbs from the matched view itself. At each level a list parent wins over
                // clickability, and the walk ends where the parent is no longer a View.
                for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                    if (row.getParent() instanceof AdapterView) {
                        final AdapterView<?> list = (AdapterView<?>) row.getParent();
                        final int position = list.getPositionForView(row);
                        list.performItemClick(row, position, list.getItemIdAtPosition(position));
                        return;
                    } else if (row.isClickable()) {
                        row.performClick();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("Nothing to tap shows \"" + text + "\"");
    }

    /**
     * Pre-order, so a parent comes before its children. It appends into the given list and returns
     * that list, so callers pass a new one.
     */
    static List<View> views(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), views);
            }
        }
        return views;
    }

    /** The activity's name, then the views that show on its window and on its dialogs. */
    static String screen(Activity activity) {
        final StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        print(activity.getWindow().getDecorView(), "", screen);
        // The shadow's list keeps dialogs that were shown and later dismissed, so only those still
        // showing are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                screen.append("== dialog\n");
                print(dialog.getWindow().getDecorView(), "", screen);
            }
        }
        return screen.toString();
    }

    private static void print(View view, String indent, StringBuilder screen) {
        // A hidden or fully clipped view is left out together with its whole subtree; each level
        // adds two spaces of indent.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        screen.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            // Quoted, so tests can look for a whole text such as "WEEK 2" together with its
            // quotes.
            screen.append(" \"").append(((TextView) view).getText()).append('"');
        }
        screen.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ", screen);
            }
        }
    }
}
