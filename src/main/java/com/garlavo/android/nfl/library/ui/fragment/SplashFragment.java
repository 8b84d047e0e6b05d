/*
 * Runs the app's startup sequence as a chain of handler messages, where each fetch step runs in
 * handleLooperMessage and posts its result to handleMainMessage, which applies it and queues the
 * next step. The order is application config, then account config, then the location check, then
 * custom data (seasons, countries, account and app messages fetched in parallel). When Adobe Pass
 * is in use, the chain continues with whitelist loading, Adobe initialization, two authorization
 * checks and then token validation or logout. It ends with MSG_INITIALIZE, which initializes the
 * fantasy account and reports to the host activity after the remaining splash duration. Fields set
 * in earlier steps, such as mAccountConfig, mLocationInformation, mLocationType and mAdobeAccount,
 * are read by later ones, so the order of steps must be kept. Any failure shows a dialog and
 * queues nothing further, which halts the chain.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerCheckAuthorization;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerInit;
import com.garlavo.android.adobepass.interfaces.listener.AdobeListenerLogout;
import com.garlavo.android.adobepass.interfaces.listener.ValidateMVPDTokenListener;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeFailedSupporter;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.AccountConfig;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.adobepass.AdobePassWhiteList;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassViewsFactory;
import com.garlavo.android.nfl.library.account.fantasy.NFLFantasyAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.assist.callable.AccountCallable;
import com.garlavo.android.nfl.library.assist.callable.AppMessageCallable;
import com.garlavo.android.nfl.library.assist.callable.CountriesCallable;
import com.garlavo.android.nfl.library.assist.callable.SeasonsCallable;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.bean.AppMessages;
import com.garlavo.android.nfl.library.bean.Countries;
import com.garlavo.android.nfl.library.bean.LocationInformation;
import com.garlavo.android.nfl.library.bean.season.NFLSeasons;
import com.garlavo.android.nfl.library.dao.parser.AccountConfigParser;
import com.garlavo.android.nfl.library.dao.parser.AdvanceConfigParser;
import com.garlavo.android.nfl.library.dao.parser.ArchiveSeasonParser;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLLauncherFragment;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.DialogHelper;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Relies on NFLLauncherFragment for its two handlers, sendMessage/sendEmptyMessage, isDestroyed,
 * the notify hooks and getRemainingDuration; the hosting activity must implement
 * ISplashEventsListener.
 */
public class SplashFragment extends NFLLauncherFragment {

    /**
     * Step codes; each GET code is acted on only in handleLooperMessage and its SET partner only
     * in handleMainMessage, so the values just need to be distinct (1 to 13 here).
     */
    private static final int MSG_GET_APPLICATION_CONFIG = 0x0001;
    private static final int MSG_SET_APPLICATION_CONFIG = 0x02;
    private static final int MSG_GET_ACCOUNT_CONFIG = 0x03;
    private static final int MSG_SET_ACCOUNT_CONFIG = 0x04;
    private static final int MSG_GET_CUSTOM_DATA = 0x05;
    private static final int MSG_SET_CUSTOM_DATA = 0x06;
    private static final int MSG_ADOBEPASS_GET_WHITELIST = 0x07;
    private static final int MSG_ADOBEPASS_INIT = 0x08;
    private static final int MSG_ADOBEPASS_SET_CHECK_NETWORK_REDZONE_AUTH = 0x09;
    private static final int MSG_ADOBEPASS_SET_CHECK_NETWORK_AUTH = 0x0a;
    private static final int MSG_ADOBEPASS_LOGOUT = 0x0b;
    private static final int MSG_ADOBEPASS_VALIDATE_MVPD_TOKEN = 0x0c;
    private static final int MSG_INITIALIZE = 0x0d;

    /**
     * Values for mLocationType; only LOCATION_VALID makes hasValidLocation return true.
     */
    private static final int LOCATION_NONE = 0;
    private static final int LOCATION_VALID = 1;
    private static final int LOCATION_INVALID = 2;

    /**
     * versionAbbr value that checkVersion refuses on phones.
     */
    private static final String S_VERSION_ABBR_PRESEASON_LIVE = "pl";

    /**
     * When true, checkLocation starts mLocationType from the test geo (NONE if blank, INVALID
     * otherwise); when false it starts at LOCATION_NONE.
     */
    private static final boolean CHECK_GEO_WITH_LOCATION_PARAMS = true;

    private static final boolean ALWAYS_REQUEST_LOCATION = false;

