/*
 * Shows the sign-in fragment under a title bar with a close button. RESULT_OK goes back to the
 * caller only when the fragment reports a successful sign-in; closing, cancelling or pressing back
 * finishes with the default RESULT_CANCELED. The fragment gets the first chance to handle back.
 */
package com.garlavo.android.nfl.basename.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.ui.fragment.account.AccountSigninFragment;
import com.garlavo.android.nfl.library.ui.fragment.account.AccountSigninFragment_Base;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;

public class AccountSignInActivity extends NFLBaseActivity implements AccountSigninFragment_Base.IAccountSigninEventsListener {
    private NFLBaseFragment mSigninFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every exit except onSignInSuccess reports cancellation.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.page_account);
        initComponent();
    }

    @Override
    public void onBackPressed() {
        // Back reaches the activity only when the fragment does not handle it.
        if(!mSigninFragment.onBackPressed()) {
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
        // Finishing here keeps the RESULT_CANCELED set in onCreate.
        finish();
    }

    public void setTitleBarVisibile(boolean visibile) {
        // Hides the title bar with GONE, so it takes no layout space, rather than INVISIBLE.
        findViewById(R.id.top_bar).setVisibility(visibile ? View.VISIBLE : View.GONE);
    }


    private void initComponent() {
        TextView titlebar = (TextView)findViewById(android.support.v7.mediarouter.R.id.title);
        titlebar.setText(getResources().getString(R.string.SIGNIN_REGISTER));

        // The close button finishes without a result, so the caller sees RESULT_CANCELED.
        findViewById(R.id.closed).setOnClickListener(mOnClickListener);

        mSigninFragment = new AccountSigninFragment();
        // The fragment is given this activity before the transaction, so its events arrive through
        // the listener methods above.
        mSigninFragment.setArgumentsByActivity(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragments_container, mSigninFragment).commit();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
