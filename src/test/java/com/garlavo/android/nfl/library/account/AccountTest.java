/*
 * Exercises the account manager against a local feed server started by AppStart: a failed and then
 * a successful sign-in, the subscription check, sign-out with local clearing, the forgot-password
 * answers, and how BaseAccount decides media access. Each test gets a fresh server in setUp and
 * stops it in tearDown. The account is shared state reached through
 * NFLAccountManager.getAccount(), so within a test the order of its setters decides each expected
 * result.
 */
package com.garlavo.android.nfl.library.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.dao.parser.AccountParser;
import com.garlavo.common.connection.HttpDataService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private FeedServer mServer;

    @Before
    public void setUp() throws Exception {
        // Passing false leaves NFLManager not using Adobe Pass, so sign-in goes through the
        // account manager's own feeds.
        mServer = AppStart.start(false);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void signInBySessionCookieThenSignOutClearsAccountAndCookies() {
        assertEquals("loginfailed", NFLAccountManager.login("demo", "wrong", true).getCode());
        final AccountSignin signin = NFLAccountManager.login("demo", "demo1234", true);
        assertEquals("loginsuccess", signin.getCode());
        assertEquals("Dana", signin.getGivenName());
        // The same cookie query must come back empty after clearAccount at the end of the test.
        assertFalse(HttpDataService.getCookiesByDomain(null).isEmpty());

        // The server is told which SKU to report for this user before the check, so
        // checkSubscription reads it from the feed.
        mServer.setSubscription("demo", BaseAccount.SKU_SEASON_PLUS);
        final Subscription subscription = NFLAccountManager.checkSubscription();
        assertEquals("demo", subscription.getUserName());
        final BaseAccount account = NFLAccountManager.getAccount();
        // checkSubscription only returns the data; the test copies the user name and type onto the
        // shared account itself before asserting isSignedIn.
        account.setUserName(subscription.getUserName());
        account.setSubscription(subscription.getType());
        assertTrue(NFLAccountManager.isSignedIn());

        // Sign-out on the server is checked separately from clearAccount, which is the call that
        // must reset the local account and drop the cookies.
        assertEquals("logoutsuccess", AccountParser.parse(NFLAccountManager.getSignoutUrl()).getCode());
        NFLAccountManager.clearAccount();
        assertFalse(NFLAccountManager.isSignedIn());
        // The account reference taken before clearing is checked, so clearAccount must leave that
        // same object with no subscription.
        assertNull(account.getSubscription());
        assertTrue(HttpDataService.getCookiesByDomain(null).isEmpty());
    }

    @Test
    public void forgotPasswordAnswersByMail() {
        // Only the address the feed knows gets emailsent; any other gets failedemail.
        assertEquals("emailsent", NFLAccountManager.forgotPassword("fan@example.com").getCode());
        assertEquals("failedemail", NFLAccountManager.forgotPassword("nobody@example.com").getCode());
    }

    @Test
    public void mediaAccessFollowsLocationSubscriptionAndPreview() {
        final BaseAccount account = NFLAccountManager.getAccount();
        final int network = BaseAccount.PERMISSION_TYPE_NETWORK;
        account.setSubscription(BaseAccount.SKU_SEASON_PLUS);
        // A subscription alone is not enough: while the location is not marked valid, the check
        // returns the location error.
        assertEquals(BaseAccount.CHECK_PERMISSION_ERROR_LOCATION, account.checkMediaPermission(network, true));
        account.setLocationType(BaseAccount.LOCATION_TYPE_VALID);
        assertEquals(BaseAccount.CHECK_PERMISSION_SUCCESS, account.checkMediaPermission(network, true));

        // A team pass does not cover the network, and a lost product takes the subscription away.
        account.setSubscription(BaseAccount.SKU_TEAM);
        assertEquals(BaseAccount.CHECK_PERMISSION_NO_ACCESS, account.checkMediaPermission(network, true));
        // The no-product flag outranks the missing network coverage, and with it set
        // hasMediaPermission is false as well.
        account.setNoProductAccess(true);
        assertEquals(BaseAccount.CHECK_PERMISSION_NO_PRODUCT_ACCESS, account.checkMediaPermission(network, true));
        assertFalse(account.hasMediaPermission());

        // The free preview opens it until the preview ends.
        account.setSubscription(null);
        // With the subscription cleared first, access can only come from the preview, which is
        // started with the application.
        account.startPreview(RuntimeEnvironment.getApplication());
        assertTrue(account.hasMediaPermission());
        assertEquals(BaseAccount.CHECK_PERMISSION_SUCCESS, account.checkMediaPermission(network, true));
        account.endPreview();
        // The no-product flag is still set, yet with no subscription and no preview the check
        // gives plain no access rather than the product error.
        assertEquals(BaseAccount.CHECK_PERMISSION_NO_ACCESS, account.checkMediaPermission(network, true));
    }
}