    /**
     * Kept from the application config step and copied into CustomData in setCustomData, because
     * CustomData is only built two steps later.
     */
    private AppConfig.AppConfig_Shows.Show[] mNFLShows;
    private AppConfig.PlayType[] mPlayTypes;
    /**
     * Recreated in startAction, filled by checkLocation and setLocation, and handed to the
     * CustomData builder.
     */
    private LocationInformation mLocationInformation;
    /**
     * Set in setAccountConfig; checkLocation, getCustomData, setCustomData and
     * runAdobeCheckBlockedTask dereference it, so they must run after that step.
     */
    private AccountConfig mAccountConfig;

    private ProgressDialog mProgressDialog;

    private int mLocationType;

    /**
     * Set in onAttach and cleared in onDetach; notifyCompletion reads it into a local and
     * null-checks it because the delayed callback can run after detach.
     */
    ISplashEventsListener mEventsListener;
    /**
     * Assigned only when Adobe Pass initialization succeeds; every Adobe message case dereferences
     * it, so those cases must only be queued after that point.
     */
    NFLAdobePassAccount mAdobeAccount;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host activity does not implement ISplashEventsListener.
        mEventsListener = (ISplashEventsListener) activity;
    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both values are published before any step runs; the Adobe Pass flag is what
        // MSG_SET_CUSTOM_DATA and setCustomData later branch on.
        ConfigManager.putParam("deviceId", getDeviceId());
        NFLManager.getInstance().setUsingAdobepass(ParseUtil.parseBoolean(ConfigManager.getValue("isUsingAdobepass")));

