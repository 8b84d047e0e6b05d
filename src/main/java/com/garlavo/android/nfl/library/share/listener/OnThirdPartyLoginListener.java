package com.garlavo.android.nfl.library.share.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garlavo.android.nfl.library.share.twitter.TwitterAccount;

/**
 * Receives the outcome of a third-party login. TwitterAccount reports ERROR_CONFIGURATION when
 * Twitter is disabled and ERROR_CANCELED when the web view reports a cancel. It reports OTHER when
 * the request token or access token step fails.
 */
public interface OnThirdPartyLoginListener {

    interface WidgetListener {

        void onCreate(Activity activity, Bundle savedInstanceState);

        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onStart();

        void onStop();

        void onSaveInstanceState(Bundle outState);
    }

    /**
     * Login failed error
     */
    enum LoginError {
        ERROR_CONNECTION,
        ERROR_PARSER,
        ERROR_CONFIGURATION,
        /**
         * The user has canceled the OAuth authorise page
         */
        ERROR_CANCELED,
        OTHER
    }

    /**
     * Login Success Callback
     */
    void onSuccess();

    /**
     * Login Failed Callback
     *
     * @param loginError represents the error type
     */
    void onFailed(LoginError loginError);

    /**
     * Called during Twitter login to load the OAuth authentication page
     *
     * @param title the Twitter authentication URL
     * @param progressDialog view passed to the login call
     * @param callbackUrl for twitter callback
     * @param twitterListener web view callback
     */
    void onLoadUrl(String title, View progressDialog, String callbackUrl, TwitterAccount.TwitterWebViewListener twitterListener);

}
