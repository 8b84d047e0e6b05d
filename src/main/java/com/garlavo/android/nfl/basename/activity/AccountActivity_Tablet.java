/*
 * Hosts the tablet account fragment and routes its events to the sign-in, subscription and
 * free-game pages, which are all started for a result. onActivityResult feeds their outcomes back
 * to the fragment. A successful free-game return, a preview or a completed subscription ends this
 * activity with RESULT_OK; every other way out leaves RESULT_CANCELED. After the subscribe page
 * returns, a stored sign-in cookie opens a sign-in dialog, and its callback, or the sign-out
 * dialog that may follow, tells the fragment the package result. mFragment is built in onCreate
 * and must exist before any callback.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Intent;
import android.os.Bundle;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.ui.fragment.account.AccountFragment_Tablet;
import com.garlavo.android.nfl.library.ui.fragment.account.AccountSigninDialogFragment;
import com.garlavo.android.nfl.library.ui.fragment.account.AccountSignoutDialogFragment;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.common.application.extra.Extras;

public class AccountActivity_Tablet extends NFLBaseActivity implements AccountFragment_Tablet.EventsListener,
        AccountSigninDialogFragment.IAccountSigninEventListener,
        AccountSignoutDialogFragment.IAccountSignoutEventListener{

    /**
     * Request codes matched in onActivityResult; each one selects how the returned result code is
     * used.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_SUBSCRIBE = 3;
    private static final int REQUEST_CODE_WATCH_FREEGAME = 5;

    /**
     * Set in initComponent and used by back handling, result handling and both dialog callbacks.
     */
    private AccountFragment_Tablet mFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers see cancellation unless a later step explicitly sets RESULT_OK.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.page_account_tablet);
        initComponent();
        // Broadcasts the closed-message action once the fragment transaction has been queued.
        sendBroadcast(new Intent(Extras.key(K.MESSAGE.ACTION_CLOSED_MESSAGE)));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // true only when the started page returned RESULT_OK; every case below reads this flag
        // instead of the raw code.
        boolean result = (resultCode == RESULT_OK);
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                // 1 = sign in, 2 = sign out
                int signType = (requestCode == REQUEST_CODE_SIGN_IN) ? 1 : 2;
                // Hands the sign-in page's success flag to the fragment.
                mFragment.checkSignInResult(signType, result);
                break;
            case REQUEST_CODE_SUBSCRIBE:
                // Ignores the subscribe page's result code and rechecks the subscription from the
                // sign-in cookie.
                checkSubscription();
                break;
            case REQUEST_CODE_WATCH_FREEGAME:
                // The fragment hears the free-game outcome either way; only on success does this
                // screen then close with RESULT_OK.
                mFragment.checkWatchFreeGame(result);
                if(result) {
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
        // The fragment gets first chance at back; the activity closes normally only when the
        // fragment returns false.
        if(!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSignIn() {
        Intent intent = new Intent(this, AccountSignInActivity_Tablet.class);
        // CLEAR_TOP reuses an existing sign-in activity in the task rather than stacking another
        // copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void onPreview() {
        // Preview ends this screen and reports RESULT_OK to whoever started it.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPreviewFreeGame() {
        Intent intent = new Intent(AccountActivity_Tablet.this, FreeGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_WATCH_FREEGAME);
    }

    @Override
    public void onSubscribe() {
        Intent intent = new Intent(AccountActivity_Tablet.this, AccountSubscribeAcitvity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The SKU of a message's purchase button, if any, for the purchase page.
        intent.putExtra(Extras.key(K.MESSAGE.SKU), getIntent().getStringExtra(Extras.key(K.MESSAGE.SKU)));
        startActivityForResult(intent, REQUEST_CODE_SUBSCRIBE);
    }

    @Override
    public void onSubscribeCompleted() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSigninCallBack(boolean isSuccess, String errorMessage, boolean isDisplayLogoutDialog) {
        // On success the package result is true. On failure, either the sign-out dialog is shown
        // and its callback reports false, or the account is cleared and false is reported here.
        if (isSuccess) {
            mFragment.checkSubscribePackageResult(true);
        } else {
            if (isDisplayLogoutDialog) {
                AccountSignoutDialogFragment.logout(getSupportFragmentManager());
            } else {
                NFLAccountManager.clearAccount();
                mFragment.checkSubscribePackageResult(false);
            }
        }
    }

    @Override
    public void onSignoutCallBack(boolean isSuccess) {
        // Reports false whether or not the sign-out succeeded.
        mFragment.checkSubscribePackageResult(false);
    }


    private void initComponent() {
        mFragment = new AccountFragment_Tablet();
        mFragment.setArgumentsByActivity(this);
        // The fragment is committed asynchronously into the container, replacing any fragment
        // already there.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragments_container, mFragment).commit();
    }

    private void checkSubscription() {
        String cookie = NFLUtils.getSigninCookie();
        // With no sign-in cookie, the fragment is told true directly. With a cookie, the sign-in
        // dialog runs and onSigninCallBack delivers the answer.
        if(cookie == null) {
            mFragment.checkSubscribePackageResult(true);
        } else {
            AccountSigninDialogFragment.signin(getSupportFragmentManager());
        }
    }
}