        // If the version check fails, only the exit dialog is shown and the message chain never
        // starts.
        if (checkVersion()) {
            startAction();
        } else {
            DialogHelper.showErrorDialog(getActivity(),
                    getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_DO_NOT_SUPPORT_DEVICE_ERROR),
                    getString(R.string.ALERT_DIALOG_BUTTON_EXIT));
        }
    }

    /**
     * Resets location state so a restart does not reuse old results, then queues the first step
     * with false, which reaches handleLooperMessage, the only handler that acts on this code.
     */
    private void startAction() {
        mLocationType = LOCATION_NONE;
        mLocationInformation = new LocationInformation();
        sendEmptyMessage(MSG_GET_APPLICATION_CONFIG, false);
    }

    /**
     * Rejects only the pair "pl" build on a phone: "pl" on a phone gives false, "pl" on a tablet
     * gives true, and any other versionAbbr, including null (equals is called on the constant),
     * gives true.
     */
    private boolean checkVersion() {
        return !S_VERSION_ABBR_PRESEASON_LIVE.equals(ConfigManager.getValue("versionAbbr"))
                || !NFLManager.getInstance().isPhone();
    }


    @Override
    public void onDestroy() {
        // Only dismisses the progress dialog if it is showing.
        removeLocationUpdates();
        super.onDestroy();
    }

    /**
     * True only when checkLocation found geo coordinates switched off and marked the location
     * valid.
     */
    public boolean hasValidLocation() {
        return mLocationType == LOCATION_VALID;
    }

    @Override
    protected void handleMainMessage(Message msg) {
        // Messages that arrive after the fragment is destroyed are dropped, so every later step of
        // the chain stops too.
        if (isDestroyed()) {
            return;
        }

        switch (msg.what) {
            // GET codes do nothing here; their fetch runs in handleLooperMessage.
            case MSG_GET_APPLICATION_CONFIG:
                break;
            case MSG_SET_APPLICATION_CONFIG:
                // Only onSuccess advances the chain, to the account config fetch;
                // setApplicationConfig shows its own dialogs on failure and queues nothing.
                setApplicationConfig((AppConfig) msg.obj, new Callback() {
                    @Override
                    protected void onSuccess() {
                        SplashFragment.this.sendEmptyMessage(MSG_GET_ACCOUNT_CONFIG, false);
                    }

                    @Override
                    protected void onFailed() {

                    }
                });
                break;
            case MSG_GET_ACCOUNT_CONFIG:
                break;
            case MSG_SET_ACCOUNT_CONFIG:
                // Account config is applied first, then the location check, and only then is the
                // custom data fetch queued, because getCustomData needs both mAccountConfig and
                // mLocationInformation.
                setAccountConfig((AccountConfig) msg.obj, new Callback() {

                    @Override
                    protected void onSuccess() {

                        // checkLocation calls onSuccess synchronously in both of its branches.
                        checkLocation(new Callback() {
                            @Override
                            protected void onSuccess() {
                                SplashFragment.this.sendEmptyMessage(MSG_GET_CUSTOM_DATA, false);
                            }

                            @Override
                            protected void onFailed() {

                            }
                        });
                    }

                    @Override
                    protected void onFailed() {

                    }
                });
                break;
            case MSG_GET_CUSTOM_DATA:
                break;
            case MSG_SET_CUSTOM_DATA:
                setCustomData((CustomData) msg.obj, new Callback() {

                    @Override
                    protected void onSuccess() {
                        // Without Adobe Pass the chain goes straight to the final step; with it,
                        // the whitelist fetch starts the Adobe sequence.
                        if (!NFLManager.getInstance().isUsingAdobepass()) {
                            SplashFragment.this.sendEmptyMessage(MSG_INITIALIZE, true);
                        } else {
                            SplashFragment.this.sendEmptyMessage(MSG_ADOBEPASS_GET_WHITELIST, false);
                        }
                    }

                    @Override
                    protected void onFailed() {

                    }
                });
                break;
            case MSG_ADOBEPASS_GET_WHITELIST:
                break;
            case MSG_ADOBEPASS_INIT:
                // The whitelist comes from the looper step and may be null; the continuation runs
                // only after Adobe initialization succeeds.
                initAdobePass((AdobePassWhiteList) msg.obj, new Runnable() {
                    @Override
                    public void run() {
                        SplashFragment.this.sendMessage(MSG_ADOBEPASS_SET_CHECK_NETWORK_REDZONE_AUTH, null, true);
                    }
                });
                break;
            // Authorization cascade: the redzone resource is tried first, success validates the
            // token, and failure falls back to the plain network resource; a user who is not
            // logged in skips straight to initialization.
            case MSG_ADOBEPASS_SET_CHECK_NETWORK_REDZONE_AUTH:

                if (!mAdobeAccount.isLogin()) {
                    sendEmptyMessage(MSG_INITIALIZE, true);
                    break;
                }
                mAdobeAccount.checkAuthorization(
                        mAdobeAccount.getNFLAdobePassConfig().getResourcesIdNetworkRedzone(),
                        new AdobeListenerCheckAuthorization() {

                            @Override
                            public void onCheckAuthorizationSuccess(String token, String type) {
                                SplashFragment.this.sendMessage(
                                        MSG_ADOBEPASS_VALIDATE_MVPD_TOKEN, token, true);
                            }

                            @Override
                            public void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError error) {
                                SplashFragment.this.sendEmptyMessage(
                                        MSG_ADOBEPASS_SET_CHECK_NETWORK_AUTH, true);
                            }
                        });

                break;
            case MSG_ADOBEPASS_SET_CHECK_NETWORK_AUTH:

                // Second try: success validates the token, and failure logs the user out.
                if (!mAdobeAccount.isLogin()) {
                    sendEmptyMessage(MSG_INITIALIZE, true);
                    break;
                }
                mAdobeAccount.checkAuthorization(
                        mAdobeAccount.getNFLAdobePassConfig().getResourcesIdNetwork(),
                        new AdobeListenerCheckAuthorization() {

                            @Override
                            public void onCheckAuthorizationSuccess(String token, String type) {
                                SplashFragment.this.sendMessage(
                                        MSG_ADOBEPASS_VALIDATE_MVPD_TOKEN, token, true);
                            }

                            @Override
                            public void onCheckAuthorizationFailed(AdobeFailedSupporter.AdobeError error) {
                                SplashFragment.this.sendEmptyMessage(
                                        MSG_ADOBEPASS_LOGOUT, true);
                            }
                        });
                break;
            case MSG_ADOBEPASS_VALIDATE_MVPD_TOKEN:
                // The token is the one passed as msg.obj by whichever authorization check
                // succeeded.
                String token = (String) msg.obj;
                checkToken(token);
                break;
            case MSG_ADOBEPASS_LOGOUT:
                // The logout outcome is not checked; both success and failure move on to
                // MSG_INITIALIZE.
                mAdobeAccount.logout(new AdobeListenerLogout() {

                    @Override
                    public void onSuccess() {

                        SplashFragment.this.sendEmptyMessage(MSG_INITIALIZE, true);
                    }

                    @Override
                    public void onFailed(AdobeFailedSupporter.AdobeError error) {

                        SplashFragment.this.sendEmptyMessage(MSG_INITIALIZE, true);
                    }
                });

                break;
            case MSG_INITIALIZE:
                // Final step for every successful path: fantasy account setup, then the completion
                // notice to the activity.
                NFLFantasyAccount.getInstance().initAccountInfo();
                notifyCompletion();
                break;

        }
    }

    /**
     * Turns the whitelist into an Adobe Pass configuration, stores it on the current CustomData
     * and creates the account. On success it sets mAdobeAccount, starts the Thursday blocked check
     * and then runs the continuation; a missing whitelist, a missing config or a failed init shows
     * a dialog instead, and the continuation never runs.
     */
    private void initAdobePass(AdobePassWhiteList whiteList, final Runnable runnable) {
        if (whiteList == null || whiteList.getMvpd() == null) {
            DialogHelper.showErrorDialog(getActivity(),
                    getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_OFF_LINE_ERROR),
                    getString(R.string.ALERT_DIALOG_BUTTON_EXIT));
            return;
        }


        NFLAdobePassConfigration fitConfig = getAdobePassConfig(whiteList);
        if (fitConfig == null) {
            DialogHelper.showErrorDialog(getActivity(),
                    getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_OFF_LINE_ERROR),
                    getString(R.string.ALERT_DIALOG_BUTTON_EXIT));
            return;
        }

        CustomData.getCurrentInstance().setAdobeConfig(fitConfig);

        NFLAdobePassAccount.createInstance(getActivity().getApplicationContext(), fitConfig,
                new NFLAdobePassViewsFactory(),
                new AdobeListenerInit() {

                    @Override
                    public void onSuccess() {
                        // Assigned before runnable.run() because the redzone authorization step it
                        // queues dereferences mAdobeAccount.
                        mAdobeAccount = NFLAdobePassAccount.getInstance();
                        runAdobeCheckBlockedTask();
                        runnable.run();
                    }

                    @Override
                    public void onFailed(AdobeFailedSupporter.AdobeError error) {
                        DialogHelper.showErrorDialog(getActivity(),
                                getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                                getString(R.string.ERROR_RELANUCH),
                                getString(R.string.ALERT_DIALOG_BUTTON_EXIT));

                    }
                });
    }

    /**
     * Returns null if any of the requestor, password or the two resource IDs is missing from
     * ConfigManager, for example when adobePassPwd is absent; the service and staging URLs only
     * override the defaults when present.
     */
    private NFLAdobePassConfigration getAdobePassConfig(AdobePassWhiteList whiteList) {
        NFLAdobePassConfigration result = null;

        String adobePassRequestor = ConfigManager.getValue("adobePassRequestor");
        String adobePassPwd = ConfigManager.getValue("adobePassPwd");
        String resourcesIdNFLNetworkRedzone = ConfigManager.getValue("adobePassResourcesIdNFLNetworkRedzone");
        String resourcesIdNFLNetwork = ConfigManager.getValue("adobePassResourcesIdNFLNetwork");

        if (adobePassRequestor == null || adobePassPwd == null) {
            return null;
        }

        if (resourcesIdNFLNetworkRedzone == null || resourcesIdNFLNetwork == null) {
            return null;
        }

        result = new NFLAdobePassConfigration(adobePassRequestor, adobePassPwd,
                R.raw.adobepass, resourcesIdNFLNetworkRedzone,
                resourcesIdNFLNetwork, ConfigManager.getValue("hideRedZoneMVPDs"));

        // adobePassEnabled defaults to true only when the key is absent; any present value goes
        // through Boolean.valueOf, so "yes" gives false.
        result.setEnableAdobePass(getBooleanValue(ConfigManager.getValue("adobePassEnabled"), true));
        result.setUseLog(ParseUtil.parseBoolean(ConfigManager.getValue("logging")));
        // Whether staging is used is decided by the whitelist feed, not by local config.
        result.setUsingStaging(whiteList.isUseAdobePassStage());
        result.setUseHttps(ParseUtil.parseBoolean(ConfigManager.getValue("adobePassIsUseHttps")));
        result.setStagingCredentialId(R.raw.adobepass_stage);
        result.setStagingPassword(ConfigManager.getValue("adobePassStagePwd"));
        result.setLocMVPDImgServer(ConfigManager.getValue("locMVPDImages"));
        result.setAutoDismissFragment(false);
        result.setLocValidateTokenServer(ConfigManager.getValue("locMVPDValidationServer"));
        // Only MVPDs that the whitelist marks as shown reach the configuration.
        result.setMvpdWhiteList(checkItemStates(whiteList.getMvpd()));

        String serviceUrl = ConfigManager.getValue("adobePassServiceUrl");
        if (serviceUrl != null) {
            result.setServiceUrl(serviceUrl);
        }
        String stagingUrl = ConfigManager.getValue("adobePassStagingUrl");
        if (stagingUrl != null) {
            result.setStagingUrl(stagingUrl);
        }
        return result;
    }

    /**
     * Keeps only the entries whose isShow() is true, in order; for example [A shown, B hidden, C
     * shown] gives [A, C]. A null array returns null, and an array with none shown gives an empty
     * array.
     */
    private NLMvpd[] checkItemStates(NLMvpd[] sourceItems) {
        if (sourceItems == null) {
            return null;
        }

        List<NLMvpd> tempItems = new ArrayList<NLMvpd>(sourceItems.length);
        for (int i = 0; i < sourceItems.length; i++) {
            if (sourceItems[i].isShow()) {
                tempItems.add(sourceItems[i]);
            }
        }
        return tempItems.toArray(new NLMvpd[0]);
    }

    /**
     * Parses the locMVPDList URL published by setAccountConfig; any of the three exceptions is
     * printed and turned into null, which initAdobePass reports as an offline error.
     */
    private AdobePassWhiteList getAdobePassWhiteList() {
        try {
            return CommonParser.parse(
                    ConfigManager.getValue("locMVPDList"), new AdobePassWhiteList());

        } catch (ConnectionException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ParserException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each GET step fetches its data here and posts the result, possibly null, to the main handler
     * as the matching SET step, whose handler checks for null.
     */
    @Override
    protected void handleLooperMessage(Message msg) {
        switch (msg.what) {
            case MSG_GET_APPLICATION_CONFIG:
                sendMessage(MSG_SET_APPLICATION_CONFIG, getApplicationConfig(), true);
                break;
            case MSG_SET_APPLICATION_CONFIG:
                break;
            case MSG_GET_ACCOUNT_CONFIG:
                sendMessage(MSG_SET_ACCOUNT_CONFIG, getAccountConfig(), true);
                break;
            case MSG_SET_ACCOUNT_CONFIG:
                break;
            case MSG_GET_CUSTOM_DATA:
                sendMessage(MSG_SET_CUSTOM_DATA, getCustomData(), true);
                break;
            case MSG_SET_CUSTOM_DATA:
                break;
            case MSG_ADOBEPASS_GET_WHITELIST:
                sendMessage(MSG_ADOBEPASS_INIT, getAdobePassWhiteList(), true);
                break;
        }
    }

    /**
     * Successful validation ends the chain normally. On failure, a server message containing "is
     * only available in" shows the country error, and any other message, or none, shows the
     * offline error; either way the chain stops.
     */
    private void checkToken(String token) {
        mAdobeAccount.validateToken(token, null, new ValidateMVPDTokenListener() {

            @Override
            public void onValidateTokenSuccess(String token) {
                SplashFragment.this.sendEmptyMessage(MSG_INITIALIZE, true);
            }

            @Override
            public void onValidateTokenFailed(AdobeFailedSupporter.AdobeError error, String message) {
                if (message != null && message.contains("is only available in")) {
                    DialogHelper.showErrorDialog(getActivity(),
                            getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                            getString(R.string.ALERT_DIALOG_ERROR_COUNTRY),
                            getString(R.string.ALERT_DIALOG_BUTTON_EXIT));
                } else {
                    DialogHelper.showErrorDialog(getActivity(),
                            getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                            getString(R.string.APP_OFF_LINE_ERROR),
                            getString(R.string.ALERT_DIALOG_BUTTON_EXIT));
                }
            }

        });

    }

    /**
     * With a blank test geo the location type starts as LOCATION_NONE, otherwise as
     * LOCATION_INVALID. If the account config does not use geo coordinates, the type becomes
     * LOCATION_VALID and the lat/lon params are published via setLocation(null); otherwise the
     * starting type is kept. For example, a blank test geo with geo coordinates on leaves
     * LOCATION_NONE, which setCustomData later maps to location type 0.
     */
    final void checkLocation(final Callback callback) {

        final String testGeo = mAccountConfig.getTestGeo();
        final boolean isUseGeoCoord = mAccountConfig.isUseGeoCoord();

        int locationType = StringUtil.isAllBlankSpace(testGeo) ? LOCATION_NONE : LOCATION_INVALID;
        mLocationType = CHECK_GEO_WITH_LOCATION_PARAMS ? locationType : LOCATION_NONE;
        mLocationInformation.setUseLocation(isUseGeoCoord);
        // Clears any earlier device location so the preferred location is worked out from the test
        // geo alone.
        mLocationInformation.setLocation(null);
        mLocationInformation.setTestLocation(testGeo);
        final String location = mLocationInformation.getPreferredLocation();
        getHostApplication().setLocation(location);

        if (!isUseGeoCoord) {
            mLocationType = LOCATION_VALID;
            setLocation(null);
            callback.onSuccess();
        } else {
            callback.onSuccess();
        }
    }


    /**
     * Downloads configFeedUrl once and parses the same text twice: once into AppConfig and once
     * for the archive season shows. Any exception, including a parse failure, returns null.
     */
    private AppConfig getApplicationConfig() {
        AppConfig result;

        try {
            String data = HttpDataService.getRemoteData(ConfigManager.getValue("configFeedUrl"));
            result = AdvanceConfigParser.parseXml(data, getDeviceId(), new AppConfig());
            if (result != null) {
                result.setShows(ArchiveSeasonParser.parserXml(data));
            }
        } catch (Exception ce) {
            result = null;
        }
        return result;
    }

    /**
     * Every exception is swallowed and gives null, which setAccountConfig reports as an offline
     * error.
     */
    private AccountConfig getAccountConfig() {
        AccountConfig result = null;
        try {
            result = AccountConfigParser.parse(
                    ConfigManager.getValue("accountConfigFeedUrl"), getDeviceId());
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Runs the four feed callables in parallel on a four-thread pool and blocks on each get() in
     * turn, so the step takes as long as the slowest feed. Any exception from a callable or from
     * building gives null. It needs mAccountConfig for the account callable, and because it blocks
     * it is only called from the looper step.
     */
    protected CustomData getCustomData() {
        CustomData result = null;

        try {
            ExecutorService pool = Executors.newFixedThreadPool(4);
            Future<NFLSeasons> seasons = pool.submit(new SeasonsCallable());
            Future<Countries> countries = pool.submit(new CountriesCallable());
            Future<BaseAccount> account = pool.submit(new AccountCallable(mAccountConfig));
            Future<AppMessages> appMessages = pool.submit(new AppMessageCallable());

            CustomData.Builder builder = new CustomData.Builder();
            builder.setLocationInformation(mLocationInformation);
            builder.setSeasons(seasons.get());
            builder.setCountries(countries.get());
            builder.setAccount(account.get());
            builder.setAppMessage(appMessages.get());

            result = builder.build();

        } catch (Exception e) {
        }

        return result;
    }


    /**
     * A null config shows the offline error and stops. Otherwise the shows, play types and extra
     * teams are stored, and the server params are handed to notifyServerConfigLoaded before
     * isValid, invalidLink and sysAlertMsg are read from ConfigManager.
     */
    private void setApplicationConfig(final AppConfig config, final Callback callback) {
        if (config == null) {
            DialogHelper.showErrorDialog(getActivity(),
                    getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_OFF_LINE_ERROR),
                    getString(R.string.ALERT_DIALOG_BUTTON_EXIT));
        } else {
            mNFLShows = config.getShows();
            mPlayTypes = config.getNflPlayTypes() == null
                    ? null
                    : config.getNflPlayTypes().getPlayType();
            NFLTeamsManager.getInstance().addNewTeam(config.getTeamExt());

            notifyServerConfigLoaded(config.getParams());

            final boolean isValid = ParseUtil.parseBoolean(ConfigManager.getValue("isValid"));

            // An invalid app shows a link or error dialog without the callback, so startup stops
            // there; a valid app continues either through the system alert dialog, which receives
            // the callback as a Runnable, or directly.
            if (!isValid) {
                final String invalidLink = ConfigManager.getValue("invalidLink");
                if (!StringUtil.isAllBlankSpace(invalidLink)) {
                    DialogHelper.showLinkDialog(getActivity(),
                            ConfigManager.getValue("invalidTitle"),
                            ConfigManager.getValue("invalidMessage"),
                            getString(R.string.ALERT_DIALOG_BUTTON_GET_IT_NOW),
                            getString(R.string.ALERT_DIALOG_BUTTON_NO_THANKS),
                            invalidLink, true);
                } else {
                    DialogHelper.showErrorDialog(getActivity(),
                            ConfigManager.getValue("invalidTitle"),
                            ConfigManager.getValue("invalidMessage"),
                            getString(R.string.ALERT_DIALOG_BUTTON_OK));
                }

            } else {
                final String sysAlertMsg = ConfigManager.getValue("sysAlertMsg");
                if (!StringUtil.isAllBlankSpace(sysAlertMsg)) {
                    DialogHelper.showMessageDialog(getActivity(),
                            getString(R.string.ALERT_DIALOG_TITLE_ALERT), sysAlertMsg,
                            getString(R.string.ALERT_DIALOG_BUTTON_OK), callback);
                } else {
                    callback.onSuccess();
                }
            }
        }
    }


    /**
     * Publishes the account feed URLs into ConfigManager for later steps: locMVPDList is read by
     * getAdobePassWhiteList, and locMVPDImages, locMVPDValidationServer and hideRedZoneMVPDs are
     * read by getAdobePassConfig. The optional keys only overwrite existing values when non-blank.
     */
    private void setAccountConfig(final AccountConfig accountConfig, final Callback callback) {
        if (accountConfig == null) {
            DialogHelper.showErrorDialog(getActivity(),
                    getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_OFF_LINE_ERROR),
                    getString(R.string.ALERT_DIALOG_BUTTON_EXIT));
        } else {
            mAccountConfig = accountConfig;
            final String locationGeoServer = accountConfig.getLocGeoServer();

            ConfigManager.putParam("locMVPDList", accountConfig.getLocMVPDList());
            ConfigManager.putParam("locServer_Secure", accountConfig.getLocServer_Secure());
            ConfigManager.putParam("locGeoServer", locationGeoServer);
            ConfigManager.putParam("locMVPDValidationServer", accountConfig.getLocMVPDValidationServer());
            ConfigManager.putParam("locMVPDOtherProvider", accountConfig.getLocMVPDOtherProvider());
            ConfigManager.putParam("locMVPDImages", accountConfig.getLocMVPDImages());
            ConfigManager.putParam("loginUrl", accountConfig.getLoginUrl());
            ConfigManager.putParam("loginUrl", accountConfig.getLoginUrl());
            ConfigManager.putParam("deviceName", NFLManager.getInstance().isPhone() ? "android" : "androidtablet");
            if (!StringUtil.isAllBlankSpace(accountConfig.getHideRedZoneMVPDs())) {
                ConfigManager.putParam("hideRedZoneMVPDs", accountConfig.getHideRedZoneMVPDs());
            }

            if (!StringUtil.isAllBlankSpace(accountConfig.getBlackoutUrl())) {
                ConfigManager.putParam("blackoutUrl", accountConfig.getBlackoutUrl());
            }

            if (!StringUtil.isAllBlankSpace(accountConfig.getPackagesFeedUrl())) {
                ConfigManager.putParam("packagesFeedUrl", accountConfig.getPackagesFeedUrl());
            }

            // A blank geo server clears checkGeoFeedUrl; when geo coordinates are used it is set
            // to the checkGeoWithLocationFeedUrl placeholder, and otherwise it is left unchanged.
            if (StringUtil.isAllBlankSpace(locationGeoServer)) {
                ConfigManager.putParam("checkGeoFeedUrl", null);
            } else if (accountConfig.isUseGeoCoord()) {
                ConfigManager.putParam("checkGeoFeedUrl", "${checkGeoWithLocationFeedUrl}");
            }

            // Reset on every startup; AdobeCheckBlockedTask may set it to true later.
            NFLAccountManager.setBlockedVideo(false);

            showSystemAlterMsg(accountConfig, callback);
        }
    }


    /**
     * A null result shows the offline error and stops. Otherwise shows and play types from the
     * first step are attached and listeners are notified. With Adobe Pass, the location typing
     * below is skipped, since the Adobe steps handle access.
     */
    protected void setCustomData(final CustomData customData, final Callback callback) {
        if (customData == null) {
            DialogHelper.showErrorDialog(getActivity(),
                    getString(R.string.ALERT_DIALOG_TITLE_ERROR),
                    getString(R.string.APP_OFF_LINE_ERROR),
                    getString(R.string.ALERT_DIALOG_BUTTON_EXIT));
        } else {
            customData.setShows(mNFLShows);
            customData.setPlayTypes(mPlayTypes);

            notifyCustomDataCreated(customData);

            if (NFLManager.getInstance().isUsingAdobepass()) {
                callback.onSuccess();
                return;
            }

            BaseAccount account = customData.getAccount();
            // Geo coordinates on with no test geo gives type 0. Otherwise the account's country is
            // checked against the country lists: for example "US" with validCountries "US,CA" and
            // blank invalidCountries gives 2, and "MX" gives 3.
            if (mAccountConfig.isUseGeoCoord() && mLocationType == LOCATION_NONE) {
                account.setLocationType(0);
            } else {
                final String invalidCountries = ConfigManager.getValue("invalidCountries");
                final String validCountries = ConfigManager.getValue("validCountries");

                if (isValidCountry(account.getCountry(), invalidCountries, validCountries)) {
                    account.setLocationType(2);
                } else {
                    account.setLocationType(3);
                }
            }
            callback.onSuccess();
        }
    }


    /**
     * Stores the string generated from the location (null when called from checkLocation), then
     * getPreferredLocation fills whlInfo with latitude and longitude, which are published as
     * latValue and lonValue, while the chosen geo string goes to the host application.
     */
    private void setLocation(Location location) {
        mLocationInformation.setLocation(
                LocationInformation.generateLocationString(location));

        String[] whlInfo = new String[2];
        String geo = mLocationInformation.getPreferredLocation(whlInfo);

        ConfigManager.putParam("latValue", whlInfo[0]);
        ConfigManager.putParam("lonValue", whlInfo[1]);
        getHostApplication().setLocation(geo);
    }

    /**
     * Same continuation pattern as in setApplicationConfig: a non-blank alert shows a dialog that
     * receives the callback, and otherwise the chain continues at once.
     */
    private void showSystemAlterMsg(final AccountConfig accountConfig, final Callback callback) {
        final String sysAlterMsg = accountConfig.getSysAlertMsg();
        if (!StringUtil.isAllBlankSpace(sysAlterMsg)) {
            DialogHelper.showMessageDialog(
                    getActivity(), getString(R.string.ALERT_DIALOG_TITLE_ALERT),
                    sysAlterMsg, getString(R.string.ALERT_DIALOG_BUTTON_OK), callback);
        } else {
            callback.onSuccess();
        }
    }

    /**
     * The blocked check runs only when it is Thursday in DateUtil's format time zone; on other
     * days the blocked flag keeps the false set by setAccountConfig.
     */
    final void runAdobeCheckBlockedTask() {
        final Calendar lCalendar = Calendar.getInstance(DateUtil.getFormatTimeZone());
        final boolean isThursday = lCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY;
        if (isThursday) {
            new AdobeCheckBlockedTask(mAccountConfig).execute(new Void[]{null});
        }
    }


    private void removeLocationUpdates() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Notifies the base class right away, then posts the completion to the main handler after the
     * remaining splash time. The delayed code re-checks destruction and the listener because the
     * fragment may be destroyed or detached during the delay.
     */
    private void notifyCompletion() {
        notifyInitialized();
        getHandler(true).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDestroyed()) {
                    final ISplashEventsListener listener = mEventsListener;
                    if (listener != null) {
                        listener.onCompletion(hasValidLocation());
                    }
                }
            }
        }, getRemainingDuration());
    }

    /**
     * A country passes only if it is non-blank, is not in a non-blank invalid list, and is in the
     * valid list whenever that list is non-blank. For example "FR" with invalid "FR,DE" fails, and
     * "us" with blank lists passes.
     */
    private static boolean isValidCountry(String country, String invalidCountries, String validCountries) {
        return !StringUtil.isAllBlankSpace(country)
                && (StringUtil.isAllBlankSpace(invalidCountries)
                || !containsCountry(country, invalidCountries))
                && (StringUtil.isAllBlankSpace(validCountries)
                || containsCountry(country, validCountries));
    }

    /**
     * Boolean.valueOf(String) does not throw, so the default applies only to null; "TRUE" gives
     * true and any other string gives false.
     */
    private static boolean getBooleanValue(String value, boolean defaultValue) {
        if (value != null) {
            try {
                defaultValue = Boolean.valueOf(value);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    /**
     * Splits on commas and compares each trimmed entry without case, so "CA" matches in "us, ca";
     * an empty entry such as from "US,,CA" simply does not match.
     */
    private static boolean containsCountry(String country, String validCountries) {
        boolean result = false;

        String[] countries = validCountries.split(",");

        if (countries != null && countries.length > 0) {
            for (String arrCountries : countries) {
                if (arrCountries != null && arrCountries.trim().equalsIgnoreCase(country)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }


    /**
     * Static, so it keeps no reference to the fragment. The feed URL is resolved once at
     * construction from checkBlackOutUrl, with accountLocServer paired to the account's loc
     * server. The background fetch reports blocked when the response contains
     * "<code>blocked</code>", and a connection or not-found error counts as not blocked. The
     * result is applied on the main thread.
     */
    private static class AdobeCheckBlockedTask extends AsyncTask<Void, Void, Boolean> {
        private final String mFeedUrl;

        AdobeCheckBlockedTask(AccountConfig accountConfig) {
            mFeedUrl = ConfigManager.getValue("checkBlackOutUrl", null
                    , new String[][]{new String[]{"accountLocServer", accountConfig.getLocServer()}});
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            String data;

            try {
                data = HttpDataService.getRemoteData(mFeedUrl);
                if (data != null && data.indexOf("<code>blocked</code>") >= 0) {
                    return true;
                }
            } catch (ConnectionException e) {
            } catch (NotFoundException e) {
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean blocked) {
            NFLAccountManager.setBlockedVideo(blocked);
        }
    }


    /**
     * Called once when startup finishes, with whether a valid location was found.
     */
    public interface ISplashEventsListener {
        void onCompletion(boolean hasValidLocation);
    }


    /**
     * A Runnable whose run() calls onSuccess, so it can be handed to
     * DialogHelper.showMessageDialog where a Runnable is expected and continue the chain when run;
     * run() never calls onFailed.
     */
    abstract static class Callback implements Runnable {

        @Override
        public void run() {
            onSuccess();
        }

        protected abstract void onSuccess();

        protected abstract void onFailed();
    }
}
