/*
 * Web view client for the Adobe Pass login page. It shows a progress view and hides the web view
 * while a page loads, then reverses that when loading finishes or fails. It hides the soft
 * keyboard on each URL override and on the back, end-call and soft-right keys. The progress view
 * may be null and is then skipped. The web view passed to the constructor is used only as the
 * keyboard's target view.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.garlavo.android.adobepass.componet.AdobePassWebViewClient;
import com.garlavo.android.nfl.library.util.NFLUtils;

class AdobeLoginClient extends AdobePassWebViewClient {
    private View mProgressBar;
    private View mWebView;
    private Context mContext;

    public AdobeLoginClient(Context context, View webView, View progressBar) {
        mProgressBar = progressBar;
        mWebView = webView;
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        NFLUtils.hideInputKeyBoard(mContext, mWebView);
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The web view stays hidden until the page finishes or fails, so only the progress view is
        // visible during loading.
        super.onPageStarted(view, url, favicon);
        if (null != mProgressBar) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        view.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // A failed load resets the views the same way onPageFinished does, so the web view is
        // revealed and the progress view dropped even on error.
        if (null != mProgressBar) {
            mProgressBar.setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (null != mProgressBar) {
            mProgressBar.setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent event) {
        // The keyboard is hidden for these keys, but the superclass still decides whether the
        // event is consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENDCALL || event.getKeyCode() == KeyEvent.KEYCODE_SOFT_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            NFLUtils.hideInputKeyBoard(mContext, mWebView);
        }
        return super.shouldOverrideKeyEvent(webView, event);
    }
}
