/*
 * Shows a purchase web page in a fragment and closes when the user taps the close control. The
 * result starts as RESULT_CANCELED, and no code here changes it. Each call to finish, including
 * the one from the close button, first applies the sign-in cookie through the account manager.
 * Inside the fragment, ordinary links load in place. A page that opens a new window gets a
 * throwaway web view whose first navigation is sent to an outside app instead.
 */
package com.garlavo.android.nfl.basename.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.ui.fragment.BrowserFragment;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.common.application.Log;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

public class AccountSubscribeAcitvity extends NFLBaseActivity{

    public final int REQUEST_CODE_SUBSCRIPTION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android throws
        // once the content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.nl_activity_account_subscribe);
        // The default result is set before anything loads, so a back press or the close button
        // reports a cancel to the caller.
        setResult(RESULT_CANCELED);
        initComponent();
    }

    @Override
    public void finish() {
        // Runs on every exit, so the sign-in cookie from NFLUtils goes back to the account manager
        // before the activity is torn down.
        NFLAccountManager.applyCookies(NFLUtils.getSigninCookie());
        super.finish();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initComponent() {
        // The close control goes through finish, so the cookie step above also runs when the user
        // leaves this way.
        findViewById(R.id.closed).setOnClickListener(mClickListener);

        PurchaseWebViewFragment fragment = new PurchaseWebViewFragment();
        Bundle arguments = new Bundle();
        // The page URL comes from the "webView_purchase" config value, with the SKU asked for, if
        // any, as its ${sku}. Navigation controls are shown and the extra-browser button is hidden.
        arguments.putString(Extras.key(K.WEBVIEW.BROWSER_URL), ConfigManager.getValue("webView_purchase", null,
                new String[]{"sku", getIntent().getStringExtra(Extras.key(K.MESSAGE.SKU))}));
        arguments.putBoolean(Extras.key(K.WEBVIEW.BROWSER_NEED_NAVIGATION), true);
        arguments.putBoolean(Extras.key(K.WEBVIEW.BROWSER_NEED_EXTRA_BROWSER_BTN), false);
        fragment.setArguments(arguments);

        // Replace puts the purchase fragment into webview_holder in place of anything that
        // container already holds.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.webview_holder, fragment)
                .commit();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @SuppressLint("ValidFragment")
    class PurchaseWebViewFragment extends BrowserFragment {
        private PurchaseWebViewFragment() {}

        /**
         * Keeps the base fragment's web view setup and then adds new-window handling on top of it.
         */
        @Override
        protected void initWebView(WebView webView) {
            super.initWebView(webView);
            WebSettings settings = webView.getSettings();
            // With multiple windows turned on, target=_blank links and window.open calls reach
            // onCreateWindow instead of loading in the current view.
            settings.setSupportMultipleWindows(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                    // Links opened in a new window are handed to an external viewer
                    WebView popupView = new WebView(view.getContext());
                    popupView.setWebViewClient(new WebViewClient(){
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // The popup's first URL becomes an ACTION_VIEW intent on the fragment.
                            // Returning true stops popupView from loading it, and startActivity
                            // throws ActivityNotFoundException if no app handles the URI.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            return true;
                        }
                    });

                    // Placing popupView in the transport and sending the message makes the web
                    // view load the requested page there. That load triggers the override above,
                    // and returning true tells the web view that a window was created.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(popupView);
                    resultMsg.sendToTarget();
                    return true;
                }
            });
        }

        @Override
        protected WebViewClient getWebViewClient(boolean needNavigationListener, ProgressBar progressBar, ProgressBar goProgressBar, BrowerAffairListener affairListener) {
            // Passes the base fragment's own arguments through, so its progress bars and
            // navigation listener still work with the changed URL handling.
            return new PurchaseWebViewClient(needNavigationListener, progressBar, goProgressBar, affairListener);
        }

        private class PurchaseWebViewClient extends ComWebViewClient {

            public PurchaseWebViewClient(boolean mNeedNavigationListener, ProgressBar progressBar, ProgressBar goProgressBar, BrowerAffairListener affairListener) {
                super(mNeedNavigationListener, progressBar, goProgressBar, affairListener);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("SubScribePage", "shouldOverrideUrlLoading:" + url);

                // Returning false, without calling the base client, lets the web view load every
                // URL itself, so all of the purchase flow stays in the page.
                return false;
            }
        }
    }
}
