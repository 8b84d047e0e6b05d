/*
 * Shows the registration page named by the webView_register config value in a WebView, with a
 * loading overlay and a progress bar driven by page callbacks. MyWebViewClient and
 * MyWebChromeClinet forward page start, finish and progress to the fragment's public methods,
 * which reset, update and hide the progress views. Back presses step through the WebView history
 * before falling back to the base fragment, and the close button, present only in layouts that
 * define it, finishes the activity.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackHelper;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.framework.application.config.ConfigManager;

public class AccountRegisterFragment extends NFLBaseFragment implements View.OnClickListener {
    private WebView mWebView;

    private ProgressBar mProgress;

    private View mLoading;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Phone and tablet inflate different layouts, and both must provide the loading, progress
        // and WebView ids that initComponent looks up.
        return inflater.inflate(NFLManager.getInstance().isPhone() ? R.layout.nl_fragment_account_register : R.layout.nl_fragment_account_register_tablet, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent();
        // initComponent runs first so the clients that drive the progress views are attached
        // before the load starts.
        mWebView.loadUrl(ConfigManager.getValue("webView_register"));
        AdobeAnalyticsTrackHelper.trackRegister();
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while the page has history to return to.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initComponent() {
        mLoading = findViewById(R.id.loading);
        mProgress = (ProgressBar) findViewById(R.id.progress);

        mWebView = (WebView) findViewById(R.id.nfl_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClinet());

        View closeBtn = findViewById(R.id.account_register_close_btn);
        // Null check because only some layouts include the close button.
        if (closeBtn != null) {
            closeBtn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.account_register_close_btn:
                getActivity().finish();
                break;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Deferring to super lets the WebView load each link itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            AccountRegisterFragment.this.onPageStarted();
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            AccountRegisterFragment.this.onPageFinished();
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
            // Any SSL error cancels the request.
            handler.cancel();
        }
    }

    private class MyWebChromeClinet extends WebChromeClient {

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            super.onProgressChanged(view, newProgress);
            AccountRegisterFragment.this.onProgressChanged(newProgress);
        }
    }

    public void onPageStarted() {
        // Progress is reset to 0 at both start and finish, so each page begins from an empty bar.
        mProgress.setProgress(0);
        mProgress.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.VISIBLE);
    }

    public void onPageFinished() {
        mProgress.setProgress(0);
        mProgress.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
    }

    public void onProgressChanged(int progress) {
        mProgress.setProgress(progress);
    }
}
