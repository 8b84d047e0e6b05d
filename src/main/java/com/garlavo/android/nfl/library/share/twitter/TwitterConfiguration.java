/*
 * Immutable, serializable holder of the Twitter consumer credentials, the OAuth callback URL and
 * an enable flag, which TwitterAccount reads to build its client and to pass the callback URL to
 * the login listener.
 */
package com.garlavo.android.nfl.library.share.twitter;

import java.io.Serializable;

public class TwitterConfiguration implements Serializable {

    private static final long serialVersionUID = 8048677768372926872L;
    private final String twitterConsumerKey;
    private final String twitterConsumerSecret;

    /**
     * When false, TwitterAccount builds no client and fails every login with ERROR_CONFIGURATION.
     */
    private final boolean isEnable;

    private final String callbackUrl;

    public TwitterConfiguration(boolean isEnable, String twitterConsumerKey, String twitterConsumerSecret, String twitterCallbackUrl) {
        this.isEnable = isEnable;
        this.twitterConsumerKey = twitterConsumerKey;
        this.twitterConsumerSecret = twitterConsumerSecret;
        callbackUrl = twitterCallbackUrl;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public String getTwitterConsumerKey() {
        return twitterConsumerKey;
    }

    public String getTwitterConsumerSecret() {
        return twitterConsumerSecret;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
