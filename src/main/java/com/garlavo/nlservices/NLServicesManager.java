/*
 * Keeps one process-wide manager that ties a device kind and app name to three service objects,
 * and exposes calls that build endpoint URLs from the loaded library config. createInstance must
 * run before getInstance, which otherwise throws. Building the manager registers a User-Agent with
 * NLServicesHelper, and requests built there later carry it. Each request method first calls
 * checkConfig, then appends a fixed path to a server address from the config and hands off to the
 * matching service object.
 */
package com.garlavo.nlservices;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.common.util.DeviceUtil;
import com.garlavo.nlservices.bean.NLAuthentication;
import com.garlavo.nlservices.bean.NLLibConfigItem;
import com.garlavo.nlservices.bean.NLPublishingPoints;
import com.garlavo.nlservices.bean.NLSessionCheck;
import com.garlavo.nlservices.helper.NLServicesHelper;
import com.garlavo.nlservices.impl.NLAuthServices;
import com.garlavo.nlservices.impl.NLLibConfigServices;
import com.garlavo.nlservices.impl.NLPublishingPointsServices;

public class NLServicesManager {
    /**
     * Each call replaces the stored instance, so later getInstance calls return the newest
     * manager.
     */
    public static void createInstance(Context context, NLDevices device, String partener) {
        sManager = new NLServicesManager(context, device, partener);
    }

    public static NLServicesManager getInstance() {
        if (sManager == null) {
            throw new NullPointerException("NLServicesManager should not be null");
        }

        return sManager;
    }

    // ///////////////////////////////////////////////////////////////////////////

    private static NLServicesManager sManager;

    private Context mAppContext;
    private NLDevices mNLDevices;
    private String mAppName;
    private String mConfigUrl;

    private INLLibConfig mNLConfigServices;
    private INLPublishingPoints mNLPPTServices;
    private INLAuthentication mNLAuthServices;

    private NLServicesManager(Context context, NLDevices devices, String appName) {
        mAppContext = context;
        mNLDevices = devices;
        mAppName = appName;

        mNLConfigServices = new NLLibConfigServices();
        mNLPPTServices = new NLPublishingPointsServices();
        mNLAuthServices = new NLAuthServices();

        // Runs during construction, so the User-Agent is in place before any request method can be
        // reached through getInstance.
        setUserAgent();
    }

    private void setUserAgent() {
        String userAgent = DeviceUtil.getNLUserAgent(mAppContext, mAppName);
        NLServicesHelper.setUserAgent(userAgent);
    }

    private void checkConfig() {
        // Reloads only when no config is held and a URL was recorded by setConfigUrl or
        // loadConfig; with no config and no URL it does nothing.
        if (getLibConfig() == null && !TextUtils.isEmpty(mConfigUrl)) {
            loadConfig(mConfigUrl);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////

    public void setConfigUrl(String url) {
        // A null or empty URL is ignored and the earlier one stays; unlike loadConfig, nothing is
        // fetched here.
        if (!TextUtils.isEmpty(url)) {
            mConfigUrl = url;
        }
    }

    public NLLibConfigItem loadConfig(String url) {
        // Stored before the fetch, even when empty, so checkConfig later retries this same URL.
        mConfigUrl = url;
        return mNLConfigServices.loadConfig(url, DeviceUtil.getDeviceId(mAppContext));
    }

    public void setLibConfig(NLLibConfigItem item) {
        mNLConfigServices.setLibConfig(item);
    }

    public NLLibConfigItem getLibConfig() {
        return mNLConfigServices.getLibConfig();
    }

    public String getPublishingPoints(NLPublishingPoints ppts) {
        checkConfig();

        // A network type the caller already set is kept; a null one is filled from the current
        // connection and stays null when that is neither Wi-Fi nor mobile.
        if (ppts.getNt() == null) {
            ppts.setNt(NLServicesHelper.getNetworkType(mAppContext));
        }

        String url = mNLConfigServices.getLibConfig().getLocServer() + "/service/publishpoint";
        return mNLPPTServices.getPlaybackURL(url, ppts);
    }

    public NLAuthentication deviceLinking(String email, String password, String otp) {
        checkConfig();

        String url = mNLConfigServices.getLibConfig().getLocServerSecure() + "/secure/authenticate";
        String deviceId = DeviceUtil.getDeviceId(mAppContext);
        // Any value other than ANDROID_TABLET, including a null device, yields 8.
        int dt = mNLDevices == NLDevices.ANDROID_TABLET ? 13 : 8;
        return mNLAuthServices.deviceLinking(mAppContext, url, email, password, deviceId, dt, otp);
    }

    public NLSessionCheck sessionCheck() {
        // Same as sessionCheck(false).
        return sessionCheck(false);
    }

    public NLSessionCheck sessionCheck(boolean highlights) {
        checkConfig();

        String url = mNLConfigServices.getLibConfig().getLocServer() + "/service/sessionpoll";
        return mNLAuthServices.sessionCheck(url, highlights);
    }

    // ///////////////////////////////////////////////////////////////////////////

    public enum NLDevices {
        /**
         * Within this class only the constant itself is compared; its string is read through
         * getType.
         */
        ANDROID_PHONE("android mobile"), ANDROID_TABLET("android");

        private String deviceType;

        NLDevices(String type) {
            deviceType = type;
        }

        public String getType() {
            return deviceType;
        }
    }
}
