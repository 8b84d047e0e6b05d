/*
 * Watches the provider's login page for the SDK's redirect URL, which marks that the login
 * finished.
 */
package com.garlavo.android.adobepass.componet;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;

/**
 * Web view client of the provider's login page. It catches the redirect that ends the login, keeps
 * it out of the web view and tells the listener.
 */
public class AdobePassWebViewClient extends WebViewClient {

    /**
     * The account sets this to ask the SDK for the authentication token.
     */
    public interface OnLoginEndListener {
        void onLoginEnd();
    }

    private OnLoginEndListener mOnLoginEndListener;

    public void setOnLoginEndListener(final OnLoginEndListener listener) {
        mOnLoginEndListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // Returning true keeps the web view from loading the redirect; every other URL loads
        // normally.
        if (url != null && url.startsWith(AccessEnabler.REDIRECT_URL)) {
            if (mOnLoginEndListener != null) {
                mOnLoginEndListener.onLoginEnd();
            }
            return true;
        }
        return false;
    }
}
