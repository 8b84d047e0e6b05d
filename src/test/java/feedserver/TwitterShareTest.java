/*
 * Shares from the drawer's Twitter entry inside Start.run callbacks and checks the toasts and the
 * tweets the server recorded. The first test signs in by fetching the login page from the server
 * and handing its redirect to the app's WebViewClient by hand, then tweets again. The second test
 * plants an unknown token in the app's stored data and expects an authentication error. tearDown
 * logs out, so no sign-in carries over into the next test.
 */
package feedserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.share.ThirdPartyDataManager;
import com.garlavo.android.nfl.library.share.ThirdPartyType;
import com.garlavo.android.nfl.library.share.twitter.TwitterAccount;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sharing on Twitter from the menu, against the Twitter API's stand-in that the feed server serves. */
@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {

    /**
     * The text the share box must show prefilled, and the only tweet the server should hold after
     * a successful share.
     */
    private static final String MESSAGE = "Watching football http://localhost:18080/web/help.html";

    /** The account outlives a test, and so would its sign-in. */
    @After
    public void tearDown() {
        if (TwitterAccount.getInstance() != null) {
            TwitterAccount.getInstance().logoutTwitterAccount(null);
        }
    }

    /** Opens the Twitter share box from the menu and taps Tweet. */
    private static void tweet(Activity main) throws Exception {
        ((DrawerLayout) main.findViewById(R.id.main_drawer_layout)).openDrawer(Gravity.LEFT);
        main.findViewById(R.id.menu_share_twitter).performClick();
        // The message must show as a whole text of its own, hence the surrounding quotes.
        assertTrue(Start.settle(main).contains("\"" + MESSAGE + "\""));
        AccountScreensTest.tap(main, "Tweet");
        Start.settle(main);
    }

    @Test
    public void signsInThroughTheLoginPageThenTweets() throws Exception {
        Start.run(true, main -> {
            tweet(main);
            AccountScreensTest.tap(main, "Settings");
            final Activity login = AccountScreensTest.open(main, null);
            // The browser's part, which Robolectric's WebView leaves out: it asks for the page and
            // hands the page's redirect to the app.
            final WebView web = (WebView) Start.views(login.getWindow().getDecorView(), new ArrayList<View>()).stream()
                    .filter(view -> view instanceof WebView).findFirst().get();
            final HttpURLConnection page = (HttpURLConnection) new URL(AccountScreensTest.url(login)).openConnection();
            // Redirects are not followed, so the 302 and its Location header stay readable.
            page.setInstanceFollowRedirects(false);
            assertEquals(302, page.getResponseCode());
            // The redirect target reaches the app as if the WebView were navigating to it.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
            Start.settle(login);
            assertEquals(main.getString(R.string.SHARE_TWITTER_LOGIN_SUCCESS), ShadowToast.getTextOfLatestToast());
            AccountScreensTest.back(main, login);

            // The first tweet above ran before any sign-in; this one runs signed in.
            tweet(main);
            assertEquals(main.getString(R.string.SHARE_TWITTER_TWEET_SUCCESS), ShadowToast.getTextOfLatestToast());
            // Joining with | would show every tweet if more than one had been recorded.
            assertEquals(MESSAGE, String.join("|", Start.server.getTweets()));
        });
    }

    /** A token that this server did not issue, as one kept from a sign-in elsewhere, is refused. */
    @Test
    public void aRefusedAccessTokenShowsTheFailure() throws Exception {
        Start.run(true, main -> {
            // Written before tweet, so the share finds these values in the app's stored data.
            ThirdPartyDataManager.putData(main, ThirdPartyType.TWITTER, TwitterAccount.S_PREF_ACCESS_TOKEN_KEY, "7-unknown");
            ThirdPartyDataManager.putData(main, ThirdPartyType.TWITTER, TwitterAccount.S_PREF_ACCESS_TOKEN_SECRET_KEY, "secret");
            tweet(main);
            assertEquals(main.getString(R.string.SHARE_TWITTER_TWEET_ERROR_AUTHENTICATION), ShadowToast.getTextOfLatestToast());
            // Nothing is recorded when the token is refused.
            assertTrue(Start.server.getTweets().isEmpty());
        });
    }
}
