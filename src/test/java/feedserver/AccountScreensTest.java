/*
 * Walks the account, settings, messages, sharing and TV-provider login screens under Robolectric
 * the way a user would, by tapping labelled views and checking the text of the screens that
 * result. The static helpers open, back and tap play the system's part in switching activities.
 * open takes the next intent the application started, pauses and stops the current activity, and
 * builds the new one. back replays restart, start, result delivery and resume on the activity
 * underneath. accountPage, signInPage and signIn chain these helpers into the settings, account
 * and sign-in path that several tests share, and tearDown resets the process-wide singletons the
 * tests switch on.
 */
package feedserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.facebook.Session;
import com.garlavo.android.adobepass.ui.fragment.BaseAdobePassLoginFragment;
import com.garlavo.android.nfl.basename.activity.AccountSubscribeAcitvity;
import com.garlavo.android.nfl.basename.activity.AdobePassLoginActivity;
import com.garlavo.android.nfl.basename.activity.MessageActivity;
import com.garlavo.android.nfl.basename.activity.SplashActivity;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.bean.arguments.FreeGameArguments;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.media.control.VideoClosedCaptionDrawer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The account side, settings, messages and sharing, walked through the screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /** The sandbox's singletons outlive a test: the provider login, its sign-in and Facebook's session. */
    @After
    public void tearDown() {
        // Several tests turn provider login on in their splash callback, so turning it off here
        // keeps the next test on the regular account path.
        NFLManager.getInstance().setUsingAdobepass(false);
        // Tests authenticate and authorize on the AccessEnabler singleton directly, and logging
        // out drops that grant so a later test does not start signed in with a provider.
        AccessEnabler.getInstance(RuntimeEnvironment.getApplication()).logout();
        // facebookShareShowsThePost opens the active session, and clearing it keeps that open
        // session out of later tests.
        Session.setActiveSession(null);
    }

    /** Taps the text, if any, and opens the activity the app asked for over this one, as the system does. */
    static Activity open(Activity from, String tap) throws Exception {
        // A null tap means an earlier step already started the activity, as with open(main, null)
        // after a sign-out or after a message's callback.
        if (tap != null) {
            Start.tap(from, tap);
        }
        // getNextStartedActivity takes the intent off the shadow application's queue, so each call
        // opens one activity and a second call needs another start.
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started over " + from, intent);
        // Pausing and stopping the covered activity matches what the system does when another
        // activity comes over it, and back restarts it later.
        new Instrumentation().callActivityOnPause(from);
        new Instrumentation().callActivityOnStop(from);
        // The class is resolved from the intent's component name, so only explicit intents can be
        // opened; setup() drives the new activity through create, start and resume.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Settling before returning lets callers read or tap the new screen straight away.
        Start.settle(activity);
        return activity;
    }

    /** Returns from a finished activity to the one under it, with its result. */
    static String back(Activity to, Activity from) throws Exception {
        // back only models a return from an activity that finished itself, such as a page after
        // Close or a successful sign-in.
        assertTrue(from + " is still open", from.isFinishing());
        final Instrumentation instrumentation = new Instrumentation();
        // Restart and start come before the result and resume comes after it, which is the order
        // in which the framework calls onActivityResult.
        instrumentation.callActivityOnRestart(to);
        instrumentation.callActivityOnStart(to);
        // The finished activity's own intent is passed as the request, together with the result
        // code and result intent it set before finishing.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        instrumentation.callActivityOnResume(to);
        // The settled text of the activity returned to is what tests search for quoted labels.
        return Start.settle(to);
    }

    /** Taps the view with this text on a dialog shown over the activity, else on the activity. */
    static void tap(Activity activity, String text) {
        // The isShowing check in the loop keeps a dialog that is no longer on screen from taking
        // the tap.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            for (View view : Start.views(dialog.getWindow().getDecorView(), new ArrayList<View>())) {
                // contentEquals compares the view's CharSequence by its characters, so styled text
                // still matches; the first match in a showing dialog is clicked and the search
                // stops.
                if (dialog.isShowing() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                    view.performClick();
                    return;
                }
            }
        }
        // When no showing dialog has the text, the tap goes to the activity's own views instead.
        Start.tap(activity, text);
    }

    /**
     * Returns the last URL loaded into the first WebView in the activity's view tree, or null when
     * the tree has no WebView.
     */
    static String url(Activity activity) {
        for (View view : Start.views(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view instanceof WebView) {
                return shadowOf((WebView) view).getLastLoadedUrl();
            }
        }
        return null;
    }

    /** Settings, then Account, as the phone's menu does it. */
    private static Activity accountPage(Activity main) throws Exception {
        // The settings entry is found through its string resource, while Account is matched by its
        // label.
        Start.tap(main, main.getString(R.string.MENU_SETTINGS));
        Start.settle(main);
        return open(main, "Account");
    }

    /** Opens the sign-in page from the account page and signs in there. */
    private static Activity signInPage(Activity account, String userName, String password) throws Exception {
        // The fields and the button are reached by id rather than by text, so the credentials go
        // straight into the two inputs.
        final Activity signIn = open(account, "Sign in");
        ((TextView) signIn.findViewById(R.id.account_signin_username)).setText(userName);
        ((TextView) signIn.findViewById(R.id.account_signin_password)).setText(password);
        // On success the sign-in activity finishes, which signIn's back call requires; on refusal
        // it stays open with a dialog, as unpaidSignInIsRefused reads it.
        signIn.findViewById(R.id.account_signin).performClick();
        Start.settle(signIn);
        return signIn;
    }

    /** Signs in from the account page and returns to the main screen. */
    private static String signIn(Activity main, String userName, String password) throws Exception {
        final Activity account = accountPage(main);
        // Unwinds twice, from the sign-in page to the account page and then to the main screen,
        // and returns the main screen's text.
        back(account, signInPage(account, userName, password));
        return back(main, account);
    }

    @Test
    public void subscriberSignsInAndOutThroughSettings() throws Exception {
        Start.run(true, main -> {
            // The subscription is registered with the test server before signing in; without one,
            // unpaidSignInIsRefused gets the failure dialog.
            Start.server.setSubscription("demo", BaseAccount.SKU_SEASON_PLUS);
            signIn(main, "demo", "demo1234");
            // Once signed in, Account on the main screen shows a popup in place rather than
            // starting an activity, and the popup lists the user and the status.
            Start.tap(main, "Account");
            final String popup = Start.settle(main);
            assertTrue(popup, popup.contains("\"demo\"") && popup.contains("\"Subscribed\""));
            // The class's own tap is used here, not Start.tap, because Sign out sits on the popup
            // dialog.
            tap(main, "Sign out");
            Start.settle(main);
            // Signing out starts the account activity again, so open(main, null) picks up that
            // intent, and the page must offer Sign in with no welcome text.
            final String account = Start.screen(open(main, null));
            assertTrue(account, account.contains("\"Sign in\"") && !account.contains("Welcome"));
        });
    }

    @Test
    public void unpaidSignInIsRefused() throws Exception {
        Start.run(true, main -> {
            final String screen = Start.screen(signInPage(accountPage(main), "demo", "demo1234"));
            // The refusal shows as a dialog over the sign-in page, not as a return to the account
            // page.
            assertTrue(screen, screen.contains("== dialog") && screen.contains(main.getString(R.string.ACCOUNT_SIGNIN_FAILED)));
        });
    }

    @Test
    public void forgotPasswordSendsTheMail() throws Exception {
        Start.run(true, main -> {
            final Activity account = accountPage(main);
            final Activity signIn = open(account, "Sign in");
            // The forgotten-password form appears inside the same activity, so it is settled
            // before its username field is written.
            Start.tap(signIn, "Forgot your password?");
            Start.settle(signIn);
            ((TextView) signIn.findViewById(R.id.account_forget_username)).setText("fan@example.com");
            Start.tap(signIn, "Send");
            Start.settle(signIn);
            // Success is reported only as a toast, read back through ShadowToast.
            assertEquals(main.getString(R.string.ACCOUNT_SEND_EMAIL_SUCCESS), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void registerAndPurchasePagesOpen() throws Exception {
        Start.run(true, main -> {
            final Activity account = accountPage(main);
            final Activity purchase = open(account, "Subscribe");
            // Subscribe opens a web page activity whose purchase URL carries a query string.
            assertTrue(url(purchase), url(purchase).contains("/web/purchase.html?"));
            // Close finishes the purchase page, which back then asserts before returning to the
            // account page.
            Start.tap(purchase, "Close");
            back(account, purchase);
            final Activity signIn = open(account, "Sign in");
            Start.tap(signIn, "Create an account");
            Start.settle(signIn);
            // Create an account loads the register page into the sign-in activity's own WebView
            // instead of starting a new activity.
            assertTrue(url(signIn), url(signIn).endsWith("/web/register.html"));
        });
    }

    @Test
    public void freeGameOfferShowsItsBanner() throws Exception {
        Start.run(true, main -> {
            final Activity account = accountPage(main);
            final Activity offer = open(account, "Watch the free game of the week");
            final WebView page = (WebView) offer.findViewById(R.id.nfl_webview);
            assertTrue(page.getUrl(), page.getUrl().endsWith("/web/freegame.html"));
            // The page's watch link.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://2014#202#2014091401");
            // Handling the watch link finishes the offer page; after both pages unwind, the main
            // screen must show the free game banner.
            back(account, offer);
            final String screen = back(main, account);
            assertTrue(screen, screen.contains("FreeGameView") && screen.contains("\"Watch the free game of the week\""));
        });
    }

    @Test
    public void freeGameIsOffInACountryOnNeitherList() throws Exception {
        Start.run(true, activity -> {
            // The first lambda receives the activities of the start, and the instanceof check sets
            // the country only while the splash screen is up.
            if (activity instanceof SplashActivity) {
                Start.server.setCountry("MX");
            }
        }, main -> assertFalse(accountPage(main).findViewById(R.id.account_preview_freegame).isEnabled()));
    }

    @Test
    public void freeGameSentWhileTheScheduleShowsOpensIt() throws Exception {
        Start.run(true, main -> {
            // Last season's opener while this season's week 2 is on screen.
            main.sendBroadcast(new Intent(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_VIEW))
                    .putExtras(FreeGameArguments.createArguments("2013", "201", "2013090500")));
            // Settling lets the main screen handle the broadcast, and the view it shows asks the
            // user to subscribe.
            final String screen = Start.settle(main);
            assertTrue(screen, screen.contains("\"Subscribe to watch\""));
        });
    }

    @Test
    public void previewCountsDown() throws Exception {
        Start.run(true, main -> {
            final Activity account = accountPage(main);
            // Tapping Preview finishes the account page, so back goes straight to the main screen,
            // where the remaining preview time shows.
            Start.tap(account, "Preview");
            final String screen = back(main, account);
            assertTrue(screen, screen.contains("preview remaining\""));
        });
    }

    @Test
    public void settingsChangeTheSchedule() throws Exception {
        Start.run(true, main -> {
            // Opening scores first and finding "30" fixes what the schedule showed before the
            // settings change.
            main.findViewById(R.id.main_scores).performClick();
            assertTrue(Start.settle(main).contains("\"30\""));
            Start.tap(main, main.getString(R.string.MENU_SETTINGS));
            Start.settle(main);
            Start.tap(main, "Show times in my time zone");
            Start.tap(main, "Tennessee Titans");
            // The back press closes settings on the main activity; afterwards times must end in
            // UTC and DALLAS must come before SEATTLE.
            main.onBackPressed();
            final String games = Start.settle(main);
            assertTrue(games, games.contains("UTC\"") && games.indexOf("DALLAS") < games.indexOf("SEATTLE"));
        });
    }

    @Test
    public void settingsOpenHelpLinksAndShowVersion() throws Exception {
        // ANDROID_ID is written into the Robolectric settings store before the run, so the
        // settings screen shows exactly this value after "Device ID: ".
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID, "a1b2c3");
        Start.run(true, main -> {
            Start.tap(main, main.getString(R.string.MENU_SETTINGS));
            Start.settle(main);
            assertEquals("Version 1.0 (DE)", ((TextView) main.findViewById(R.id.settings_version)).getText().toString());
            assertEquals("Device ID: a1b2c3", ((TextView) main.findViewById(R.id.settings_device_id)).getText().toString());
            // Help opens its own activity with the help label, and Terms of service opens a
            // browser activity at the terms anchor of the help page.
            assertTrue(Start.screen(open(main, "Help")).contains(main.getString(R.string.nl_label_help)));
            final Activity browser = open(main, "Terms of service");
            assertTrue(Start.screen(browser), url(browser).endsWith("/web/help.html#terms"));
        });
    }

    /** On a tablet the caption settings come from the settings dialog and reach the main player. */
    @Test
    @Config(qualifiers = Start.TABLET)
    public void captionChoicesReachThePlayer() throws Exception {
        Start.run(true, main -> {
            // On the tablet, settings and caption options each open as activities, so open is used
            // for both.
            final Activity settings = open(main, main.getString(R.string.MENU_SETTINGS));
            final Activity captions = open(settings, "Caption options");
            final AdapterView<?> colors = (AdapterView<?>) captions.findViewById(R.id.cc_text_color_grid);
            // Position 2 and id 2 pick the third color; the grid must have laid out at least three
            // children for getChildAt(2) to return one.
            colors.performItemClick(colors.getChildAt(2), 2, 2);
            Start.tap(captions, "OK");
            Start.settle(main);
            VideoClosedCaptionDrawer drawer = null;
            // The loop keeps the last VideoClosedCaptionDrawer in tree order; with none, drawer
            // stays null and the assertion throws.
            for (View view : Start.views(main.getWindow().getDecorView(), new ArrayList<View>())) {
                drawer = view instanceof VideoClosedCaptionDrawer ? (VideoClosedCaptionDrawer) view : drawer;
            }
            // The drawer's color must equal entry 2 of cc_txt_color, so grid positions line up
            // with that array's indexes.
            assertEquals(main.getResources().getIntArray(R.array.cc_txt_color)[2], drawer.getCurrentTextColor());
        });
    }

    /** The messages feed's app-opening rule for weekly passes shows once such a user has signed in. */
    @Test
    public void upgradeMessageFollowsAWeeklyPassSignInAndItsButtonOpensThePackages() throws Exception {
        Start.run(true, main -> {
            Start.server.setSubscription("demo", BaseAccount.SKU_WEEKLY);
            signIn(main, "demo", "demo1234");
            // The message is translucent, so the main screen stays started under it.
            final Activity message = Robolectric.buildActivity(MessageActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            Start.settle(message);
            // The message's text arrives as a serializable extra under the keyed MESSAGE name.
            final NFLMessageUtil.MessageInfo info = (NFLMessageUtil.MessageInfo) message.getIntent()
                    .getSerializableExtra(Extras.key(K.MESSAGE.MESSAGE));
            assertTrue(info.getMessage(), info.getMessage().startsWith("Upgrade to Season Pass Plus"));
            assertTrue(url(message), url(message).endsWith("/web/message.html"));

            // The page's button, as its script calls the bridge.
            final Object bridge = shadowOf((WebView) Start.views(message.getWindow().getDecorView(), new ArrayList<View>())
                    .stream().filter(view -> view instanceof WebView).findFirst().get()).getJavascriptInterface("AndroidFunction");
            // Both overloads are looked up by name and parameter types on the bridge's runtime
            // class, and setAccessible lets the reflective calls through whatever access that
            // class has.
            final Method callback = bridge.getClass().getMethod("androidMessagingCallback", String.class, boolean.class,
                    String.class, String.class, String.class);
            callback.setAccessible(true);
            // A redirect with no callback id leaves the message open.
            final Method redirect = bridge.getClass().getMethod("androidMessagingCallback", String.class, boolean.class);
            redirect.setAccessible(true);
            redirect.invoke(bridge, "message", false);
            assertFalse(message.isFinishing());
            // The five-argument form with the "packages" id finishes the message, unlike the
            // two-argument redirect just before it.
            callback.invoke(bridge, "message", false, "packages", null, null);
            assertTrue(message.isFinishing());
            Start.settle(main);
            // The first open picks up what the callback started over main, and the second picks up
            // what that activity started in turn, which must be the subscribe activity on the
            // purchase page.
            final Activity packages = open(open(main, null), null);
            assertTrue(url(packages), packages instanceof AccountSubscribeAcitvity && url(packages).contains("/web/purchase.html"));
        });
    }

    @Test
    public void facebookShareShowsThePost() throws Exception {
        Start.run(true, main -> {
            // The session is opened before sharing; tearDown clears it afterwards.
            Session.getActiveSession().open();
            main.findViewById(R.id.menu_share_facebook).performClick();
            final String post = Start.settle(main);
            // The post text holds the title, then the message with its link, then the link again,
            // all on the test server's localhost address.
            assertTrue(post, post.contains("\"Football\nWatching football http://localhost:18080/web/help.html\n"
                    + "http://localhost:18080/web/help.html\""));
        });
    }

    /** With the TV-provider login on, the start ends on the provider list; a provider's grant lets the user in. */
    @Test
    public void tvProviderLoginFromTheStart() throws Exception {
        // The one-element array lets the lambda hand the screen text out for the assertion after
        // Start.run returns, since a lambda can capture only effectively final locals.
        final String[] list = new String[1];
        Start.run(true, activity -> {
            if (activity instanceof SplashActivity) {
                NFLManager.getInstance().setUsingAdobepass(true);
            }
        }, login -> {
            list[0] = Start.screen(login);
            Start.tap(login, "Cable Co");
            // Idling the main looper runs the work posted by the provider tap before the grant is
            // made.
            ShadowLooper.idleMainLooper();
            final AccessEnabler enabler = AccessEnabler.getInstance(login);
            // Calling authenticate and authorize directly stands in for the provider's own
            // sign-in; these tests grant "nfln", while the RedZone test grants "nfln-redzone".
            enabler.authenticate("cable");
            enabler.authorize("nfln", "token");
            final BaseAdobePassLoginFragment page = (BaseAdobePassLoginFragment) ((FragmentActivity) login)
                    .getSupportFragmentManager().findFragmentById(R.id.fragments_container);
            // url(login) finds the WebView inside the login fragment, and that WebView must be on
            // the provider's authenticate URL for this requestor and provider.
            assertTrue(url(login), url(login).startsWith("http://localhost:18080/adobepass/authenticate?requestor=gamepass&mvpd=cable"));
            // The provider's page sends the browser back when the sign-in ends.
            page.getLoginWebViewClient().shouldOverrideUrlLoading(page.getLoginWebView(), AccessEnabler.REDIRECT_URL);
            // Following the redirect URL must finish the login activity.
            assertTrue(login.isFinishing());
        });
        // The start must end on the provider list, with two providers shown and the third left
        // out.
        assertTrue(list[0], list[0].startsWith("== AdobePassLoginActivity") && list[0].contains("\"Cable Co\"")
                && list[0].contains("\"Satellite TV\"") && !list[0].contains("Fiber"));
    }

    /** A provider's user starts signed in once the app's server has checked the media token, and can sign out. */
    @Test
    public void tvProviderUserStartsSignedInAndSignsOut() throws Exception {
        // The grant is made before the run, so the app starts with a provider sign-in already in
        // place.
        final AccessEnabler enabler = AccessEnabler.getInstance(RuntimeEnvironment.getApplication());
        enabler.authenticate("cable");
        enabler.authorize("nfln", "token");
        final List<String> screens = Start.run(true, activity -> {
            if (activity instanceof SplashActivity) {
                NFLManager.getInstance().setUsingAdobepass(true);
            }
        }, main -> {
            Start.tap(main, main.getString(R.string.MENU_SETTINGS));
            Start.settle(main);
            Start.tap(main, "Account");
            assertTrue(Start.settle(main).contains("\"Signed in with Cable Co\""));
            tap(main, "Sign out");
            Start.settle(main);
            // Signing out starts the provider login activity again.
            assertTrue(open(main, null) instanceof AdobePassLoginActivity);
        });
        // Start.run returns the screens it saw, and the last one must be the main screen.
        assertTrue(screens.get(screens.size() - 1), screens.get(screens.size() - 1).startsWith("== MainActivity"));
    }

    /** A provider's user granted RedZone opens its page from the menu: live RedZone, and no seasons to page. */
    @Test
    public void tvProviderUserOpensRedZone() throws Exception {
        final AccessEnabler enabler = AccessEnabler.getInstance(RuntimeEnvironment.getApplication());
        enabler.authenticate("cable");
        // Granting "nfln-redzone" is what enables the RedZone page's live button.
        enabler.authorize("nfln-redzone", "token");
        Start.run(true, activity -> {
            if (activity instanceof SplashActivity) {
                NFLManager.getInstance().setUsingAdobepass(true);
            }
        }, main -> {
            Start.tap(main, main.getString(R.string.MENU_REDZONE));
            final String page = Start.settle(main);
            assertTrue(page, main.findViewById(R.id.redzone_watch_live).isEnabled() && page.contains("\"Watch live\""));
            // An adapter count of zero means the pager has no seasons to page through.
            assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        });
    }

    @Test
    @Config(qualifiers = Start.TABLET)
    public void tabletSignsInFromTheSettingsDialog() throws Exception {
        Start.run(true, main -> {
            Start.server.setSubscription("demo", BaseAccount.SKU_SEASON_PLUS);
            final Activity settings = open(main, main.getString(R.string.MENU_SETTINGS));
            // On the tablet, Account in the settings activity closes settings and starts the
            // account activity over main, hence back to main and then open(main, null).
            Start.tap(settings, "Account");
            Start.settle(settings);
            back(main, settings);
            final Activity account = open(main, null);
            back(account, signInPage(account, "demo", "demo1234"));
            back(main, account);
            // Settings are opened a second time to check that the popup now shows the signed-in
            // user and the subscription.
            final Activity again = open(main, main.getString(R.string.MENU_SETTINGS));
            Start.tap(again, "Account");
            final String popup = Start.settle(again);
            assertTrue(popup, popup.contains("\"demo\"") && popup.contains("\"Subscribed\""));
        });
    }

    @Test
    @Config(qualifiers = Start.TABLET)
    public void tabletFantasyFootballThenSignOut() throws Exception {
        Start.run(true, main -> {
            // StartTest's fantasy sign-in runs first, so the Fantasy Football tab shows the
            // matchup.
            StartTest.signInToFantasy(main);
            Start.tap(main, "Fantasy Football");
            final String matchup = Start.settle(main);
            assertTrue(matchup, matchup.contains("\"DANA'S DRIVE\"") && matchup.contains("\"HARBOR HAWKS\"")
                    && matchup.contains("\"41.5\""));
            Start.tap(main, "Sign out");
            final String signedOut = Start.settle(main);
            // After signing out, the tab must ask for a fantasy sign-in and must no longer show
            // the team.
            assertTrue(signedOut, signedOut.contains("\"Sign in to your fantasy account\"") && !signedOut.contains("DANA'S DRIVE"));
        });
    }

    @Test
    @Config(qualifiers = Start.TABLET)
    public void tabletMenuHidesTabsByCountry() throws Exception {
        Start.run(true, activity -> {
            if (activity instanceof SplashActivity) {
                Start.server.setCountry("CA");
            }
        }, main -> {
            final StringBuilder menu = new StringBuilder();
            // Every TextView in the menu list is collected in view-tree order with a trailing
            // comma, which is why the expected string ends with a comma.
            for (View view : Start.views(main.findViewById(R.id.list_view), new ArrayList<View>())) {
                menu.append(view instanceof TextView ? ((TextView) view).getText() + "," : "");
            }
            assertEquals("Games,Network,Search,Fantasy,Settings,Facebook,Twitter,", menu.toString());
        });
    }
}
