/*
 * Shows a message as a web page and closes itself when the page or a broadcast asks it to. On
 * creation it reads the serialized message info from the intent extras, registers a receiver for
 * the close-message action and sets up the web view. Until a load completes, each resume loads a
 * page URL taken from configuration, chosen by phone or tablet. When that page finishes, the
 * message's script is injected through a javascript: URL. The page then calls back through the
 * AndroidFunction bridge to close the activity, broadcast an account or purchase request, or load
 * another URL.
 */
package com.garlavo.android.nfl.basename.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.ui.widget.NFLWebView;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.common.application.Log;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

public class MessageActivity extends NFLBaseActivity {

    /**
     * ConfigManager keys read in onResume; their values are the page URLs for tablets and phones.
     */
    private static final String TABLET = "webView_message_tablet";
    private static final String PHONE = "webView_message_phone";

    private NFLWebView mWebView;
    private View mContainer;
    private BroadcastReceiver mReceiver;
    /**
     * Stops onResume from reloading. It becomes true only when a page whose URL differs from
     * mMessageUrl finishes, and false again on a load error.
     */
    private boolean mHasFinishLoaded;

    public static int RESULT_ACTION_PACKAGES = 1;
    public static int RESULT_ACTION_PURCHASE = 2;
    /**
     * The URL loaded by onResume, compared in onPageFinished to decide whether to inject the
     * message script.
     */
    private String mMessageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.page_message);
        // The result stays canceled unless something sets it later, so leaving by back or by tap
        // reports a cancel.
        setResult(RESULT_CANCELED);
        if (null == mReceiver) {
            // On the close broadcast the activity finishes and asks NFLMessageUtil to show this
            // message again later, by its id.
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                    NFLMessageUtil.showNFLMessageLater(context, mMsgInfo.getId());
                }
            };
            registerReceiver(mReceiver,new IntentFilter(Extras.key(K.MESSAGE.ACTION_CLOSED_MESSAGE)));
        }
        // readExtrasData must run first so mMsgInfo is set. initComponent must run before
        // onResume, which uses mContainer and mWebView.
        readExtrasData();
        initComponent();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the container size from dimension resources, which can resolve to different
        // values in the new configuration.
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        params.width = getResources().getDimensionPixelSize(R.dimen.nl_message_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.nl_message_height);
        mContainer.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContainer.setVisibility(View.VISIBLE);

        if(!mHasFinishLoaded){
            String url = NFLManager.getInstance().isPhone() ? PHONE : TABLET;
            mMessageUrl = ConfigManager.getValue(url);
            mWebView.loadUrl(mMessageUrl);
        }
    }

    @Override
    protected void onPause() {
        mContainer.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Both finish and onDestroy unregister; the null check and reset keep the receiver from
        // being unregistered twice, which would throw IllegalArgumentException.
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the web view's history before leaving the activity.
        if(mWebView != null && mWebView.canGoBack()){
            mWebView.goBack();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.finish();
    }

    NFLMessageUtil.MessageInfo mMsgInfo;

    private void readExtrasData() {
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                mMsgInfo = (NFLMessageUtil.MessageInfo) bundle.getSerializable(Extras.key(K.MESSAGE.MESSAGE));
                // Assumes the bundle carries the message, since mMsgInfo is dereferenced here.
                NFLMessageUtil.updateNFLMessage(this,String.valueOf(mMsgInfo.getId()));
            }
        }
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void initComponent() {
        mHasFinishLoaded = false;
        mContainer = findViewById(R.id.parent_container);
        mWebView = (NFLWebView) findViewById(R.id.web_view);
        WebSettings sets = mWebView.getSettings();
        sets.setJavaScriptEnabled(true);
        sets.setJavaScriptCanOpenWindowsAutomatically(true);
        // 让webview 有个比较合适的初始大小
        sets.setUseWideViewPort(true);
        sets.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClinet());
        // Page scripts reach the @JavascriptInterface methods of AndroidMessage under the name
        // AndroidFunction.
        mWebView.addJavascriptInterface(new AndroidMessage(), "AndroidFunction");
        findViewById(R.id.root_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private String getMessageJavaScript() {
        String javaScript = null;
        if(mMsgInfo != null){
            // If getJavaScription returns {a:1}, the result is javascript:renderMessageJS({a:1}).
            // With no message info the method returns null.
            javaScript = "javascript:renderMessageJS(${function})".replace("${function}", mMsgInfo.getJavaScription());
            Log.i("Message_javascript",javaScript);
        }
        return javaScript;
    }

    private class MyWebChromeClinet extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            mWebView.onProgressChanged(newProgress);
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every navigation inside this web view rather than handing it to another app.
            view.loadUrl(url);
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
            // Finishing the configured page triggers the script injection. Any other finished URL
            // marks loading as done, so later resumes do not reload.
            if(mMessageUrl.equals(url)){
                mWebView.loadUrl(getMessageJavaScript());
            }else{
                mHasFinishLoaded = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Clearing the flag makes the next onResume load the page again.
            mHasFinishLoaded = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load.
            handler.cancel();
        }
    }

    private class AndroidMessage {

        @JavascriptInterface
        public void androidMessagingCallback(String redirect, boolean isClosing) {
            // Forwards with a null callbackId, so a non-null redirect with isClosing false does
            // nothing.
            androidMessagingCallback(redirect, isClosing, null, null, null);
        }

        @JavascriptInterface
        public void androidMessagingCallback(String redirect, boolean isClosing, String callbackId, String responseData, String statusCode) {
            // A null redirect or isClosing true closes the activity. Otherwise callbackId,
            // compared case-insensitively, picks the action, and unknown ids do nothing.
            if (null == redirect || isClosing) {
                finish();
            } else if (callbackId != null) {
                if (callbackId.equalsIgnoreCase("packages")) {
                    // Both the packages and registerform branches broadcast first and then close
                    // the activity.
                    showPackages();
                    finish();
                } else if (callbackId.equalsIgnoreCase("registerform")) {
                    // statusCode is sent as the SKU of the product to purchase.
                    purchasePackages(statusCode);
                    finish();
                } else if (callbackId.equalsIgnoreCase("app")
                        || callbackId.equalsIgnoreCase("raf")
                        || callbackId.equalsIgnoreCase("linkacct")
                        || callbackId.equalsIgnoreCase("url")) {
                    // For these ids statusCode carries a URL, and the activity stays open to show
                    // it.
                    mWebView.loadUrl(statusCode);
                }
            }
        }

        @JavascriptInterface
        public void androidMessagingCallback(Object redirect) {
            finish();
        }

        private void showPackages() {
            // Both helpers send ACTION_SHOW_ACCOUNT. One adds a SHOW_PACKAGES flag; the other adds
            // a SHOW_PURCHASE flag plus the SKU.
            Intent intent = new Intent(Extras.key(K.MESSAGE.ACTION_SHOW_ACCOUNT));
            intent.putExtra(Extras.key(K.MESSAGE.SHOW_PACKAGES), true);
            sendBroadcast(intent);
        }

        private void purchasePackages(String productCode) {
            Intent intent = new Intent(Extras.key(K.MESSAGE.ACTION_SHOW_ACCOUNT));
            intent.putExtra(Extras.key(K.MESSAGE.SHOW_PURCHASE), true);
            intent.putExtra(Extras.key(K.MESSAGE.SKU), productCode);
            sendBroadcast(intent);
        }
    }

}
