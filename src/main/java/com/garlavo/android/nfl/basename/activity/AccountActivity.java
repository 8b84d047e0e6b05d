/*
 * Hosts the account fragment and routes its events. The sign-in, subscription and free-game pages
 * are started for a result, and onActivityResult sends each outcome back to the fragment or ends
 * this activity. The caller gets RESULT_CANCELED unless the user previews, completes a
 * subscription or returns successfully from the free game. After the subscribe page returns, a
 * stored sign-in cookie triggers a sign-in dialog, and its callback reports the subscription state
 * to the fragment. mFragment is created in onCreate, and every callback depends on it.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLDialogManager;
import com.garlavo.android.nfl.library.ui.fragment.account.AccountFragment;
import com.garlavo.android.nfl.library.ui.fragment.account.AccountSigninDialogFragment;
import com.garlavo.android.nfl.library.ui.fragment.account.AccountSignoutDialogFragment;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.common.application.extra.Extras;

public class AccountActivity extends NFLBaseActivity implements AccountFragment.EventsListener,
        AccountSigninDialogFragment.IAccountSigninEventListener,
        AccountSignoutDialogFragment.IAccountSignoutEventListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * how the returned result code is handled.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_GET_PACKAGES = 3;
    private static final int REQUEST_CODE_WATCH_FREEGAME = 5;

    public static final int TYPE_PURCHARSE = 3;
    public static final int TYPE_PACKAGE = 4;
    public static final int TYPE_FREE_GAME = 5;

    /**
     * Created in initComponent; every result handler and dialog callback reports through it, so it
     * must be set before any of them runs.
     */
    private AccountFragment mFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default result, so leaving by any path that does not set RESULT_OK reports cancellation
        // to the caller.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.page_account);
        // Sends the closed-message action as a broadcast when this screen opens, so any receiver
        // registered for it can react.
        sendBroadcast(new Intent(Extras.key(K.MESSAGE.ACTION_CLOSED_MESSAGE)));
        initComponent();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // 1 = sign in, 2 = sign out
                int signType = (requestCode == REQUEST_CODE_SIGN_IN) ? 1 : 2;
                // The fragment gets the sign-in outcome from the sign-in page's result code, where
                // RESULT_OK means success.
                mFragment.checkSignInResult(signType, resultCode == RESULT_OK);
                break;
            case REQUEST_CODE_GET_PACKAGES:
                // The subscribe page's result code is ignored; the subscription state is rechecked
                // from the stored sign-in cookie instead.
                checkSubscription();
                break;
            case REQUEST_CODE_WATCH_FREEGAME:
                // Only a successful free-game return closes this screen with RESULT_OK; any other
                // result leaves the user here.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it shows the exit confirmation dialog instead.
        NFLDialogManager.showConfirmExitDialog(this, null);
    }

    @Override
    public void onSignIn() {
        // The stored account is cleared before the sign-in page opens, so sign-in starts from a
        // signed-out state.
        NFLAccountManager.clearAccount();
        Intent intent = new Intent(AccountActivity.this, AccountSignInActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the target activity in the
        // task and removes whatever is above it, instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void onPreview() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPreviewFreeGame() {
        Intent intent = new Intent(AccountActivity.this, FreeGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_WATCH_FREEGAME);
    }


    @Override
    public void onSubscribe() {
        Intent intent = new Intent(AccountActivity.this, AccountSubscribeAcitvity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The SKU of a message's purchase button, if any, for the purchase page.
        intent.putExtra(Extras.key(K.MESSAGE.SKU), getIntent().getStringExtra(Extras.key(K.MESSAGE.SKU)));
        startActivityForResult(intent, REQUEST_CODE_GET_PACKAGES);
    }

    @Override
    public void onSubscribeCompleted() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSigninCallBack(boolean isSuccess, String errorMessage, boolean isDisplayLogoutDialog) {
        // Success reports an active subscription. On failure, the code either opens the sign-out
        // dialog, whose callback then reports false, or clears the account and reports false
        // directly.
        if (isSuccess) {
            mFragment.checkSubscribeResult(true);
        } else {
            if (isDisplayLogoutDialog) {
                AccountSignoutDialogFragment.logout(getSupportFragmentManager());
            } else {
                NFLAccountManager.clearAccount();
                mFragment.checkSubscribeResult(false);
            }
        }
    }

    @Override
    public void onSignoutCallBack(boolean isSuccess) {
        // Reports false to the fragment whatever isSuccess is.
        mFragment.checkSubscribeResult(false);

    }


    private void initComponent() {
        mFragment = new AccountFragment();
        mFragment.setArgumentsByActivity(this);
        // commit() is asynchronous, so the fragment's views may not exist yet when onCreate
        // returns; replace swaps out any fragment already in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragments_container, mFragment).commit();
    }

    private void checkSubscription() {
        // A null cookie means no session, so the fragment is told false at once. Otherwise the
        // sign-in dialog rechecks the account and answers through onSigninCallBack.
        String cookie = NFLUtils.getSigninCookie();
        if(cookie == null) {
            mFragment.checkSubscribeResult(false);
        } else {
            AccountSigninDialogFragment.signin(getSupportFragmentManager());
        }
    }

}
