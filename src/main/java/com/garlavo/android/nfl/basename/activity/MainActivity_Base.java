/*
 * Main screen base activity that ties together the Facebook session and sharing, Adobe Pass login
 * gating, settings-page results, menu navigation tracking and the header logo. onCreate starts the
 * audio service, tracking and the Adobe Pass receiver, and makes sure an active Facebook session
 * exists, which onStart, onStop and onActivityResult rely on. Sharing runs from shareWithFacebook
 * through loginFacebook, which sets mPendingRequest, to onActivityResult, which calls
 * publishFeedDialog once the session is open. The Adobe Pass login page is launched through
 * startAdobePassLoginActivity, with isShowingAdobePassLoginPage blocking a second launch until its
 * result arrives.
 */
package com.garlavo.android.nfl.basename.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.interfaces.NLMvpdSupporter;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.bean.arguments.SettingsArguments;
import com.garlavo.android.nfl.library.player.chromecast.NFLCastManager;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.ui.adapter.MenuListAdapter;
import com.garlavo.android.nfl.library.ui.widget.NFLNavigationBar;
import com.garlavo.android.nfl.library.ui.widget.SettingsView;
import com.garlavo.android.nfl.library.util.AppiRaterUtil;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.android.nfl.library.util.NLQosTrackerUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.android.tracker.qos.NLQosTracker;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.connection.image.ImageFetcher;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Tab;
import com.garlavo.media.control.AudioService;

public abstract class MainActivity_Base extends NFLBaseActivity implements SettingsView.ISettingsEventsListener {

    /**
     * Bundle key under which mPendingRequest is saved and restored across recreation.
     */
    protected static final String S_PENDING_REQUEST_BUNDLE_KEY = "com.facebook.samples.graphapi:PendingRequest";
    protected static final String S_PAGE_NAME_TWITTER = "ShareTwitterPage";
    /** Opened ADOBEPASS login page. */
    public static final int S_ADOBEPASS_LOGIN_RESUESTCODE = 20;

    protected static final int REQUEST_CODE_ACCOUNT = 1;
    protected static final int REQUEST_CODE_FREEGAMES = 3;
    public static final String S_PERMISSIONS = "publish_actions";

    private static final String S_FACEBOOK_SPLIT_STRING_SCHEME_1 = "http://";
    private static final String S_FACEBOOK_SPLIT_STRING_SCHEME_2 = "https://";

    protected static final int REQUEST_CODE_SETTINGS = 4;
    protected static final int REQUEST_CODE_SET_CLOSED_CAPTION = 101;
    protected static final int DEFAULT_PAGE_POSITION = 0;

    /**
     * True between a Facebook login request made for sharing and the feed dialog being shown;
     * saved in the instance state so a recreated activity still publishes.
     */
    private boolean mPendingRequest;
    /**
     * Guards against launching the Adobe Pass login page twice; cleared when its result comes
     * back.
     */
    private boolean isShowingAdobePassLoginPage;
    /**
     * Registered only when Adobe Pass is in use; unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver mAdobePassReceiver;

    /**
     * Carries the description and link that getDescriptionLink builds for the feed dialog.
     */
    private class FacebookSetDataHolder {

        String link;
        String des;
    }

    private Session.StatusCallback mStatusCallback = new Session.StatusCallback() {

        // Shows a login error toast for any exception, except when the state is
        // CLOSED_LOGIN_FAILED.
        public void call(Session session, SessionState state, Exception exception) {
            if (exception != null && state != SessionState.CLOSED_LOGIN_FAILED) {
                Toast msg = Toast.makeText(MainActivity_Base.this, getString(R.string.SHARE_FACEBOOK_ERROR_LOGIN_FAILED),
                        Toast.LENGTH_LONG);
                msg.show();
            } else {
                if (state != null && state.isOpened()) {
                }
            }
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the audio service here; onDestroy stops it.
        AudioService.startService(getApplicationContext(), true);
        // Configures QoS measurement only once per process, so later activity instances reuse the
        // existing configuration.
        if (!NLQosTracker.hasAppMeasurement()) {
            NLQosTracker.configureAppMeasurement(NLQosTrackerUtil.createConfig(this));
        }
        AdobeAnalyticsTrackerImpl.createInstance(this, getAssets(), true);

        if (NFLManager.getInstance().isUsingAdobepass()) {
            initAdobePass();
        }

        // Makes sure an active session always exists after onCreate, because onStart, onStop and
        // onActivityResult call methods on Session.getActiveSession() without a null check.
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                // Tries the saved state first; if nothing can be restored, a fresh session is
                // created below.
                session = Session.restoreSession(this, null, mStatusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(this);
            }
            Session.setActiveSession(session);
            // CREATED_TOKEN_LOADED means a cached token was found, so the session is opened for
            // reading without prompting the user.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                session.openForRead(new Session.OpenRequest(this).setCallback(mStatusCallback));
            }

        }

