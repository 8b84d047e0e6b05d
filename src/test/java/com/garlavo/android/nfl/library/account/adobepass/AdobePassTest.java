/*
 * Checks the Adobe Pass path of the account: the login screen's flow from picking a provider to
 * the redirect, and how grants for the network and red-zone resources turn into BaseAccount
 * permission results and are withdrawn by logout. setUp starts the app with Adobe Pass on, creates
 * the provider instance as the app does and keeps the singleton. tearDown logs out of the
 * AccessEnabler so that no authentication carries over to the next test.
 */
package com.garlavo.android.nfl.library.account.adobepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.garlavo.android.adobepass.BaseThinAdobePassAccount;
import com.garlavo.android.adobepass.ui.fragment.BaseAdobePassLoginFragment;
import com.garlavo.android.nfl.basename.activity.AdobePassLoginActivity;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.AppStart;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import feedserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class AdobePassTest {

    /**
     * Resource ids, passed to the configuration and used in the authorize calls: a red-zone grant
     * also passes the network check, while a network grant does not pass the red-zone check.
     */
    private static final String REDZONE = "nfln-redzone";
    private static final String NETWORK = "nfln";

    private FeedServer mServer;
    private Activity mActivity;
    private NFLAdobePassAccount mPass;

    @Before
    public void setUp() throws Exception {
        // true makes NFLManager use Adobe Pass, so media checks depend on the provider's grants.
        mServer = AppStart.start(true);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        startProvider();
        mPass = NFLAdobePassAccount.getInstance();
    }

    @After
    public void tearDown() {
        // Logging out of the AccessEnabler clears what authenticate and authorize recorded, which
        // would otherwise reach the next test.
        AccessEnabler.getInstance(mActivity).logout();
        mServer.stop();
    }

    /** As the splash screen does on each start. */
    private void startProvider() {
        // Also called again in a test after grants are set up, so the instance is built the way a
        // fresh start would find that state.
        NFLAdobePassAccount.createInstance(mActivity.getApplicationContext(),
                new NFLAdobePassConfigration("requestor", "secret", R.raw.adobepass, REDZONE, NETWORK, null),
                new NFLAdobePassViewsFactory());
    }

    private static int check(int type) {
        return NFLAccountManager.getAccount().checkMediaPermission(type, true);
    }

    @Test
    public void loginPageSignsInAndNetworkIsGrantedOnlyWhenTheProviderGrantsIt() {
        // Before any provider login the network check gives no access.
        assertEquals(BaseAccount.CHECK_PERMISSION_NO_ACCESS, check(BaseAccount.PERMISSION_TYPE_NETWORK));
        final AdobePassLoginActivity login = Robolectric.buildActivity(AdobePassLoginActivity.class).setup().get();
        final BaseAdobePassLoginFragment page = (BaseAdobePassLoginFragment) login.getSupportFragmentManager()
                .findFragmentById(R.id.fragments_container);

        // The user picks a provider and signs in on its page, which then redirects back.
        final AccessEnabler enabler = AccessEnabler.getInstance(login);
        // notifySelectedMvpd tells the page which provider was picked; authenticate and authorize
        // then record a session and a network grant in the AccessEnabler before the redirect
        // happens.
        page.notifySelectedMvpd("cable");
        enabler.authenticate("cable");
        enabler.authorize(NETWORK, "token");
        // Handing REDIRECT_URL to the page's WebView client completes the login: the client must
        // claim the URL, and the signed-in state, the activity result and the finish are checked
        // after it.
        assertTrue(page.getLoginWebViewClient().shouldOverrideUrlLoading(page.getLoginWebView(), AccessEnabler.REDIRECT_URL));

        assertTrue(mPass.isLogin());
        assertEquals("cable", mPass.getCurrentMvpdId());
        assertTrue(login.isFinishing());
        assertEquals(AdobePassLoginActivity.S_ADOBEPASS_LOGIN_RESULT_CODE_SUCCESS, shadowOf(login).getResultCode());
        assertEquals(BaseAccount.CHECK_PERMISSION_SUCCESS, check(BaseAccount.PERMISSION_TYPE_NETWORK));
        // Only NETWORK was authorized, so red zone stays closed.
        assertEquals(BaseAccount.CHECK_PERMISSION_NO_ACCESS, check(BaseAccount.PERMISSION_TYPE_REDZONE));
    }

    @Test
    public void redZoneGrantCoversBothAndLogoutTakesItBackAndTellsReceivers() {
        final AccessEnabler enabler = AccessEnabler.getInstance(mActivity);
        enabler.authenticate("cable");
        enabler.authorize(REDZONE, "token");
        enabler.authorize(NETWORK, "token");
        startProvider();
        // With both resources granted, the authorization check must settle on REDZONE as the
        // current resource.
        mPass.checkNFLAuthorization(mActivity, null);
        assertEquals(REDZONE, mPass.getCurrentResourceId());
        assertEquals(BaseAccount.CHECK_PERMISSION_SUCCESS, check(BaseAccount.PERMISSION_TYPE_REDZONE));

        // logout must clear the login and the current resource and send a login-status broadcast
        // described as "from logout", which has to be the last intent the application sent.
        mPass.logout(mActivity, null);
        assertFalse(mPass.isLogin());
        assertNull(mPass.getCurrentResourceId());
        assertEquals(BaseAccount.CHECK_PERMISSION_NO_ACCESS, check(BaseAccount.PERMISSION_TYPE_NETWORK));
        final List<Intent> sent = shadowOf(mActivity.getApplication()).getBroadcastIntents();
        final Intent last = sent.get(sent.size() - 1);
        assertEquals(BaseThinAdobePassAccount.K.S_ADOBEPASS_BROADCAST_CATION_LOGIN_STATUS_CHANGED, last.getAction());
        assertEquals("from logout", last.getStringExtra(BaseThinAdobePassAccount.K.S_ADOBEPASS_BROADCAST_KEY_STRING_DESCRIPTION));

        // A fresh authorization check after logout finds no grant, so access stays closed.
        mPass.checkNFLAuthorization(mActivity, null);
        assertEquals(BaseAccount.CHECK_PERMISSION_NO_ACCESS, check(BaseAccount.PERMISSION_TYPE_NETWORK));
    }
}
