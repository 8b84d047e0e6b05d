/*
 * Runs Twitter OAuth login, logout and status posting through one process-wide instance built from
 * a TwitterConfiguration. Login fetches a request token on a background task and hands the
 * authentication URL to the caller's listener through onLoadUrl. When the web view returns a
 * verifier, that token is exchanged for an access token, which is persisted through
 * ThirdPartyDataManager. Tweeting checks for the persisted token pair, loads it into the shared
 * Twitter client, and posts on another background task. The client, cached access token and
 * current login listener are shared mutable state, and getInstance returns null until
 * createInstance has run.
 */
package com.garlavo.android.nfl.library.share.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.garlavo.android.nfl.library.share.ThirdPartyDataManager;
import com.garlavo.android.nfl.library.share.ThirdPartyType;
import com.garlavo.android.nfl.library.share.listener.OnThirdPartyLoginListener;
import com.garlavo.android.nfl.library.share.listener.OnThirdPartyLogoutListener;
import com.garlavo.android.nfl.library.share.listener.impl.OnThirdPartyTwitterTweetListener;
import com.garlavo.common.application.Log;

import twitter4j.GeoLocation;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterAccount {

    /**
     * Keys within the TWITTER data scope; isLoginTwitter requires both to be stored, and logout
     * clears the whole scope.
     */
    public static final String S_PREF_ACCESS_TOKEN_KEY = "TwitterAccount.PREF_ACCESS_TOKEN_KEY";
    public static final String S_PREF_ACCESS_TOKEN_SECRET_KEY = "TwitterAccount.PREF_ACCESS_TOKEN_SECRET_KEY";
    public static final String CANCEL_KEY = "denied";
    public static final String VERIFIER_KEY = "oauth_verifier";
    public static final String S_LOG_TAG = "Share_Twitter";

    /**
     * Carries results from the caller's web view back into the login flow; the instance handed to
     * onLoadUrl is built in gotoWebViewAction.
     */
    public static interface TwitterWebViewListener {
        /**
         * When the user cancel the OAuth authorise page and send the error
         * callback
         *
         * @param error
         */
        public void onFailed(OnThirdPartyLoginListener.LoginError error);

        /**
         * When the user authorise the OAuth successfully, will send the
         * verifier code in callback url
         *
         * @param verifier
         */
        public void onAuthoriseNewUser(String verifier);
    }

    /**
     * Stays null until createInstance runs; a second createInstance call keeps the first context
     * and configuration.
     */
    private static TwitterAccount sTwitterAccount = null;

    private final TwitterConfiguration mConfig;
    private final Context mAppContext;
    private Twitter mMainTwitter;
    private AccessToken mAccessToken;
    /**
     * Listener of the latest loginTwitterAccount call; the background tasks read it only when they
     * finish, so a newer login's listener receives an older task's result.
     */
    OnThirdPartyLoginListener mLoginListener;

    /**
     * False when the configuration is null or disabled; then no client is built at construction
     * and every login fails at once with ERROR_CONFIGURATION.
     */
    private final boolean isEnable;

    public static void createInstance(Context context, TwitterConfiguration config) {
        if (sTwitterAccount == null) {
            sTwitterAccount = new TwitterAccount(context, config);
        }
    }

    public static TwitterAccount getInstance() {
        return sTwitterAccount;
    }

    private TwitterAccount(Context context, TwitterConfiguration config) {
        // Computed before initTwitter, which depends on it; a null config yields false instead of
        // being dereferenced.
        isEnable = config != null && config.isEnable();
        mAppContext = context;
        mConfig = config;
        initTwitter();
    }

    private void initTwitter() {
        if (isEnable) {
            mMainTwitter = new TwitterFactory().getInstance();
            mMainTwitter.setOAuthConsumer(mConfig.getTwitterConsumerKey(), mConfig.getTwitterConsumerSecret());
        }
    }

    /**
     * Null-safe because the configuration may be absent.
     */
    private String getCallbackUrl() {
        return mConfig == null ? null : mConfig.getCallbackUrl();
    }

    /**
     * Request twitter oauth, will finally call the login listener
     *
     * @param progressDialog
     * @param loginListener
     */
    public void loginTwitterAccount(View progressDialog, OnThirdPartyLoginListener loginListener) {
        // Stored before the enable check so that even the configuration failure goes to this
        // listener, and so the asynchronous tasks can report to it later.
        mLoginListener = loginListener;
        if (!isEnable) {
            if (mLoginListener != null) {
                mLoginListener.onFailed(OnThirdPartyLoginListener.LoginError.ERROR_CONFIGURATION);
            }
        } else {
            // A fresh client per login drops any access token set on the previous one, so the
            // request token is fetched with the consumer credentials alone.
            mMainTwitter = new TwitterFactory().getInstance();
            mMainTwitter.setOAuthConsumer(mConfig.getTwitterConsumerKey(), mConfig.getTwitterConsumerSecret());
            // Cleared so that initBeforeTweet reloads the token pair from storage after this login
            // saves it.
            mAccessToken = null;
            new RequestTokenTask(progressDialog).execute();
        }

    }

    /**
     * Clear the accessToken.
     */
    public void logoutTwitterAccount(OnThirdPartyLogoutListener logoutListener) {
        // Replacing the client and clearing the token drop the in-memory session before the stored
        // data and cookies are cleared.
        mMainTwitter = new TwitterFactory().getInstance();
        mAccessToken = null;
        try {
            ThirdPartyDataManager.clearData(mAppContext, ThirdPartyType.TWITTER);

            // The sync manager is created before CookieManager is used; removeSessionCookie then
            // clears the web view's session cookies so the next authentication page starts without
            // them.
            CookieSyncManager.createInstance(mAppContext);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();

            mMainTwitter.shutdown();
        } catch (Exception e) {
            if (logoutListener != null) {
                logoutListener.onFailed(OnThirdPartyLogoutListener.LogoutError.OTHER);
            }
        }
        if (logoutListener != null) {
            logoutListener.onSuccess();
        }
    }

    /**
     * Share on twitter account, will finally call the share listener
     *
     * @param msg
     * @param location
     * @param listener
     */
    public void tweetMessage(String msg, GeoLocation location, OnThirdPartyTwitterTweetListener listener) {
        // Login state is read from storage rather than memory, so a token pair saved in an earlier
        // run still allows the tweet; without it the listener gets error code 0.
        if (isLoginTwitter()) {
            initBeforeTweet();
            new NetActionTask(msg, location, listener).execute(new Void[0]);
        } else if (listener != null) {
            listener.onFailed(0);
        }
    }

    /**
     * If prepare to post twitter, need setOAuthAccessToken to Twitter
     */
    private void initBeforeTweet() {
        // Loads the stored pair into the client once per session; isLoginTwitter has already
        // confirmed that both values exist.
        if (mAccessToken == null) {
            String confToken = ThirdPartyDataManager.getData(mAppContext, ThirdPartyType.TWITTER, S_PREF_ACCESS_TOKEN_KEY, null);
            String confSecrecToken = ThirdPartyDataManager.getData(mAppContext, ThirdPartyType.TWITTER, S_PREF_ACCESS_TOKEN_SECRET_KEY, null);
            mAccessToken = new AccessToken(confToken, confSecrecToken);
            mMainTwitter.setOAuthAccessToken(mAccessToken);
        }
    }

    /**
     * Posts one status off the main thread and reports on the main thread, passing the
     * TwitterException status code to onFailed.
     */
    private class NetActionTask extends AsyncTask<Void, Void, twitter4j.Status> {

        private final String mTweetMsg;
        private final OnThirdPartyTwitterTweetListener mListener;
        private final GeoLocation mLocation;

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after it; it
         * stays 0 unless updateStatus throws.
         */
        private int mErrorCode;

        public NetActionTask(String msg, GeoLocation location, OnThirdPartyTwitterTweetListener listener) {
            mTweetMsg = msg;
            mListener = listener;
            mLocation = location;
        }

        @Override
        protected twitter4j.Status doInBackground(Void... params) {
            twitter4j.Status status = null;

            try {
                StatusUpdate update = new StatusUpdate(mTweetMsg);
                update.setLocation(mLocation);
                status = mMainTwitter.updateStatus(update);
            } catch (TwitterException e) {
                mErrorCode = e.getStatusCode();
                Log.e(S_LOG_TAG, e.getErrorMessage());
            }

            return status;
        }

        @Override
        protected void onPostExecute(twitter4j.Status result) {
            if (mListener != null) {
                // Status is assigned only when updateStatus returns without throwing, so a null
                // result follows the exception path.
                if (result == null) {
                    mListener.onFailed(mErrorCode);
                    return;
                }

                mListener.onSuccess();
            }

        }

    }

    /**
     * Either the key or the secret alone counts as logged out.
     */
    public boolean isLoginTwitter() {
        return ThirdPartyDataManager.contains(mAppContext, ThirdPartyType.TWITTER, S_PREF_ACCESS_TOKEN_KEY)
				&& ThirdPartyDataManager.contains(mAppContext, ThirdPartyType.TWITTER,
                S_PREF_ACCESS_TOKEN_SECRET_KEY);
    }

    /**
     * Persists the pair and then reports success; called only from AccessTokenTask.onPostExecute,
     * so the listener runs on the main thread.
     */
    private void saveAccessToken(AccessToken token) {
        ThirdPartyDataManager.putData(mAppContext, ThirdPartyType.TWITTER, S_PREF_ACCESS_TOKEN_KEY, token.getToken());
		ThirdPartyDataManager.putData(mAppContext, ThirdPartyType.TWITTER, S_PREF_ACCESS_TOKEN_SECRET_KEY,
                token.getTokenSecret());
        if (mLoginListener != null) {
            mLoginListener.onSuccess();
        }

    }

    /**
     * First login step: fetches an OAuth request token in the background; a TwitterException
     * leaves the result null, which is reported as OTHER.
     */
    class RequestTokenTask extends AsyncTask<Void, Void, RequestToken> {
        private View progressDialog;

        public RequestTokenTask(View progressDialog) {
            this.progressDialog = progressDialog;
        }

        @Override
        protected RequestToken doInBackground(Void... params) {
            RequestToken requestToken = null;
            try {
                requestToken = mMainTwitter.getOAuthRequestToken();
            } catch (TwitterException e) {
            }

            return requestToken;
        }

        @Override
        protected void onPostExecute(RequestToken token) {
            if (token != null) {
                gotoWebViewAction(token);
            } else if (mLoginListener != null) {
                mLoginListener.onFailed(OnThirdPartyLoginListener.LoginError.OTHER);
            }
        }

        /**
         * The listener keeps the request token so that the verifier coming back from the web view
         * is exchanged against that same token.
         */
        private void gotoWebViewAction(final RequestToken token) {
            TwitterWebViewListener twitterListener = new TwitterWebViewListener() {
                @Override
                public void onFailed(OnThirdPartyLoginListener.LoginError error) {
                    // Whatever error the web view reports, the caller sees ERROR_CANCELED.
                    if (mLoginListener != null) {
                        mLoginListener.onFailed(OnThirdPartyLoginListener.LoginError.ERROR_CANCELED);
                    }
                }

                @Override
                public void onAuthoriseNewUser(String verifier) {
                    new AccessTokenTask(token, verifier).execute();
                }
            };
            // Without a login listener nothing can load the URL, so the flow ends here with no
            // callback.
            if (mLoginListener != null) {
                String authUrl = token.getAuthenticationURL();
                if (token == null || authUrl == null || authUrl.trim().length() <= 0) {
                    mLoginListener.onFailed(OnThirdPartyLoginListener.LoginError.OTHER);
                } else {
                    mLoginListener.onLoadUrl(authUrl, progressDialog, getCallbackUrl(), twitterListener);
                }
            }
        }
    }

    /**
     * Final login step: trades the request token and verifier for an access token in the
     * background, where a null result means failure.
     */
    class AccessTokenTask extends AsyncTask<Void, Void, AccessToken> {
        private RequestToken requestToken;
        private String oauthVerifier;

        public AccessTokenTask(RequestToken requestToken, String oauthVerifier) {
            super();
            this.requestToken = requestToken;
            this.oauthVerifier = oauthVerifier;
        }

        @Override
        protected AccessToken doInBackground(Void... params) {
            AccessToken accessToken = null;
            try {
                accessToken = mMainTwitter.getOAuthAccessToken(requestToken, oauthVerifier);

            } catch (TwitterException e) {
            }
            return accessToken;
        }

        @Override
        protected void onPostExecute(AccessToken token) {
            super.onPostExecute(token);
            if (token != null) {
                // Setting the token on the live client lets tweets work at once; saveAccessToken
                // then persists it and reports success.
                mMainTwitter.setOAuthAccessToken(token);
                saveAccessToken(token);
            } else if (mLoginListener != null) {
                mLoginListener.onFailed(OnThirdPartyLoginListener.LoginError.OTHER);
            }

        }

    }
}