        // The config value is parsed as a boolean, so a missing or unparsable value skips the Play
        // Services check.
        if (ParseUtil.parseBoolean(ConfigManager.getValue("useChromecast"))) {
            NFLCastManager.checkGooglePlayServices(this);
        }
    }

    @Override protected void onStart() {
        super.onStart();
        // Records one rating event on each start, then lets the rater decide whether to prompt.
        AppiRaterUtil.onAppRatingEvents(this, 1);
        AppiRaterUtil.showAppRatingPrompt(this);
        // Adds the status callback here and removes it in onStop, so it is only attached while the
        // activity is visible.
        Session.getActiveSession().addCallback(mStatusCallback);
    }

    @Override protected void onStop() {
        super.onStop();
        Session.getActiveSession().removeCallback(mStatusCallback);
    }

    @Override protected void onDestroy() {
        if (mAdobePassReceiver != null) {
            // Unregisters before super.onDestroy, and the field is nulled so a second destroy does
            // not unregister twice.
            unregisterReceiver(mAdobePassReceiver);
            mAdobePassReceiver = null;
        }
        AppiRaterUtil.destory();
        AudioService.stopService(getApplicationContext());

        super.onDestroy();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Session session = Session.getActiveSession();
        // Facebook gets the result first; it returns true when the result belonged to its login
        // flow, and the pending share is published only if the session is now open.
        if (session.onActivityResult(this, requestCode, resultCode, data)) {
            if (mPendingRequest && Session.getActiveSession().getState().isOpened()) {
                publishFeedDialog();
            }
        }

        if (requestCode == REQUEST_CODE_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                SettingsArguments settingsArgs = SettingsArguments.newInstance(data);
                // Type 1 opens the returned URL, 2 the account page, 3 closed captions and 4 help;
                // any other type is ignored.
                switch (settingsArgs.type) {
                    case 1:
                        onLinkUrl(settingsArgs.url);
                        break;
                    case 2:
                        onRequestAccountPage();
                        break;
                    case 3:
                        onRequestClosedCaptionPage();
                        break;
                    case 4:
                        onRequestHelpPage();
                        break;
                }
            }
        } else if (requestCode == S_ADOBEPASS_LOGIN_RESUESTCODE) {
            // Clears the flag so a later logout broadcast can show the login page again.
            isShowingAdobePassLoginPage = false;
            // Any result code other than 2344, including a cancel, finishes this activity.
            if (resultCode != 2344) {
                finish();
            }
        }
    }

    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Falls back to the current value when the key is absent.
        mPendingRequest = savedInstanceState.getBoolean(S_PENDING_REQUEST_BUNDLE_KEY, mPendingRequest);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        // Saves the Facebook session together with the pending flag so onCreate can restore both.
        Session.saveSession(session, outState);
        outState.putBoolean(S_PENDING_REQUEST_BUNDLE_KEY, mPendingRequest);
    }

    /**
     * Launches an activity of the given class through an explicit intent.
     */
    protected final void startActivity(Class<?> cls) {
        Intent i = new Intent();
        i.setClass(this, cls);
        startActivity(i);
    }

    protected final void startActivityForResult(Class<?> cls, int requestCode) {
        Intent i = new Intent();
        i.setClass(this, cls);
        startActivityForResult(i, requestCode);
    }

    /**
     * Click handling for the side menu; subclasses supply what each page, share or settings action
     * does.
     */
    public abstract class OnMenuItemClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {

        public static final int SHARE_FACEBOOK = 0;
        public static final int SHARE_TWITTER = 1;

        public static final String PAGE_REDZONE = "RedzonePage";
        public static final String PAGE_GAMES = "GamesPage";
        public static final String PAGE_NETWORK = "NetworkPage";
        public static final String PAGE_SEARCH = "SearchPage";
        public static final String PAGE_SETTINGS = "SettingsPage";

        /**
         * Share buttons are tracked first, then passed on as ids 0 and 1, which match
         * SHARE_FACEBOOK and SHARE_TWITTER.
         */
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_share_facebook:
                    AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.SHARE, "fbshare");
                    onOpenSharePage(0);
                    break;
                case R.id.menu_share_twitter:
                    AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.SHARE, "twshare");
                    onOpenSharePage(1);
                    break;
                default:
                    break;
            }
        }

        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list's adapter must be a HeaderViewListAdapter wrapping a MenuListAdapter; any
            // other adapter makes these casts throw ClassCastException.
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) parent.getAdapter();
            MenuListAdapter menuAdapter = (MenuListAdapter) headerViewListAdapter.getWrappedAdapter();
            Tab menu = menuAdapter.getItem(position);
            if (menu != null) {
                String defaultPage = menu.getDefaultPage();
                AdobeAnalyticsTrackerImpl tracker = AdobeAnalyticsTrackerImpl.getInstance();
                // Page names are compared ignoring case; Settings goes to its own callback, and
                // every other page is opened as content, with unknown page names simply untracked.
                if (defaultPage.equalsIgnoreCase(PAGE_SETTINGS)) {
                    tracker.trackAction(TrackerActionType.MENUSETTINGS, "menu-settings");
                    onOpenSettingsPage(menu);
                } else {
                    if (defaultPage.equalsIgnoreCase(PAGE_GAMES)) {
                        tracker.trackAction(TrackerActionType.MENUGAMES, "menu-games");
                    } else if (defaultPage.equalsIgnoreCase(PAGE_NETWORK)) {
                        tracker.trackAction(TrackerActionType.MENUNFLN, "menu-nfln");
                    } else if (defaultPage.equalsIgnoreCase(PAGE_REDZONE)) {
                        tracker.trackAction(TrackerActionType.MENUREDZONE, "menu-redzone");
                    } else if (defaultPage.equalsIgnoreCase(PAGE_SEARCH)) {
                        tracker.trackAction(TrackerActionType.MENUSEARCH, "menu-search");
                    }
                    onOpenNFLContentPage(menu, position);
                }
            }
        }

        public abstract void onOpenNFLContentPage(Tab menu, int menuIndex);

        public abstract void onOpenSharePage(int shareId);

        public abstract void onOpenSettingsPage(Tab menu);
    }

    /**
     * Saves the score-display setting, broadcasts the scores action so listeners can refresh, and
     * tracks the new "on" or "off" state.
     */
    protected final CompoundButton.OnCheckedChangeListener mScoreCheckedChangedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SettingsUtil.setDisplayScores(MainActivity_Base.this, isChecked);
            sendBroadcast(new Intent(Extras.key(K.SCORES_RECEIVER.ACTION)));
            AdobeAnalyticsTrackerImpl.getInstance()
                                     .trackAction(TrackerActionType.SCORESTOGGLE, isChecked ? "on" : "off");
        }
    };

    public abstract void setLeftDrawerLayoutEnabled(boolean isEnable);

    public abstract NFLNavigationBar getNavigationBar();

    public abstract void resetNavigation();

    protected void hideInputKeyBoard() {
        NFLUtils.hideInputKeyBoard(this, getWindow().getDecorView());
    }

    /**
     * Publishes at once when the session is open; otherwise logs in first and lets
     * onActivityResult publish after login.
     */
    protected void shareWithFacebook() {
        Session sess = Session.getActiveSession();
        if (sess.isOpened()) {
            publishFeedDialog();
        } else {
            loginFacebook();
        }
    }

    protected void resetLogo(ImageView mHeaderLogo) {
        // Only Adobe Pass builds change the header logo; a null view or a non-Adobe Pass build
        // leaves it as it is.
        if (mHeaderLogo == null || !NFLManager.getInstance().isUsingAdobepass()) {
            return;
        }
        int resId = NFLAdobePassAccount.getInstance().needHideRedzone() ? R.drawable.main_header_logo_network_tablet :
                R.drawable.main_header_logo_tablet;
        mHeaderLogo.setImageResource(resId);
        // With no current provider, only the header logo is set and the provider logo is left
        // untouched.
        final NLMvpd mvpd = NFLAdobePassAccount.getInstance().getCurrentMvpd();
        if (mvpd == null) {
            return;
        }
        ImageView mvpdLogo = (ImageView) findViewById(R.id.main_header_mvpd_logo);
        if (!StringUtil.isAllBlankSpace(mvpd.getAndroidLink())) {
            mvpdLogo.setOnClickListener(new View.OnClickListener() {

                @Override public void onClick(View v) {
                    // Reads the current provider when clicked, not the one captured here, so the
                    // link follows later provider changes.
                    NFLUtils.openLink(MainActivity_Base.this,
                            NFLAdobePassAccount.getInstance().getCurrentMvpd().getAndroidLink());
                }
            });
        } else {
            // Clears any earlier listener so a provider without an Android link is not clickable.
            mvpdLogo.setOnClickListener(null);
        }
        // Loads the light-background variant of the provider logo into the view through the
        // persistent fetcher.
        ImageTask task = ImageTask.obtain(getImageTaskContext(),
                mvpd.getLogoUrl(NLMvpdSupporter.NLMvpdLogoType.LIGHT_BG), mvpdLogo);

        ImageFetcher.getPersistentFetcher().execute(task);

    }

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Cast controls are added only when the cast manager exists, is enabled and Play Services
        // are available.
        if (NFLCastManager.getInstance() != null && NFLCastManager.getInstance().isEnabled()) {
            if(NFLCastManager.isGooglePlayServicesAvailable(this)){
                addCastControlTag(R.id.main_cast_container);
            }
        }
    }

    // ----------------------------------------------------------------
    // :Implemented Methods
    // :ISettingsEventsListener
    @Override public void onLinkUrl(String url) {
        NFLUtils.openLink(this, url);
    }

    /**
     * Tracks the help action, then opens HelpActivity.
     */
    @Override public void onRequestHelpPage() {
        AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.MENUHELP, "menu-help");
        Intent i = new Intent();
        i.setClass(this, HelpActivity.class);
        startActivity(i);
    }

    @Override public void onRequestAccountPage() {

    }

    @Override public void onRequestClosedCaptionPage() {

    }

    // ---------------------------------------------------------
    // :Private Methods
    private void loginFacebook() {
        // Set before logging in so the login result in onActivityResult triggers
        // publishFeedDialog.
        mPendingRequest = true;
        Session session = Session.getActiveSession();
        // A session that is neither opened nor closed can still be opened in place; a closed
        // Facebook session cannot be reopened, so a new active session is opened instead.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setCallback(mStatusCallback));
        } else {
            Session.openActiveSession(this, true, mStatusCallback);
        }
    }

    private String getFacebookPostName() {
        if (NFLManager.getInstance().isUsingAdobepass()) {
            // needHideRedzone picks the network-only post name, otherwise the name that includes
            // Redzone.
            return NFLAdobePassAccount.getInstance().needHideRedzone() ?
                    getString(R.string.ADOBEPASS_FACEBOOK_POST_NAME_NETWORK) :
                    getString(R.string.ADOBEPASS_FACEBOOK_POST_NAME_NETWORK_REDZONE);
        } else {
            return ConfigManager.getValue("facebookPostName");
        }
    }

    private void publishFeedDialog() {
        FacebookSetDataHolder holder = getDescriptionLink();
        Bundle params = new Bundle();
        params.putString("name", getFacebookPostName());
        params.putString("caption", ConfigManager.getValue("facebookPostCaption"));
        // The description is the full share message; only the link is taken from part of it.
        params.putString("description", holder.des);
        params.putString("link", holder.link);
        params.putString("picture", ConfigManager.getValue("facebookPostPicture"));

        WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(),
                params)).setOnCompleteListener(
                new WebDialog.OnCompleteListener() {

                    @Override public void onComplete(Bundle values, FacebookException error) {
                        // Success is toasted only when a post id came back; a user cancel shows
                        // nothing and other errors show a generic toast.
                        if (error == null) {
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                Toast.makeText(MainActivity_Base.this,
                                        getString(R.string.SHARE_FACEBOOK_POST_SUCCESS), Toast.LENGTH_SHORT)
                                     .show();
                            }
                        } else {
                            if (!(error instanceof FacebookOperationCanceledException)) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.SHARE_FACEBOOK_POST_ERROR_DEFAULT), Toast.LENGTH_SHORT)
                                     .show();
                            }
                        }
                    }
                }).build();
        feedDialog.show();
        // Cleared after showing so a later activity result does not open the dialog again.
        mPendingRequest = false;
    }

    /**
     * Builds the share text and link: the link defaults to the configured post link but is
     * replaced by the share message's tail starting at the first URL scheme found.
     */
    private FacebookSetDataHolder getDescriptionLink() {
        FacebookSetDataHolder holder = new FacebookSetDataHolder();
        String shareMsg = NFLUtils.getShareMsg();
        holder.des = shareMsg;
        holder.link = ConfigManager.getValue("facebookPostLink");

        // A null share message becomes empty, which keeps the configured link.
        if (holder.des == null) {
            holder.des = "";
        }
        shareMsg = holder.des;
        String lastSubStrScheme = shareMsg.contains(S_FACEBOOK_SPLIT_STRING_SCHEME_1) ?
                S_FACEBOOK_SPLIT_STRING_SCHEME_1 : null;
        if (lastSubStrScheme == null && shareMsg.contains(S_FACEBOOK_SPLIT_STRING_SCHEME_2)) {
            lastSubStrScheme = S_FACEBOOK_SPLIT_STRING_SCHEME_2;
        }

        if (lastSubStrScheme != null) {
            final int start = shareMsg.indexOf(lastSubStrScheme);
            // Everything after the URL start is kept, so trailing words after the URL become part
            // of the link.
            holder.link = shareMsg.substring(start, shareMsg.length());
        }
        return holder;
    }

    public void startAdobePassLoginActivity() {
        // onCreate and each login-status broadcast may both call this, so only the first call
        // launches the page.
        if (isShowingAdobePassLoginPage) {
            return;
        }
        isShowingAdobePassLoginPage = true;
        Intent cIntent = new Intent(this, AdobePassLoginActivity.class);
        startActivityForResult(cIntent, S_ADOBEPASS_LOGIN_RESUESTCODE);
    }

    private void initAdobePass() {
        // If ADOBE PASS is using.
        final NFLAdobePassAccount instance = NFLAdobePassAccount.getInstance();
        if (instance == null) {
            return;
        }
        // Re-checks login whenever the login status broadcast arrives, so a logout brings back the
        // login page.
        mAdobePassReceiver = new BroadcastReceiver() {

            @Override public void onReceive(Context context, Intent intent) {
                checkAdobePassPermissionStats(instance);
            }
        };
        registerReceiver(mAdobePassReceiver, new IntentFilter(
                "com.garlavo.android.adobepass.BaseThinAdobePassAccount.K.S_ADOBEPASS_BROADCAST_CATION_LOGIN_STATUS_CHANGED"));
        // Checks right away as well, so a user who is not logged in sees the login page on create
        // without waiting for a broadcast.
        checkAdobePassPermissionStats(instance);
    }

    final void checkAdobePassPermissionStats(NFLAdobePassAccount instance) {
        // Only a user who is not logged in is sent to the login page; a logged-in user is left
        // where they are.
        if (!instance.isLogin()) {
            startAdobePassLoginActivity();
        }
    }
}
