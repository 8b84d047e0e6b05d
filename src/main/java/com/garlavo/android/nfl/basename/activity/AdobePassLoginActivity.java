/*
 * Runs a pay-TV provider sign-in through the AdobePass account singleton and closes once NFL
 * authorization is confirmed. initComponent picks the step. If the user is not logged in, it
 * starts the login flow inside fragments_container. If the user is logged in, it runs the
 * authorization check. A successful login leads to the check. A successful check sets result 2344,
 * broadcasts a login-status change with "refresh", and finishes. Any failure shows an alert whose
 * only button logs out, and both outcomes of logout call initComponent again.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.adobepass.interfaces.listener.thin.AdobeThinListenerDefault;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.common.util.DialogHelper;

public class AdobePassLoginActivity extends NFLBaseActivity {

    private NFLAdobePassAccount mAdobePassAccount;
    /**
     * Set as the activity result only when authorization succeeds. Otherwise the caller gets the
     * default result.
     */
    public static final int S_ADOBEPASS_LOGIN_RESULT_CODE_SUCCESS = 2344;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nl_account_adobepass_login_activity_layout);
        // Has to be assigned before initComponent runs and before any back press, because both
        // read it.
        mAdobePassAccount = NFLAdobePassAccount.getInstance();
        initComponent();
    }

    @Override
    public void onBackPressed() {
        // The account gets the back press first. The activity only closes when the account returns
        // false.
        if (!mAdobePassAccount.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Entry point for the whole loop, also re-entered after each logout, so it reads isLogin fresh
     * every time.
     */
    final void initComponent(){
        if(!mAdobePassAccount.isLogin()){
            login();
        }else{
            checkResourceIdAccess();
        }
    }

    private void login() {
        mAdobePassAccount.login(this, getSupportFragmentManager(), R.id.fragments_container, loginListener);
    }

    final void checkResourceIdAccess() {
        mAdobePassAccount.checkNFLAuthorization(this, checkListener);
    }

    final void showError(String error){
        // The dialog cannot be cancelled, so OK is the only way out, and it always leads to logout
        // and a restart.
        DialogHelper.showAlertDialog(this,//context
                null,
                getString(R.string.ALERT_DIALOG_TITLE_ALERT),//title
                error,//message
                false,//is cancelable
                new String[]{getString(R.string.ALERT_DIALOG_BUTTON_OK)},//button name
                new DialogInterface.OnClickListener() {//listener
                    public void onClick(DialogInterface dialog, int which) {
                        logoutUser();
                    }
                });
    }

    final void logoutUser() {
        mAdobePassAccount.logout(this, logoutListener);
    }

    private AdobeThinListenerDefault loginListener = new AdobeThinListenerDefault(){

        @Override
        public void onSuccess() {
            checkResourceIdAccess();

        }

        @Override
        public void onFailed(AdobeFailedSupporter.AdobeError error) {
            showError(error.getDescription());
        }

    };
    private AdobeListenerCheckAuthorization checkListener =  new AdobeListenerCheckAuthorization() {
        @Override
        public void onCheckAuthorizationSuccess(String resourceId, String value) {
            setResult(S_ADOBEPASS_LOGIN_RESULT_CODE_SUCCESS);
            // The action and extra key are literal strings, so any receiver has to register
            // exactly these values.
            Intent intent = new Intent("com.garlavo.android.adobepass.BaseThinAdobePassAccount.K.S_ADOBEPASS_BROADCAST_CATION_LOGIN_STATUS_CHANGED");
            intent.putExtra("com.garlavo.android.adobepass.BaseThinAdobePassAccount.K.S_ADOBEPASS_BROADCAST_KEY_STRING_DESCRIPTION", "refresh");
            sendBroadcast(intent);
            finish();
        }

        @Override
        public void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError error) {
            showError(error.getDescription());
        }
    };

    private AdobeThinListenerDefault logoutListener = new AdobeThinListenerDefault() {
        // Both outcomes re-enter initComponent. After a successful logout isLogin is false and
        // login starts again. If the account still reports logged in, the check repeats instead.
        @Override
        public void onSuccess() {
            initComponent();
        }

        @Override
        public void onFailed(AdobeFailedSupporter.AdobeError error) {
            initComponent();
        }
    };

}
