/*
 * Lets Facebook login callers implement only success and failure, because the Twitter-specific
 * page-loading callback is absorbed here as a no-op.
 */
package com.garlavo.android.nfl.library.share.listener.impl;

import android.view.View;

import com.garlavo.android.nfl.library.share.listener.OnThirdPartyLoginListener;
import com.garlavo.android.nfl.library.share.twitter.TwitterAccount;

public abstract class OnThirdPartyFacebookLogin implements OnThirdPartyLoginListener {

    @Deprecated
    @Override
    public void onLoadUrl(String title, View progressDialog, String callbackUrl, TwitterAccount.TwitterWebViewListener twitterListener) {
        // this is a empty impl
    }
}
