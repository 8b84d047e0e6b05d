/*
 * Shows a web page inside the fragment, loading the URL passed in the fragment arguments, with an
 * optional navigation bar (back, forward, refresh, stop) and an optional button that opens the URL
 * in another app. onActivityCreated runs the setup in a fixed order: find the views, configure the
 * WebView, read the arguments (which installs a ComWebViewClient tied to the navigation choice),
 * then load. The client reports when a page starts and finishes loading through
 * BrowerAffairListener, and the fragment uses those calls to enable or disable buttons from the
 * WebView's history. mExtraUrl is shared by the initial load, the public startSurfing and
 * openExtBrowser.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.common.application.extra.Extras;

public class BrowserFragment extends NFLBaseFragment implements View.OnClickListener
{
    /**
     * Navigation is shown when the arguments do not set it.
     */
    private static final boolean S_DEFAULT_VALUE_NEEDNAR_BROWSER = true;
    /**
     * The external-browser button is hidden when the arguments do not set it.
     */
    private static final boolean S_DEFAULT_VALUE_NEEDEXT_BROWSER = false;

    private WebView mWebView;

    private ImageView mBackBtn;

    private ImageView mForwardBtn;

    private ImageView mRefreshBtn;

    private ImageView mStopBtn;

    private ImageView mExtBrowserBtn;

    private ProgressBar mProgressBarButtom;

    private ProgressBar mProgressBarCenter;

    /**
     * Holds the URL last passed to startSurfing. Link clicks inside the page do not update it, so
     * the external browser opens this URL, not necessarily the page on screen.
     */
    private String mExtraUrl;

    private View mNavContainer;

    /**
     * Created in initComponents, so getAffairListener returns null until onActivityCreated has
     * run.
     */
    private BrowerAffairListener mAffairListener;

    // Layout

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.comp_browser, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // initComponents must run first because showNav and hideNav use mWebView and
        // mAffairListener. readExArgument must run before startSurfing so the client and progress
        // bar are in place before the first page starts.
        initComponents();
        initWebView(mWebView);
        readExArgument();
        startSurfing(mExtraUrl);
    }

    // Inits

    /**
     * Initializes view components.
     * 
     * The default initializer.
     */
    private void initComponents()
    {
        // The root is the view inflated in onCreateView. Each button gets this fragment as its
        // click listener only if the layout contains it.
        View v = getView();
        mNavContainer = v.findViewById(R.id.webview_navigation_container);
        mWebView = (WebView) v.findViewById(R.id.webview);
        mBackBtn = (ImageView) v.findViewById(R.id.back_btn);

        if (mBackBtn != null)
        {
            mBackBtn.setOnClickListener(this);
        }

        mForwardBtn = (ImageView) v.findViewById(R.id.forward_btn);

        if (mForwardBtn != null)
        {
            mForwardBtn.setOnClickListener(this);
        }

        mRefreshBtn = (ImageView) v.findViewById(R.id.refresh_btn);

        if (mRefreshBtn != null)
        {
            mRefreshBtn.setOnClickListener(this);
        }

        mStopBtn = (ImageView) v.findViewById(R.id.stop_btn);

        if (mStopBtn != null)
        {
            mStopBtn.setOnClickListener(this);
        }

        mExtBrowserBtn = (ImageView) v.findViewById(R.id.external_browser_btn);

        if (mExtBrowserBtn != null)
        {
            mExtBrowserBtn.setOnClickListener(this);
        }

        mProgressBarButtom = (ProgressBar) v.findViewById(R.id.browser_loading_buttom);
        mProgressBarCenter = (ProgressBar) v.findViewById(R.id.browser_loading_center);

        // Connects the client's load callbacks to the two button-state methods below.
        mAffairListener = new BrowerAffairListener()
        {
            @Override
            public void OnLoadPrepared()
            {
                refreshViewWhenPre();
            }

            @Override
            public void OnLoadCompleted()
            {
                refreshViewWhenComp();
            }
        };
    }

    public BrowerAffairListener getAffairListener()
    {
        return mAffairListener;
    }

    /**
     * Refresh button views after main page has been loaded completely.
     */
    protected void refreshViewWhenComp()
    {
        // Back and forward are enabled only when the WebView's history allows that move. Stop is
        // disabled and refresh is shown because nothing is loading.
        if (!mWebView.canGoBack())
        {
            mBackBtn.setEnabled(false);
        }
        else
        {
            mBackBtn.setEnabled(true);
        }

        if (!mWebView.canGoForward())
        {
            mForwardBtn.setEnabled(false);
        }
        else
        {
            mForwardBtn.setEnabled(true);
        }

        mStopBtn.setEnabled(false);
        mRefreshBtn.setVisibility(View.VISIBLE);
        mRefreshBtn.setEnabled(true);
    }

    /**
     * Counterpart of refreshViewWhenComp for a page that has started loading: stop is enabled, and
     * refresh is hidden and disabled until the load completes.
     */
    protected void refreshViewWhenPre()
    {
        // Refresh button views.
        if (!mWebView.canGoBack())
        {
            mBackBtn.setEnabled(false);
        }
        else
        {
            mBackBtn.setEnabled(true);
        }

        if (!mWebView.canGoForward())
        {
            mForwardBtn.setEnabled(false);
        }
        else
        {
            mForwardBtn.setEnabled(true);
        }

        mStopBtn.setEnabled(true);
        mRefreshBtn.setVisibility(View.GONE);
        mRefreshBtn.setEnabled(false);
    }

    /**
     * Initializes the Webview.
     * 
     * @param webView
     *            The Webview to be initialized.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView(WebView webView)
    {
        if (webView != null)
        {
            WebSettings settings = webView.getSettings();
            // Turns on JavaScript and lets scripts open windows. Pinch zoom uses the built-in
            // controls.
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);

            // Sets up the webview.
            settings.setUseWideViewPort(true);
            // With a wide viewport and overview mode, the page is first shown zoomed out to fit
            // the view's width.
            settings.setLoadWithOverviewMode(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setHorizontalScrollbarOverlay(true);

            // Requests focus in both key and touch mode so the page can receive input right away.
            webView.requestFocus(View.FOCUS_DOWN);
            webView.requestFocusFromTouch();
        }
    }

    // Exterior determinations

    /**
     * Read data from outside.
     */
    private void readExArgument()
    {
        Bundle bundle = getArguments();
        // With no arguments, the URL is null, so startSurfing loads nothing. Navigation falls back
        // to shown and the external button to hidden.
        mExtraUrl = bundle == null ? null : bundle.getString(Extras.key(K.WEBVIEW.BROWSER_URL));
        boolean needNavigation =
                bundle == null ? S_DEFAULT_VALUE_NEEDNAR_BROWSER
                               : bundle.getBoolean(Extras.key(K.WEBVIEW.BROWSER_NEED_NAVIGATION),
                                       S_DEFAULT_VALUE_NEEDNAR_BROWSER);
        boolean isExtBrowser =
                bundle == null ? S_DEFAULT_VALUE_NEEDEXT_BROWSER
                               : bundle.getBoolean(Extras.key(K.WEBVIEW.BROWSER_NEED_EXTRA_BROWSER_BTN),
                                       S_DEFAULT_VALUE_NEEDEXT_BROWSER);

        // This branch also decides which progress bar the installed client drives: the bottom one
        // with navigation, the center one without.
        if (needNavigation)
        {
            showNav(isExtBrowser);
        }
        else
        {
            hideNav();
        }
    }

    /**
     * Shows navigation.
     * 
     * @param needExtBrowser
     *            Whether the external browser button is shown.
     */
    private void showNav(boolean needExtBrowser)
    {
        // With navigation shown, the bottom bar reports progress, so the center bar is hidden.
        if (mNavContainer != null)
        {
            mNavContainer.setVisibility(View.VISIBLE);
        }

        if (mProgressBarCenter != null)
        {
            mProgressBarCenter.setVisibility(View.GONE);
        }

        // Replaces any client set earlier on this WebView.
        mWebView.setWebViewClient(getWebViewClient(true, mProgressBarButtom,
                mProgressBarCenter, mAffairListener));

        if (mExtBrowserBtn != null)
        {
            if (needExtBrowser)
            {
                mExtBrowserBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                mExtBrowserBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides navigation.
     */
    private void hideNav()
    {
        // Without navigation, the center progress bar is the only load indicator, so it is made
        // visible.
        if (mNavContainer != null)
        {
            mNavContainer.setVisibility(View.GONE);
        }

        if (mProgressBarCenter != null)
        {
            mProgressBarCenter.setVisibility(View.VISIBLE);
        }

        mWebView.setWebViewClient(getWebViewClient(false, mProgressBarButtom,
                mProgressBarCenter, mAffairListener));
    }

    /**
     * Subclasses can override this to supply their own client. Both bars are passed in and the
     * client keeps the one that matches needNav.
     */
    protected WebViewClient getWebViewClient(boolean needNav, ProgressBar navProgressBar,
                                             ProgressBar lonelyProgressBar,
                                             BrowerAffairListener affairListener)
    {
        return new ComWebViewClient(needNav, navProgressBar, lonelyProgressBar,
                affairListener);
    }

    private void startSurfing(String url)
    {
        // A null or empty URL is ignored and leaves mExtraUrl unchanged.
        if (!TextUtils.isEmpty(url) && mWebView != null)
        {
            mExtraUrl = url;
            mWebView.loadUrl(url);
        }
    }

    /**
     * Swaps in the caller's client before loading, which discards the client installed by
     * readExArgument. The buttons update only if the new client was given a listener such as
     * getAffairListener(). The client is replaced even when the URL is empty and nothing loads.
     */
    public void startSurfing(String url, ComWebViewClient webViewClient)
    {
        if (mWebView != null)
        {
            mWebView.setWebViewClient(webViewClient);

            startSurfing(url);
        }
    }

    /**
     * Shows or hides a single progress bar and forwards page start and finish to an optional
     * listener.
     */
    public static class ComWebViewClient extends WebViewClient
    {
        private ProgressBar progressBar;

        private boolean needNav;

        private BrowerAffairListener affairListener;

        public ComWebViewClient(boolean needNav, ProgressBar navProgressBar,
                                ProgressBar lonelyProgressBar,
                                BrowerAffairListener affairListener)
        {
            this.needNav = needNav;
            this.affairListener = affairListener;
            initProgressBar(navProgressBar, lonelyProgressBar);
        }

        private void initProgressBar(ProgressBar navProgressBar,
                                     ProgressBar lonelyProgressBar)
        {
            // needNav true selects the bottom bar. false selects the center bar. Either may be
            // null, which the callbacks check for.
            if (needNav)
            {
                progressBar = navProgressBar;
            }
            else
            {
                progressBar = lonelyProgressBar;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loads the link in this same WebView and returns true so the WebView does not handle
            // the URL itself. Followed links therefore enter this view's history, which back and
            // forward use.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Shows the bar and moves the buttons into their loading state.
            if (progressBar != null)
            {
                progressBar.setVisibility(View.VISIBLE);
            }

            if (affairListener != null)
            {
                affairListener.OnLoadPrepared();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl)
        {
            // Hides the bar and shows the view, but does not call the listener, so the buttons are
            // updated only by onPageFinished or by stop.
            if (progressBar != null)
            {
                progressBar.setVisibility(View.INVISIBLE);
            }

            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            if (progressBar != null)
            {
                progressBar.setVisibility(View.INVISIBLE);
            }

            // Makes sure the WebView is visible once any page finishes, then moves the buttons
            // back to their idle state.
            view.setVisibility(View.VISIBLE);

            if (affairListener != null)
            {
                affairListener.OnLoadCompleted();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error)
        {
            // Cancels the load on any SSL error, so such pages are not shown.
            handler.cancel();
        }
    }

    /**
     * Reports load start and completion so the host can update its controls.
     */
    public interface BrowerAffairListener
    {
        void OnLoadPrepared();

        void OnLoadCompleted();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_btn:
                // Refresh is hidden at once. The listener updates the remaining buttons when the
                // new page starts.
                mRefreshBtn.setVisibility(View.GONE);
                mWebView.goBack();
                break;
            case R.id.forward_btn:
                mRefreshBtn.setVisibility(View.GONE);
                mWebView.goForward();
                break;
            case R.id.refresh_btn:
                mRefreshBtn.setVisibility(View.GONE);
                mWebView.reload();
                break;
            case R.id.stop_btn:
                // After stopping, the completion callback is called directly so the buttons return
                // to their idle state without waiting on the client.
                mWebView.stopLoading();
                mAffairListener.OnLoadCompleted();
                break;
            case R.id.external_browser_btn:
                openExtBrowser();
                break;
        }
    }

    private void openExtBrowser()
    {
        // Opens mExtraUrl with ACTION_VIEW, which lets the system choose an app. Nothing happens
        // when the URL is null or empty.
        if (!TextUtils.isEmpty(mExtraUrl))
        {
            Uri uri = Uri.parse(mExtraUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
}
