/*
 * Tablet account screen that shows the sign-in or sign-out panel, the subscribe, preview and
 * free-game buttons, and location error text for the current account, and hands each action to the
 * host activity through EventsListener. onViewCreated fetches the account, binds views in
 * initComponent, then sets their state in onAccountChanged, which runs again on every account
 * broadcast and after failed result checks. Actions that leave the screen hide the main container,
 * and the public check methods the host calls afterwards show it again when permission is missing
 * or the step failed. Outcomes are spread by broadcasting the ACCOUNT_RECEIVER action with
 * SHOW_ACCOUNT_PAGE or PLAY_VIDEO extras.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.NFLPackages;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.FontManager;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackHelper;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.util.BlockUtil;
import com.garlavo.android.nfl.library.util.ViewUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

public class AccountFragment_Tablet extends NFLBaseFragment implements View.OnClickListener, AccountSignoutDialogFragment.IAccountSignoutEventListener {

    /**
     * Passed as checkType by checkSignInResult; checkResult moves on to subscribe only when this
     * matches.
     */
    private static final int RESULT_TYPE_SIGN_IN = 1;

    /**
     * Root panel that signIn, subscribe and watchFreeGame hide while the host runs those flows;
     * the result checks make it visible again on failure or missing permission.
     */
    private View mContainer;

    private TextView mRedzoneNetworkView;

    private View mSignInPanel;
    private View mSignOutPanel;

    private Button mPreviewButton;
    private Button mSubscribeButton;
    private TextView mSubscribeText;

    private TextView mErrorMessage;
    private WebView mErrorMessageWebView;
    private View mErrorMessageHolder;

    private TextView mSignOutTitle;

    /**
     * Captured once in onViewCreated; every later check reads this same reference rather than
     * fetching the account again.
     */
    private BaseAccount mAccount;

    /**
     * Host activity, set in onAttach and cleared in onDetach, so each call site checks it for
     * null.
     */
    private EventsListener mEventsListener;
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // EventsListener.
        mEventsListener = (EventsListener) activity;
    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_page_account_tablet, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        AdobeAnalyticsTrackHelper.trackLanding();
        // The account must be set before initComponent, which reads its sample time and country,
        // and the views must be bound before onAccountChanged sets their state.
        mAccount = CustomData.getCurrentInstance().getAccount();
        initComponent();
        onAccountChanged();

        // A message's packages or purchase button (MessageActivity) goes on to the purchase page.
        final Bundle arguments = getArguments();
        if (arguments != null && (arguments.getBoolean(Extras.key(K.MESSAGE.SHOW_PACKAGES))
                || arguments.getBoolean(Extras.key(K.MESSAGE.SHOW_PURCHASE)))) {
            subscribe();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.subscribe:
            subscribe();
            break;
        case R.id.sign_in:
            signIn();
            break;
        case R.id.sign_out:
            signOut();
            break;
        case R.id.preview:
            preview();
            break;
        case R.id.watch_free_game:
            watchFreeGame();
            break;
        default:
            break;
        }
    }

    /**
     * Refreshes the panels on each broadcast of the ACCOUNT_RECEIVER action, the same action this
     * fragment sends from preview, onSignoutCallBack and the result checks.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            onAccountChanged();
        }
    };

    /**
     * Implemented by the host activity. The TYPE constants are values a caller passes to
     * checkSignInResult, and only TYPE_SIGN_IN_AND_SUBSCRIPTION changes what checkResult does.
     */
    public static interface EventsListener {
        public static final int TYEP_SIGN_IN = 1;
        public static final int TYPE_SIGN_IN_AND_SUBSCRIPTION = 2;
        public static final int TYPE_SUBSCRIPTION = 3;

        public void onSignIn();

        public void onPreview();

        public void onSubscribe();

        public void onPreviewFreeGame();

        public void onSubscribeCompleted();
    }

    @Override
    public void onSignoutCallBack(final boolean isSignout) {
        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Type is one of the EventsListener TYPE constants and success says whether sign-in worked;
     * all the work happens in checkResult.
     */
    public void checkSignInResult(final int type, final boolean success) {
        checkResult(RESULT_TYPE_SIGN_IN, type, success);
    }

    public boolean checkSubscribePackageResult(final boolean success) {
        return checkPackageResult(success);
    }

    /**
     * Returns whether the account has permission. With subscribe false and no permission the
     * container reappears. With subscribe true and an existing subscription a PLAY_VIDEO broadcast
     * goes out. Any permitted result also reports onSubscribeCompleted. Example: subscribe true,
     * no permission, subscription present sends PLAY_VIDEO, leaves the container hidden and
     * returns false.
     */
    public boolean checkPurchase(final boolean subscribe) {
        boolean success = mAccount.hasPermission();
        if (!subscribe && !success) {
            mContainer.setVisibility(View.VISIBLE);
        }
        if (subscribe && mAccount.hasSubscription()) {
            Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.PLAY_VIDEO), true);
            getActivity().sendBroadcast(intent);
        }
        if (success && mEventsListener != null) {
            mEventsListener.onSubscribeCompleted();
        }

        return success;
    }

    /**
     * Only a failed free game brings the container back; on success it stays hidden as
     * watchFreeGame left it.
     */
    public void checkWatchFreeGame(final boolean success) {
        if (!success) {
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds every view, applies fonts and click listeners, fills the preview, version and device
     * texts, and decides whether the free-game button is enabled.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initComponent() {
        final FontManager fontManager = FontManager.getInstance();
        final Typeface typefaceArialMedium = fontManager.getArialMedium();
        final Typeface typefaceArialBold = fontManager.getArialBold();
        final Typeface typefaceEndzoneBold = fontManager.getEndzoneSansBold();
        mContainer = findViewById(R.id.container);
        mRedzoneNetworkView = (TextView) findViewById(R.id.content_02);
        mRedzoneNetworkView.setTypeface(typefaceArialMedium);

        mSignInPanel = findViewById(R.id.sign_in_panel);
        mSignOutPanel = findViewById(R.id.sign_out_panel);

        mPreviewButton = (Button) findViewById(R.id.preview);
        mPreviewButton.setTypeface(typefaceEndzoneBold);
        mPreviewButton.setOnClickListener(this);

        mSubscribeButton = (Button) findViewById(R.id.subscribe);
        mSubscribeButton.setTypeface(typefaceEndzoneBold);
        mSubscribeButton.setOnClickListener(this);

        mSubscribeText = (TextView) findViewById(R.id.subscribe_text);
        mSubscribeText.setTypeface(typefaceArialMedium);

        mErrorMessage = (TextView) findViewById(R.id.error_message);
        mErrorMessageWebView = (WebView) findViewById(R.id.error_message_webview);
        // JavaScript is enabled for the HTML error message that showErrorWebView loads; links
        // tapped in it go through FaqWebViewClient.
        mErrorMessageWebView.getSettings().setJavaScriptEnabled(true);
        mErrorMessageWebView.getSettings().setBuiltInZoomControls(false);
        mErrorMessageWebView.setHorizontalScrollBarEnabled(false);
        mErrorMessageWebView.setVerticalScrollBarEnabled(false);
        mErrorMessageWebView.setWebViewClient(new FaqWebViewClient(getActivity()));
        mErrorMessageHolder = findViewById(R.id.error_message_holder);
        mSignOutTitle = (TextView) findViewById(R.id.sign_out_title);
        mSignOutTitle.setTypeface(typefaceArialMedium);

        View contentView = getContentView();
        ViewUtil.setTypeface(contentView, R.id.content_01, typefaceArialMedium);
        ViewUtil.setTypeface(contentView, R.id.content_03, typefaceArialMedium);
        ViewUtil.setTypeface(contentView, R.id.des_01, typefaceArialMedium);
        ViewUtil.setTypeface(contentView, R.id.des_02, typefaceArialMedium);
        ViewUtil.setTypeface(contentView, R.id.des_05, typefaceArialMedium);
        ViewUtil.setTypeface(contentView, R.id.des_01_blod, typefaceArialBold);
        ViewUtil.setTypeface(contentView, R.id.des_02_blod, typefaceArialBold);
        ViewUtil.setTypeface(contentView, R.id.des_04_blod, typefaceArialBold);
        ViewUtil.setTypeface(contentView, R.id.des_05_blod, typefaceArialBold);
        ViewUtil.setTypeface(contentView, R.id.des_06_blod, typefaceArialBold);

        Button signInButton = (Button) findViewById(R.id.sign_in);
        signInButton.setText(Html.fromHtml(getString(R.string.ACCOUNT_POPUP_SIGN_IN_BUTTON)));
        signInButton.setTypeface(typefaceEndzoneBold);
        signInButton.setOnClickListener(this);
        Button signOutButton = (Button) findViewById(R.id.sign_out);
        signOutButton.setTypeface(typefaceEndzoneBold);
        signOutButton.setOnClickListener(this);
        Button watchFreeGameButton = (Button) findViewById(R.id.watch_free_game);
        watchFreeGameButton.setTypeface(typefaceEndzoneBold);
        watchFreeGameButton.setOnClickListener(this);

        String time = mAccount.getSampleTime();
        TextView previewText = (TextView) mContainer.findViewById(R.id.preview_text);
        previewText.setTypeface(typefaceArialMedium, Typeface.NORMAL);
        // The account's sample time fills the format argument of the benefits string.
        previewText.setText(String.format(getString(R.string.ACCOUNT_POPUP_BENEFITS_FOR_SUBSCRIBES_TEXT_REDZONE), time));

        TextView versionCode = (TextView) mContainer.findViewById(R.id.version_code);
        versionCode.setText(NFLManager.getInstance().getVersion(getActivity()));
        TextView deviceId = (TextView) mContainer.findViewById(R.id.device_id);
        deviceId.setText(NFLManager.getInstance().getDeviceId(getActivity()));
        final String country = mAccount.getCountry();

        // Both config lists are matched with String.contains against the raw string, not split
        // into separate entries.
        String invalidCountriesForFreeGame = ConfigManager.getValue("invalidCountriesFGOW");
        String validCountriesForFreeGame = ConfigManager.getValue("validCountriesFGOW");
        View watchFreeGameView = findViewById(R.id.free_game_container);
        // Starting state: the free-game row is shown but its button disabled, so a blank country
        // leaves the button disabled whatever the lists say.
        watchFreeGameView.setVisibility(View.VISIBLE);
        watchFreeGameButton.setEnabled(false);

        if (!StringUtil.isAllBlankSpace(country)) {
            //if valid countries are defined, enable only when the country is listed
            if (!StringUtil.isAllBlankSpace(validCountriesForFreeGame)) {
                final boolean valid = validCountriesForFreeGame.contains(country);
                watchFreeGameButton.setEnabled(valid);
            }

            //if invalid countries are defined, disable and hide when the country is listed
            if (!StringUtil.isAllBlankSpace(invalidCountriesForFreeGame)) {
                final boolean invalid = invalidCountriesForFreeGame.contains(country);
                // Recomputed so the invalid list overrides the valid list. Example: country DE,
                // valid list containing DE and invalid list containing DE gives a disabled button
                // and a hidden row; an invalid list without DE falls back to the valid-list test,
                // and an empty valid list then enables the button.
                watchFreeGameButton.setEnabled(!invalid && (StringUtil.isAllBlankSpace(validCountriesForFreeGame)
                        || validCountriesForFreeGame.contains(country)));
                if (invalid) {
                    watchFreeGameView.setVisibility(View.GONE);
                }
            }
        }

        // Applied last, so a user in a free country ends with the button disabled whatever both
        // lists say.
        if (mAccount.isUserInFreeCountry()) {
            watchFreeGameButton.setEnabled(false);
        }
    }

    /**
     * Recomputes all account-dependent view state; runs at view creation, on every account
     * broadcast, and after a failed sign-in or a package check without permission.
     */
    final void onAccountChanged() {
        if (!NFLAccountManager.isSignedIn()) {
            mSignInPanel.setVisibility(View.VISIBLE);
            mSignOutPanel.setVisibility(View.GONE);
            mSignOutTitle.setText(null);
        } else {
            mSignInPanel.setVisibility(View.GONE);
            mSignOutPanel.setVisibility(View.VISIBLE);
            mSignOutTitle.setText(String.format(getString(R.string.ACCOUNT_POPUP_SIGN_OUT_TITLE), mAccount.getUserName()));
        }
        boolean isLocationValid = true;
        boolean isCountryValid = true;
        String country = null;
        // VIP accounts skip both the location and country checks, so country stays null and both
        // flags stay true.
        if (!mAccount.isVIP()) {
            country = mAccount.getCountry();
            // check location
            switch (mAccount.getLocationType()) {
                case 0:
                    // Invalid location.
                    isLocationValid = false;
                    showErrorMessage(getString(R.string.ALERT_DIALOG_ERROR_LOCATION));
                    break;
                case 3: // OutOf NFL Countries
                    isLocationValid = false;
                    //Out of the NFL Countries.
                    showErrorWebView(ConfigManager.getValue("invalidCountryMsg", true));
                    break;
            }

            // check country
            if (null != country) {
                // A missing config value keeps the country valid.
                final String noSubscriptionCountries = ConfigManager.getValue("noSubscriptionCountries");
                if ((null != noSubscriptionCountries) && noSubscriptionCountries.contains(country)) {
                    isCountryValid = false;
                }
            }
        }

        if (isLocationValid) {
            // INVISIBLE rather than GONE keeps the holder's space in the layout.
            mErrorMessageHolder.setVisibility(View.INVISIBLE);
        } else {
            mErrorMessageHolder.setVisibility(View.VISIBLE);
        }

        // A valid country still disables subscribing when the account's package list is null or
        // empty.
        if (isCountryValid) {
            ArrayList<NFLPackages.NFLPackage> packages = mAccount.getPackagesList();
            if (null == packages || packages.isEmpty()) {
                isCountryValid = false;
            }
        }

        if (isCountryValid) {
            mSubscribeButton.setEnabled(true);
            mSubscribeText.setText(R.string.ACCOUNT_POPUP_SUBSCRIBE_TEXT_ENABLED);
        } else {
            mSubscribeButton.setEnabled(false);
            mSubscribeText.setText(R.string.ACCOUNT_POPUP_SUBSCRIBE_TEXT_DISABLED);
        }
        mPreviewButton.setEnabled(mAccount.canPreview(getActivity()));
        if (NFLManager.getInstance().isGamePass()) {
            // Country is null here for VIP accounts. A Redzone blackout takes precedence over a
            // network blackout; if neither applies, or the app is not Game Pass, the current text
            // is left unchanged.
            final boolean isRedzoneIgnoreValue = BlockUtil.isRedzoneBlackout(country);
            final boolean isNetworkIgnoreValue = BlockUtil.isNetworkBlackout(country);
            if (isRedzoneIgnoreValue) {
                mRedzoneNetworkView.setText(R.string.ACCOUNT_POPUP_BENEFITS_FOR_SUBSCRIBES_TEXT_3_S);
            } else if (isNetworkIgnoreValue) {
                mRedzoneNetworkView.setText(R.string.ACCOUNT_POPUP_BENEFITS_FOR_SUBSCRIBES_TEXT_NETWORK);
            }
        }
    }

    /**
     * The plain message and the WebView share the error holder; each show method makes one visible
     * and the other INVISIBLE.
     */
    private void showErrorMessage(String message) {
        mErrorMessage.setVisibility(View.VISIBLE);
        mErrorMessage.setText(message);
        mErrorMessageWebView.setVisibility(View.INVISIBLE);
    }

    private void showErrorWebView(String html) {
        mErrorMessage.setVisibility(View.INVISIBLE);
        mErrorMessage.setText("");
        mErrorMessageWebView.setVisibility(View.VISIBLE);
        // The config HTML is loaded directly as UTF-8 text/html content rather than from a URL.
        mErrorMessageWebView.loadData(html, "text/html", "utf-8");
    }

    private void signIn() {
        // The container is hidden and the stored account cleared before the host starts its
        // sign-in flow.
        mContainer.setVisibility(View.GONE);
        NFLAccountManager.clearAccount();
        if (null != mEventsListener) {
            mEventsListener.onSignIn();
        }
    }

    private void signOut() {
        // Using the child fragment manager ties the sign-out dialog to this fragment's lifecycle.
        AccountSignoutDialogFragment.logout(getChildFragmentManager());
    }

    private void preview() {
        Activity activity = getActivity();
        // Starts the preview, then broadcasts SHOW_ACCOUNT_PAGE true before telling the host;
        // unlike subscribe and signIn it keeps the container visible.
        mAccount.startPreview(activity);

        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
        activity.sendBroadcast(intent);
        if (mEventsListener != null) {
            mEventsListener.onPreview();
        }

    }

    private void subscribe() {
        mContainer.setVisibility(View.GONE);
        if (mEventsListener != null) {
            mEventsListener.onSubscribe();
        }
    }

    private void watchFreeGame() {
        mContainer.setVisibility(View.GONE);
        if (mEventsListener != null) {
            mEventsListener.onPreviewFreeGame();
        }
    }

    /**
     * Permission decides the container and the final callback, while success together with an
     * existing subscription decides the broadcast. Example: success true, subscription present, no
     * permission broadcasts SHOW_ACCOUNT_PAGE true, shows the container, reruns onAccountChanged
     * and returns false.
     */
    private boolean checkPackageResult(final boolean success) {
        boolean hasPackage = mAccount.hasPermission();
        if (!hasPackage) {
            mContainer.setVisibility(View.VISIBLE);
        }
        if (success && mAccount.hasSubscription()) {
            Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
            getActivity().sendBroadcast(intent);
        }
        if (hasPackage) {
            if (mEventsListener != null) {
                mEventsListener.onSubscribeCompleted();
            }
        } else {
            onAccountChanged();
        }
        return hasPackage;
    }

    /**
     * On success, an account with a subscription broadcasts SHOW_ACCOUNT_PAGE true and reports
     * completion, while one without shows the container and broadcasts false. A sign-in of type
     * TYPE_SIGN_IN_AND_SUBSCRIPTION then goes straight to subscribe, which hides the container
     * again. On failure the container returns and the state is refreshed.
     */
    private void checkResult(final int checkType, final int resultType, final boolean success) {
        if (success) {
            AdobeAnalyticsTrackHelper.tarckSignin();
            Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            if (mAccount.hasSubscription()) {
                intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
                getActivity().sendBroadcast(intent);
                if (mEventsListener != null) {
                    mEventsListener.onSubscribeCompleted();
                }
            } else {
                mContainer.setVisibility(View.VISIBLE);
                intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
                getActivity().sendBroadcast(intent);
                if (checkType == RESULT_TYPE_SIGN_IN && resultType == EventsListener.TYPE_SIGN_IN_AND_SUBSCRIPTION) {
                    subscribe();
                }
            }
        } else {
            mContainer.setVisibility(View.VISIBLE);
            onAccountChanged();
        }
    }


    /**
     * Sends every link tapped in the error WebView to an external ACTION_VIEW activity instead of
     * navigating inside the view.
     */
    public static class FaqWebViewClient extends WebViewClient {

        private Context mContext;

        public FaqWebViewClient(Context context) {
            mContext = context;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                Uri uri = null;
                // A null URL or one without a scheme separator opens the configured faqURL
                // instead.
                if (url != null && url.contains("://")) {
                    uri = Uri.parse(url);
                    // "faq" links are opened as plain http pages
                    if (uri != null && "faq".equals(uri.getScheme())) {
                        uri = Uri.parse(url.replace("faq", "http"));
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } else {
                    uri = Uri.parse(ConfigManager.getValue("faqURL"));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }

            } catch (Exception e) {

            }
            // Returning true on every path, including after a swallowed exception, keeps the
            // WebView itself from loading the URL.
            return true;
        }
    }
}
