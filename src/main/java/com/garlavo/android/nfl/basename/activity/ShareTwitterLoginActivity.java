/*
 * Runs the Twitter login inside an embedded browser fragment and reports the outcome as a toast
 * before closing. TwitterAccount drives the flow: it gets the shared progress bar and this
 * activity as listener, then calls onLoadUrl with the page to show and the callback URL to watch
 * for. A custom WebView client keeps ordinary pages loading inside the view. When the callback URL
 * appears, the client turns its query parameters into a denial or a verifier for the Twitter
 * listener.
 */
package com.garlavo.android.nfl.basename.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.share.listener.OnThirdPartyLoginListener;
import com.garlavo.android.nfl.library.share.twitter.TwitterAccount;
import com.garlavo.android.nfl.library.ui.fragment.BrowserFragment;

public class ShareTwitterLoginActivity extends NFLBaseActivity implements OnThirdPartyLoginListener{
    private ProgressBar mProgressBar;
    private BrowserFragment mBrowserFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_share_twitter_login);
        mBrowserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(R.id
                .twitter_browser_fragment);

        mProgressBar  = (ProgressBar) findViewById(R.id.browser_loading_buttom);
        mProgressBar.setVisibility(View.VISIBLE);

        // The progress bar is made visible beforehand, so it shows while TwitterAccount prepares
        // the first page.
        TwitterAccount.getInstance().loginTwitterAccount(mProgressBar, this);
    }

    @Override
    public void onSuccess() {
        Toast.makeText(this,getString(R.string.SHARE_TWITTER_LOGIN_SUCCESS),Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onFailed(LoginError error) {
        final int duration = Toast.LENGTH_LONG;
        Toast.makeText(this,getString(R.string.SHARE_TWITTER_LOGIN_FAILED),duration).show();
        finish();
    }

    @Override
    public void onLoadUrl(String url, View view, String callbackURL, TwitterAccount.TwitterWebViewListener
            twitterListener)
    {
        // The same progress bar is passed as both the main and the bottom bar, so both kinds of
        // progress appear on one widget.
        mBrowserFragment.startSurfing(url, new TwitterWebViewClient(true,
                mProgressBar, mProgressBar, callbackURL, twitterListener,
                mBrowserFragment.getAffairListener()));
    }

    private class TwitterWebViewClient extends BrowserFragment.ComWebViewClient
    {
        private String callbackUrl;
        private TwitterAccount.TwitterWebViewListener twitterListener;
        public TwitterWebViewClient(boolean customProgressbar,
                ProgressBar progressBar, ProgressBar bottomProgressBar,
                String callbackURL, TwitterAccount.TwitterWebViewListener listener,
                BrowserFragment.BrowerAffairListener affairListener)
        {
            super(customProgressbar, progressBar, bottomProgressBar, affairListener);
            this.callbackUrl = callbackURL;
            twitterListener = listener;
        }

        /**
         * Always returning true means the WebView never navigates by itself. Non-callback URLs are
         * loaded explicitly, and callback URLs are never loaded, so that page is not displayed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean allowOnCallbackUrl = actionForRequestURL(url);
            if(allowOnCallbackUrl)
            {
                view.loadUrl(url);
            }

            return true;
        }

        private boolean actionForRequestURL(String url)
        {
            // This is a substring match, so any URL that contains the callback URL anywhere counts
            // as the callback.
            if (!url.contains(callbackUrl))
            {
                return true;
            }

            // A "denied" parameter is checked first, so a URL carrying both "denied" and
            // "oauth_verifier" reports a cancel. A callback URL with neither parameter notifies
            // nobody.
            if (Uri.parse(url).getQueryParameter("denied") != null)
            {
                twitterListener.onFailed(LoginError.ERROR_CANCELED);
            }
            else
            {

                String oauthVerifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                if (oauthVerifier != null)
                {
                    twitterListener.onAuthoriseNewUser(oauthVerifier);

                }
            }
            return false;
        }
    }


}
