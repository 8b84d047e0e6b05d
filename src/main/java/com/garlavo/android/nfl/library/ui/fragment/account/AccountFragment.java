/*
 * Shows the account page: the sign-in or welcome panel, the subscribe, preview and free-game
 * buttons, the benefit lists and location errors, all driven by the current account and config
 * values. The host activity must implement EventsListener, and user actions and results are passed
 * on to it. onViewCreated registers an AccountChangeReceiver, loads the account, binds views in
 * initComponent and then calls onAccountChanged. onAccountChanged redraws the panel state and runs
 * again on each account-change broadcast. Sign-in and subscribe outcomes come back through
 * checkSignInResult, checkSubscribeResult or checkResult, which broadcast that action and then
 * either hand off to the host or redraw.
 */
package com.garlavo.android.nfl.library.ui.fragment.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

public class AccountFragment extends NFLBaseFragment implements View.OnClickListener,
        AccountSignoutDialogFragment.IAccountSignoutEventListener {
    /**
     * Callbacks the host activity must implement. The two constants are operation codes a host
     * passes to checkSignInResult; code 2 goes straight on to subscribing after a successful
     * sign-in on an account without a subscription.
     */
    public interface EventsListener {
        int TYEP_SIGN_IN = 1;
        int TYPE_SIGN_IN_AND_SUBSCRIPTION = 2;

        void onSignIn();

        void onSubscribe();

        void onSubscribeCompleted();

        void onSignOut();

        void onPreview();

        void onPreviewFreeGame();
    }

    /**
     * Set from the host in onAttach and cleared in onDetach, so any click or result handler that
     * runs after detach dereferences null.
     */
    private EventsListener mEventsListener;

    private View mSignInPanel;
    private View mSignOutPanel;
    private TextView mUsername;
    private TextView mAppExplain;
    private TextView mRestriction;
    private View mRedzoneBenefits;
    private View mNetworkBenefits;
    private View mErrorMessageHolder;
    private TextView mErrorMessage;
    private WebView mErrorMessageWebView;

    private TextView mSignInBtn;
    private TextView mSignOutBtn;
    private TextView mSubscribeBtn;
    private TextView mPreviewBtn;

    /**
     * Read once in onViewCreated and not reassigned in this class; every redraw queries this same
     * object.
     */
    private BaseAccount mAccount;

    /**
     * Each broadcast it receives calls onAccountChanged.
     */
    private BroadcastReceiver mBroadcastReceiver = new AccountChangeReceiver(this);

    /**
     * Tell the private checkResult whether a sign-in or a subscribe finished; only the sign-in
     * type can lead on to subscribe.
     */
    private static final int RESULT_TYPE_SIGN_IN = 1;
    private static final int RESULT_TYPE_SUBSCRIBE = 2;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement EventsListener.
        mEventsListener = (EventsListener) activity;
    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_page_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listens for the same account action that this fragment broadcasts itself in preview,
        // onSignoutCallBack and both checkResult methods.
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

        // Init datas
        mAccount = CustomData.getCurrentInstance().getAccount();

        // Init Component
        initComponent();

        // initComponent must run first: onAccountChanged writes to the views it binds and would
        // throw on null fields otherwise.
        onAccountChanged();

        // A message's packages or purchase button (MessageActivity) goes on to the purchase page.
        final Bundle arguments = getArguments();
        // Either flag is enough to open the purchase flow; with no arguments the page just shows
        // its current state.
        if (arguments != null && (arguments.getBoolean(Extras.key(K.MESSAGE.SHOW_PACKAGES))
                || arguments.getBoolean(Extras.key(K.MESSAGE.SHOW_PURCHASE)))) {
            subscribe();
        }

        AdobeAnalyticsTrackHelper.trackLanding();
    }

    @Override
    public void onClick(View view) {
        // Each button id maps to one action; ids not listed do nothing.
        switch (view.getId()) {
            case R.id.account_signin:
                signIn();
                break;
            case R.id.account_PreviewBtn:
                preview();
                break;
            case R.id.account_subscribe:
                subscribe();
                break;
            case R.id.account_signout:
                signOut();
                break;
            case R.id.account_preview_freegame:
                watchFreeGame();
                break;
        }
    }

    @Override
    public void onSignoutCallBack(boolean signout) {
        // Broadcasts with show-page false before telling the host about the sign-out.
        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
        getActivity().sendBroadcast(intent);

        mEventsListener.onSignOut();
    }

    public void checkSignInResult(int operation, boolean result) {
        // Passes the host's operation code through; with TYPE_SIGN_IN_AND_SUBSCRIPTION, a
        // successful sign-in on an account without a subscription continues to subscribe().
        checkResult(RESULT_TYPE_SIGN_IN, operation, result);
    }

    public void checkSubscribeResult(boolean result) {
        // Operation 0 matches no EventsListener code, so a subscribe result never leads into
        // another subscribe.
        checkResult(RESULT_TYPE_SUBSCRIBE, 0, result);
    }

    public void checkResult(int type, boolean result) {

        // Permission is read before the broadcast, and it alone picks the branch below: with
        // permission the host is told the subscription is complete, otherwise the page redraws.
        // The broadcast with show-page true goes out only when result is true and the account has
        // a subscription.
        boolean hasPermission = mAccount.hasPermission();
        if (result && mAccount.hasSubscription()) {
            Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
            getActivity().sendBroadcast(intent);
        }

        if (hasPermission) {
            mEventsListener.onSubscribeCompleted();
        } else {
            onAccountChanged();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initComponent() {

        // init font
        FontManager fontManager = FontManager.getInstance();
        Typeface arialMedium = fontManager.getArialMedium();
        Typeface belwe = fontManager.getEndzoneSansBold();

        mAppExplain = (TextView) findViewById(R.id.account_app_explain);
        mAppExplain.setTypeface(arialMedium);

        mRestriction = (TextView) findViewById(R.id.account_restriction);
        mRestriction.setTypeface(arialMedium);

        mSignInPanel = findViewById(R.id.account_SignInPanel);
        mSignOutPanel = findViewById(R.id.account_SignOutPanel);

        mRedzoneBenefits = findViewById(R.id.account_RedzoneBenefits);
        mNetworkBenefits = findViewById(R.id.account_NetworkBenefits);

        mUsername = (TextView) findViewById(R.id.account_UserName);

        mSignInBtn = (TextView) findViewById(R.id.account_signin);
        mSignInBtn.setText(Html.fromHtml(getString(R.string.ACCOUNT_POPUP_SIGN_IN_BUTTON)));
        mSignInBtn.setTypeface(belwe);
        mSignInBtn.setOnClickListener(this);

        mPreviewBtn = (TextView) findViewById(R.id.account_PreviewBtn);
        mPreviewBtn.setTypeface(belwe);
        mPreviewBtn.setOnClickListener(this);

        mSignOutBtn = (TextView) findViewById(R.id.account_signout);
        mSignOutBtn.setTypeface(belwe);
        mSignOutBtn.setOnClickListener(this);

        mSubscribeBtn = (TextView) findViewById(R.id.account_subscribe);
        mSubscribeBtn.setTypeface(belwe);
        mSubscribeBtn.setOnClickListener(this);

        mErrorMessage = (TextView) findViewById(R.id.error_Message);
        mErrorMessage.setTypeface(arialMedium);

        mErrorMessageWebView = (WebView) findViewById(R.id.error_message_webview);
        // JavaScript is enabled for the error HTML that showErrorWebView loads from config; page
        // navigation is handled by the tablet fragment's FaqWebViewClient.
        mErrorMessageWebView.getSettings().setJavaScriptEnabled(true);
        mErrorMessageWebView.getSettings().setBuiltInZoomControls(false);
        mErrorMessageWebView.setHorizontalScrollBarEnabled(false);
        mErrorMessageWebView.setVerticalScrollBarEnabled(false);
        mErrorMessageWebView.setWebViewClient(new AccountFragment_Tablet.FaqWebViewClient(getActivity()));

        mErrorMessageHolder = findViewById(R.id.error_message_holder);
        // These ids are looked up in the host activity, not in this fragment's layout, so the
        // fragment must be attached.
        getActivity().findViewById(R.id.closed).setVisibility(View.GONE);
        getActivity().findViewById(R.id.nfl_logo).setVisibility(View.VISIBLE);
        View freeGame = findViewById(R.id.account_preview_freegame);
        freeGame.setOnClickListener(this);
        ((TextView) findViewById(R.id.content_01)).setTypeface(arialMedium);
        ((TextView) findViewById(R.id.content_02)).setTypeface(arialMedium);
        ((TextView) findViewById(R.id.account_LogInExplain)).setTypeface(arialMedium);
        ((TextView) mRedzoneBenefits).setTypeface(arialMedium);
        ((TextView) mNetworkBenefits).setTypeface(arialMedium);
        ((Button) freeGame).setTypeface(belwe);
        ((TextView) findViewById(R.id.version_code)).setText(NFLManager.getInstance().getVersion(getActivity()));
        ((TextView) findViewById(R.id.device_id)).setText(NFLManager.getInstance().getDeviceId(getActivity()));

        // Free-game button rules, applied in order: start visible but disabled, and stay disabled
        // for a blank country. A set valid list enables it only if that list contains the country.
        // A set invalid list then disables it on a match, and a match also hides the button. Users
        // in a free country are always disabled last. Example: country "US" with valid "US,CA" is
        // enabled. If the invalid list also holds "US", the button is disabled and gone.
        String country = mAccount.getCountry();
        // Lists are matched with String.contains, a substring test, so country "US" would also
        // match a list such as "RUS,BY".
        String illegalCountry = ConfigManager.getValue("invalidCountriesFGOW");
        String validCountry = ConfigManager.getValue("validCountriesFGOW");
        freeGame.setVisibility(View.VISIBLE);
        freeGame.setEnabled(false);
        if (!StringUtil.isAllBlankSpace(country)) {
            if (!StringUtil.isAllBlankSpace(validCountry)) {
                freeGame.setEnabled(validCountry.contains(country));
            }

            if (!StringUtil.isAllBlankSpace(illegalCountry)) {
                boolean isIllegal = illegalCountry.contains(country);
                // Recomputes enabled from both lists, so whenever an invalid list exists this
                // result replaces the one set just above.
                freeGame.setEnabled(!isIllegal && (StringUtil.isAllBlankSpace(validCountry)
                        || validCountry.contains(country)));
                if (isIllegal) {
                    freeGame.setVisibility(View.GONE);
                }

            }
        }

        // Checked after the list rules so it overrides them: a free-country user never gets an
        // enabled button here.
        if (mAccount.isUserInFreeCountry()) {
            freeGame.setEnabled(false);
        }
    }

    /**
     * Runs on start and on each account broadcast, and sets every visibility and enabled flag it
     * touches, so repeated calls leave no stale state from earlier calls.
     */
    final void onAccountChanged() {

        boolean isAvailableLocation = true;
        boolean isAvailableCountry = true;
        String country = null;
        final boolean signIn = NFLAccountManager.isSignedIn();

        if (!signIn) {
            mSignInPanel.setVisibility(View.VISIBLE);
            mSignOutPanel.setVisibility(View.GONE);
            mSignInBtn.setVisibility(View.VISIBLE);
            mSignOutBtn.setVisibility(View.GONE);
            mAppExplain.setVisibility(View.VISIBLE);
            mRestriction.setVisibility(View.VISIBLE);

            mUsername.setText(null);
        } else {
            mSignInPanel.setVisibility(View.GONE);
            mSignOutPanel.setVisibility(View.VISIBLE);
            mSignInBtn.setVisibility(View.GONE);
            mSignOutBtn.setVisibility(View.VISIBLE);
            mAppExplain.setVisibility(View.GONE);
            mRestriction.setVisibility(View.GONE);

            // The "$username" token in the localized string is replaced with the account's user
            // name.
            mUsername.setText(getString(R.string.ACCOUNT_WELCOME_USERNAME).replace("$username",
                    mAccount.getUserName()));
        }

        // VIP accounts skip the location and country checks: country stays null, no error shows,
        // subscribe depends only on packages, and both benefit lists stay visible.
        if (!mAccount.isVIP()) {

            country = mAccount.getCountry();

            // Only location types 0 and 3 block; any other value leaves the location valid, and
            // the error holder is hidden below.
            switch (mAccount.getLocationType()) {
                case 0:
                    // location could not be resolved
                    isAvailableLocation = false;
                    showErrorMessage(getString(R.string.ALERT_DIALOG_ERROR_LOCATION));
                    break;
                case 3:
                    // country not allowed
                    isAvailableLocation = false;
                    showErrorWebView(ConfigManager.getValue("invalidCountryMsg"));
                    break;
            }

            if (country != null) {
                final String noSubscriptionCountries = ConfigManager.getValue("noSubscriptionCountries");
                // Also a substring test; a null config value leaves subscribing allowed.
                isAvailableCountry = noSubscriptionCountries != null && noSubscriptionCountries.contains(country) ? false
                        : true;
            }
        }

        // Error content is set only in the switch above; when the location is valid, hiding the
        // holder is what hides any stale text.
        if (!isAvailableLocation) {
            mErrorMessageHolder.setVisibility(View.VISIBLE);
        } else {
            mErrorMessageHolder.setVisibility(View.GONE);
        }

        if (isAvailableCountry) {
            final ArrayList<NFLPackages.NFLPackage> list = mAccount.getPackagesList();
            // Needs a non-null, non-empty package list; an empty list disables subscribe even in
            // an allowed country.
            mSubscribeBtn.setEnabled(list != null && !list.isEmpty());
        } else {
            mSubscribeBtn.setEnabled(false);
        }

        mPreviewBtn.setEnabled(mAccount.canPreview(getActivity()));

        resetBenefits(mRedzoneBenefits, ConfigManager.getValue("noRedzoneCountries"), country);
        resetBenefits(mNetworkBenefits, ConfigManager.getValue("noNetworkCountries"), country);
    }

    private void showErrorMessage(String message) {
        mErrorMessage.setVisibility(View.VISIBLE);
        mErrorMessage.setText(message);
        // INVISIBLE rather than GONE keeps the WebView's space in the layout; showErrorWebView
        // does the same for the text view.
        mErrorMessageWebView.setVisibility(View.INVISIBLE);
    }

    private void showErrorWebView(String html) {
        mErrorMessage.setVisibility(View.INVISIBLE);
        mErrorMessage.setText("");
        mErrorMessageWebView.setVisibility(View.VISIBLE);
        // The raw HTML from config is loaded with the text/html type and utf-8 encoding.
        mErrorMessageWebView.loadData(html, "text/html", "utf-8");
    }

    private void resetBenefits(View benefitsView, String disableBenefitsCountries, String country) {

        // Hidden only when both list and country are non-null and the list contains the country.
        // For example, list "MX,BR" with country "BR" hides the view, while a null country shows
        // it.
        if (disableBenefitsCountries != null && country != null && disableBenefitsCountries.contains(country)) {
            benefitsView.setVisibility(View.GONE);
        } else {
            benefitsView.setVisibility(View.VISIBLE);
        }
    }

    private void signIn() {
        mEventsListener.onSignIn();
    }

    private void signOut() {
        // Opens the sign-out dialog through the child fragment manager; onSignoutCallBack is this
        // class's method of that dialog's listener interface.
        AccountSignoutDialogFragment.logout(getChildFragmentManager());
    }

    private void preview() {
        Context context = getActivity();
        // Starts the preview first, then broadcasts with show-page true, then hands off to the
        // host.
        mAccount.startPreview(context);
        Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
        intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
        context.sendBroadcast(intent);

        mEventsListener.onPreview();
    }

    private void checkResult(int type, int operation, boolean result) {

        // On failure the page only redraws. On success a sign-in analytics event is recorded for
        // both result types, then a broadcast goes out: show-page true plus onSubscribeCompleted
        // when the account has a subscription, otherwise show-page false.
        if (result) {
            AdobeAnalyticsTrackHelper.tarckSignin();
            Intent intent = new Intent(Extras.key(K.ACCOUNT_RECEIVER.ACTION));
            if (mAccount.hasSubscription()) {
                intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), true);
                getActivity().sendBroadcast(intent);
                mEventsListener.onSubscribeCompleted();
            } else {
                intent.putExtra(Extras.key(K.ACCOUNT_RECEIVER.SHOW_ACCOUNT_PAGE), false);
                getActivity().sendBroadcast(intent);
                // Example: checkSignInResult(2, true) for an account without a subscription
                // broadcasts false and then opens the purchase flow; checkSubscribeResult(true) in
                // the same case only broadcasts.
                if (type == RESULT_TYPE_SIGN_IN && operation == EventsListener.TYPE_SIGN_IN_AND_SUBSCRIPTION) {
                    subscribe();
                }
            }
        } else {
            onAccountChanged();
        }
    }

    private void subscribe() {
        // Forwards to the host. Reached from the subscribe button, from the message arguments in
        // onViewCreated and from the sign-in case in checkResult.
        mEventsListener.onSubscribe();
    }

    private void watchFreeGame() {
        mEventsListener.onPreviewFreeGame();
    }
}
