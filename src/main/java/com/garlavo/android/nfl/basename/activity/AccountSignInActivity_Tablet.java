/*
 * Shows the tablet sign-in fragment and turns its events into this activity's result: RESULT_OK on
 * success, and the RESULT_CANCELED default set in onCreate on cancel or back. Back is offered to
 * the fragment first.
 */
package com.garlavo.android.nfl.basename.activity;

import android.os.Bundle;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.ui.fragment.account.AccountSigninFragment_Base;
import com.garlavo.android.nfl.library.ui.fragment.account.AccountSigninFragment_Tablet;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;

public class AccountSignInActivity_Tablet extends NFLBaseActivity implements AccountSigninFragment_Base.IAccountSigninEventsListener {
    private NFLBaseFragment mFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default outcome; only onSignInSuccess replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.page_account_sign_in_tablet);
        initComponent();


    }

    @Override
    public void onBackPressed() {
        // The activity handles back only if the fragment returns false.
        if(!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onSignInSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInCanceled() {
        // Closes with the RESULT_CANCELED set in onCreate.
        finish();
    }

    private void initComponent() {
        // Unlike the phone sign-in activity, this fragment is not given the activity before it is
        // committed into the container.
        mFragment = new AccountSigninFragment_Tablet();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragments_container, mFragment).commit();
    }

}
