/*
 * A WebView that installs its own clients in the constructor, so page loads drive a progress bar
 * and a loading view inflated in onFinishInflate. Starting a page resets the bar to 0 and shows
 * both views. Chrome progress moves the bar. Reaching 100, a finished page or an SSL error hides
 * both views. Every link opens inside this same view, and loads that hit an SSL error are
 * cancelled.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garlavo.android.nfl.gamepass.R;

public class NFLWebView extends WebView {

    private ProgressBar mProgress;
    private View mLoading;

    public NFLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new NFLWebViewClient());
        setWebChromeClient(new NFLWebChromeClient());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without attaching and then added as a child over the web content. mProgress and
        // mLoading are null until this runs, so no page load may start before inflation finishes.
        View view = inflater.inflate(R.layout.nl_common_webview, this, false);
        addView(view);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
        mLoading = view.findViewById(R.id.loading);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }

    public void onPageStarted() {
        mProgress.setProgress(0);
        mProgress.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.VISIBLE);
    }

    public void onPageFinished() {
        mProgress.setProgress(0);
        mProgress.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
    }

    public void onProgressChanged(int newProgress) {
        mProgress.setProgress(newProgress);
    }

    private class NFLWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every URL is loaded in this same view, and returning true marks the navigation as
            // handled here.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            NFLWebView.this.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            NFLWebView.this.onPageFinished();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses the certificate and stops the load, and the indicators are hidden
            // here directly.
            handler.cancel();
            NFLWebView.this.onPageFinished();
        }

    }

    private class NFLWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            NFLWebView.this.onProgressChanged(newProgress);
            // Progress 100 hides the indicators. Hiding again when onPageFinished follows just
            // sets GONE a second time.
            if (newProgress == 100) {
                NFLWebView.this.onPageFinished();
            }
        }

    }

}
