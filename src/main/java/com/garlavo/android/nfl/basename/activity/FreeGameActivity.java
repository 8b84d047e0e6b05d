/*
 * Loads a free-game page, chosen by device type, and turns its answer into a broadcast. Tablets
 * are locked to sensor landscape. The page reports three values either by calling
 * AndroidFunction.webviewFGOW from JavaScript or by navigating to a URL that
 * shouldOverrideUrlLoading splits into the same values. Both paths end in webviewFGOW, which sets
 * RESULT_OK, finishes and broadcasts FreeGameArguments. Page start, finish and progress events are
 * forwarded to NFLWebView, and back steps through web history before leaving.
 */
package com.garlavo.android.nfl.basename.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.bean.arguments.FreeGameArguments;
import com.garlavo.android.nfl.library.ui.widget.NFLWebView;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

import java.net.URLDecoder;

public class FreeGameActivity extends NFLBaseActivity {

    private NFLWebView mWebView;
    private FreeGameCallback mFreeGameCallback;

    /**
     * Config keys for the page URL. onCreate picks one by isPhone.
     */
    private static final String FGOW_PHONE = "webView_fgow_phone";
    private static final String FGOW_TABLET = "webView_fgow_tablet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isPhone = NFLManager.getInstance().isPhone();
        if (!isPhone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Cancelled unless the page reports back through webviewFGOW.
        setResult(RESULT_CANCELED);
        setContentView(R.layout.nl_activity_freegame);
        initComponent();
        // Loaded only after initComponent, so the clients and the JavaScript bridge are in place
        // before the first request.
        mWebView.loadUrl(ConfigManager.getValue(isPhone ? FGOW_PHONE : FGOW_TABLET));
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initComponent() {
        mWebView = (NFLWebView) findViewById(R.id.nfl_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClinet());
        // Exposed to page scripts as AndroidFunction, where only the @JavascriptInterface methods
        // can be called. The same object is kept in a field so URL callbacks can reuse it.
        mWebView.addJavascriptInterface(mFreeGameCallback = new FreeGameCallback(), "AndroidFunction");
        findViewById(R.id.closed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                // Decoding first turns escaped %23 into '#' separators. If decoding throws, the
                // raw URL is kept and still split.
                url = URLDecoder.decode(url, "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The callback URL carries three '#'-separated values after a 6-character prefix
            String[] result = url.split("#");
            if (result != null && result.length == 3) {
                String sessionKey = result[0].substring(6);
                String status = result[1];
                String team = result[2];
                mFreeGameCallback.webviewFGOW(sessionKey, status, team);
            }

            // Returning true for every URL means link navigations never load. Only the page from
            // the initial loadUrl is ever shown.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mWebView.onPageStarted();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mWebView.onPageFinished();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling aborts the load on any certificate error.
            handler.cancel();
        }
    }

    private class MyWebChromeClinet extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mWebView.onProgressChanged(newProgress);
        }
    }

    private class FreeGameCallback {
        @JavascriptInterface
        public void webviewFGOW(String sessionKey, String status, String team) {
            // The result is set before finish so that it reaches the caller. The broadcast still
            // goes out, because finish only schedules teardown.
            setResult(RESULT_OK);
            finish();
            Intent intent = new Intent(Extras.key(K.FREEGAME.ACTION_SHOW_FREEGAME_VIEW));
            intent.putExtras(FreeGameArguments.createArguments(sessionKey, status, team));
            sendBroadcast(intent);
        }
    }
}
