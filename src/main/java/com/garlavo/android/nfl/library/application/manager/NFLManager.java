/*
 * Holds process-wide device and app-variant facts read once from integer resources, plus a
 * settable flag and string helpers for the settings screen. createInstance must run before
 * getInstance, which otherwise throws. Each call to createInstance replaces the singleton and
 * reads the resources again. Device and variant checks compare the stored value against constants
 * also read from resources, so they follow whatever values the current build and configuration
 * supply.
 */
package com.garlavo.android.nfl.library.application.manager;

import android.content.Context;
import android.content.res.Resources;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductCat;
import com.garlavo.common.util.DeviceUtil;
import com.garlavo.common.util.StringUtil;

import java.util.HashMap;

public class NFLManager {

    /**
     * Short codes used as the keys of mAppType; getValue and the public value field return the
     * same string.
     */
    public static enum APP {
        GP("gp"),
        GR("gr"),
        PL("pl"),
        NT("nt");

        private APP(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public final String value;

    }

    public static final String APP_MESSAGE_PHONE = "mobile";
    public static final String APP_MESSAGE_TABLET = "tablet";

    /**
     * Set only by createInstance and null until then.
     */
    private static NFLManager sNFLManager;

    public static void createInstance(Context context) {
        sNFLManager = new NFLManager(context);
    }

    public static NFLManager getInstance() {
        if (sNFLManager == null) throw new NullPointerException("please call create instance first!");
        return sNFLManager;
    }

    /**
     * Loaded from resources rather than written as literals, so isPhone and is7inchTablet compare
     * against whatever numbers the resources define.
     */
    public final int DEVICE_PHONE;
    public final int DEVICE_TABLET;
    public final int DEVICE_TABLET_7;

    /**
     * The device type for the running configuration, compared against the three constants above.
     */
    private final int mDevice;

    private final int APP_VERSION_TYPE_GAMEPASS;
    private final int APP_VERSION_TYPE_GAMEREWIND;
    private final int APP_VERSION_TYPE_PRESEASONLIVE;
    private final int APP_VERSION_TYPE_NETWORK;
    private final int mAppVersion;
    /**
     * Maps each APP code to its tracking product category; filled once in the constructor and not
     * changed afterwards.
     */
    private final HashMap<String, ProductCat> mAppType;

    private NFLManager(Context context){
        final Resources resources = context.getResources();

        DEVICE_PHONE = resources.getInteger(R.integer.device_type_phone);
        DEVICE_TABLET = resources.getInteger(R.integer.device_type_tablet);
        DEVICE_TABLET_7 = resources.getInteger(R.integer.device_type_tablet_7);

        mDevice = resources.getInteger(R.integer.device_type);

        APP_VERSION_TYPE_GAMEPASS = resources.getInteger(R.integer.app_version_type_gamepass);
        APP_VERSION_TYPE_GAMEREWIND = resources.getInteger(R.integer.app_version_type_gamerewind);
        APP_VERSION_TYPE_PRESEASONLIVE = resources.getInteger(R.integer.app_version_type_preseasonlive);
        APP_VERSION_TYPE_NETWORK = resources.getInteger(R.integer.app_version_type_network);
        mAppVersion = resources.getInteger(R.integer.app_version_type);

        mAppType = new HashMap<String, ProductCat>();
        mAppType.put(APP.GP.value, ProductCat.GAMEPASS);
        mAppType.put(APP.GR.value, ProductCat.GAMEREWIND);
        mAppType.put(APP.PL.value, ProductCat.PRESEASON);
        mAppType.put(APP.NT.value, ProductCat.NETWORK);
    }

    /**
     * Not read from resources: false until setUsingAdobepass is called, and kept only in memory
     * for the life of the process.
     */
    private boolean isUsingAdobepass;

    public boolean isUsingAdobepass() {
        return isUsingAdobepass;
    }

    public void setUsingAdobepass(boolean usingAdobepass) {
        isUsingAdobepass = usingAdobepass;
    }

    public boolean isGamePass(){
        return mAppVersion == APP_VERSION_TYPE_GAMEPASS;
    }

    public boolean isGameRewind(){
        return mAppVersion == APP_VERSION_TYPE_GAMEREWIND;
    }

    public boolean isPreseasonLive(){
        return mAppVersion == APP_VERSION_TYPE_PRESEASONLIVE;
    }

    public boolean isNetwork(){
        return mAppVersion == APP_VERSION_TYPE_NETWORK;
    }

    public boolean isPhone() {
        return mDevice == DEVICE_PHONE;
    }

    /**
     * Any value other than DEVICE_PHONE counts as a tablet, including DEVICE_TABLET_7 and a value
     * that matches neither constant.
     */
    public boolean isTablet(){
        return !isPhone();
    }

    public boolean is7inchTablet() {
        return mDevice == DEVICE_TABLET_7;
    }

    /**
     * The context argument is unused; the value was fixed in the constructor.
     */
    public int getDeviceType(Context context) {
        return mDevice;
    }

    /**
     * The context is unused; a phone yields "mobile" and every other device type yields "tablet".
     */
    public String getDeviceAppMessage(Context context) {
        return isPhone() ? APP_MESSAGE_PHONE : APP_MESSAGE_TABLET;
    }

    /**
     * Joins the localized version label, a space, and the app version name, then the suffix from
     * getLocation, such as " (US)" when the account has a country.
     */
    public String getVersion(Context context) {
        return context.getString(R.string.SETTINGS_VERSION) + " " +
                DeviceUtil.getAppVersionName(context) + getLocation();
    }

    public String getDeviceId(Context context) {
        return context.getString(R.string.SETTINGS_DEVICE_ID) + " " + DeviceUtil.getDeviceId(context);
    }

    /**
     * Lookup is by exact string, so a code not in mAppType, an uppercase "GP" or null returns
     * null.
     */
    public ProductCat getAppType(String app) {
        return mAppType.get(app);
    }

    /**
     * Returns " (country)" only when a current account exists and its country is not all blank;
     * otherwise it returns an empty string, so getVersion appends nothing.
     */
    private String getLocation() {
        final BaseAccount account = CustomData.getCurrentInstance().getAccount();
        if (account != null) {
            final String country = account.getCountry();
            if (!StringUtil.isAllBlankSpace(country)) {
                return " (" + country + ")";
            }
        }

        return "";
    }

}
