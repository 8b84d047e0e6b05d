/*
 * Builds analytics event parameter objects from the current account, device form factor, app
 * configuration and season week, and passes them to AdobeAnalyticsTrackerImpl's matching track
 * method. The landing, SKU, sign-in and register senders all fill the same six common fields
 * through the private getters. Those getters call NFLAccountManager.getAccount() afresh each time,
 * so every event reflects the account as it is at the moment of tracking. initUser instead fills
 * user name and product SKU into a params object the caller already holds. getWeekDay and
 * getSimpleAppName turn the current day and the configured version abbreviation into tracking
 * strings.
 */
package com.garlavo.android.nfl.library.tracker.adobe;

import android.text.TextUtils;
import android.util.Log;

import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventCommonParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventLandingParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventRegisterParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventSKUsParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventSignInParams;
import com.garlavo.android.nfl.library.tracker.adobe.type.AuthStatus;
import com.garlavo.android.nfl.library.tracker.adobe.type.GameDay;
import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductCat;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductSKU;
import com.garlavo.android.nfl.library.tracker.adobe.type.SKUClick;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Calendar;
import java.util.Locale;

public class AdobeAnalyticsTrackHelper {

    /**
     * The three labels are compared case-insensitively in trackSKU, so a caller passing "Season
     * Plus" gets SKUClick.SEASONPLUS.
     */
    public final static String sSKU_SESSION="season";
    public final static String sSKU_SESSION_PLUS="season plus";
    public final static String sSKU_FOLLOW_YOUR_TEAM="follow your team";

    public static void trackLanding() {

        // The platform is chosen only by NFLManager.isPhone(). The auth status comes from isLogin,
        // meaning a non-empty user name, not from a separate session check.
        EventLandingParams eventLandingparam = new EventLandingParams(getUserName(),
                                                                      NFLManager.getInstance().isPhone()? Platform.MOBILE_WEB_PHONE:Platform.MOBILE_WEB_TABLET,
                                                                      getProductCat(),
                                                                      getCurWeek(),
                                                                      isLogin()? AuthStatus.LOGGED_IN:AuthStatus.LOGGED_OUT,
                                                                      getCountry());
        AdobeAnalyticsTrackerImpl.getInstance().trackLandingEvent(eventLandingparam);

    }

    public static void trackSKU(String skuaca) {

        // The value stays null when the label matches none of the constants, and then no event is
        // sent. A null skuaca also matches nothing, because equalsIgnoreCase(null) returns false.
        SKUClick skuclick=null;

        if(sSKU_SESSION.equalsIgnoreCase(skuaca)){
            skuclick=SKUClick.SEASON;
        }else if(sSKU_SESSION_PLUS.equalsIgnoreCase(skuaca)){
            skuclick=SKUClick.SEASONPLUS;
        }else if(sSKU_FOLLOW_YOUR_TEAM.equalsIgnoreCase(skuaca)){
            skuclick=SKUClick.FYT;
        }

        if(skuclick!=null){
            EventSKUsParams param = new EventSKUsParams(getUserName(),
                                                        NFLManager.getInstance().isPhone()? Platform.MOBILE_WEB_PHONE:Platform.MOBILE_WEB_TABLET,
                                                        getProductCat(),
                                                        getCurWeek(),
                                                        isLogin()? AuthStatus.LOGGED_IN:AuthStatus.LOGGED_OUT,
                                                        getCountry(),
                                                        skuclick);
            AdobeAnalyticsTrackerImpl.getInstance().trackSKUClickEvent(param);
        }
    }

    /**
     * Sends the same six common fields as trackLanding. The auth status is evaluated at call time,
     * so it reads LOGGED_IN only if an account with a non-empty user name is already present.
     */
    public static void tarckSignin(){

        EventSignInParams param = new EventSignInParams(getUserName(),
                                                        NFLManager.getInstance().isPhone()? Platform.MOBILE_WEB_PHONE:Platform.MOBILE_WEB_TABLET,
                                                        getProductCat(),
                                                        getCurWeek(),
                                                        isLogin()? AuthStatus.LOGGED_IN:AuthStatus.LOGGED_OUT,
                                                        getCountry());

        AdobeAnalyticsTrackerImpl.getInstance().trackSignInEvent(param);
    }

    public static void trackRegister(){
        EventRegisterParams param=new EventRegisterParams(getUserName(),
                                                          NFLManager.getInstance().isPhone()? Platform.MOBILE_WEB_PHONE:Platform.MOBILE_WEB_TABLET,
                                                          getProductCat(),
                                                          getCurWeek(),
                                                          isLogin()? AuthStatus.LOGGED_IN:AuthStatus.LOGGED_OUT,
                                                          getCountry());
        AdobeAnalyticsTrackerImpl.getInstance().trackRegisterEvent(param);
    }

    /**
     * Mutates element in place and always overwrites ProductSKU. It becomes null when there is no
     * account, when the subscription is empty, or when the subscription matches none of the six
     * names below. For example, "season plus" gives SEASON_PLUS and "FYT - White Label" gives
     * FYT_WHITE_LABEL.
     */
    public static void initUser(EventCommonParams element) {

        BaseAccount account = NFLAccountManager.getAccount();

        element.userName = getUserName();

        ProductSKU productSKU = null;

        if (account != null) {
            String subscription = account.getSubscription();

            if (!TextUtils.isEmpty(subscription)) {
                if ("Season".equalsIgnoreCase(subscription)) {
                    productSKU = ProductSKU.SEASON;
                } else if ("Season Plus".equalsIgnoreCase(subscription)) {
                    productSKU = ProductSKU.SEASON_PLUS;
                } else if ("Weekly".equalsIgnoreCase(subscription)) {
                    productSKU = ProductSKU.WEEKLY;
                } else if ("Offseason".equalsIgnoreCase(subscription)) {
                    productSKU = ProductSKU.OFFSEASON;
                } else if ("FYT".equalsIgnoreCase(subscription)) {
                    productSKU = ProductSKU.FYT;
                } else if ("FYT - White Label".equalsIgnoreCase(subscription)) {
                    productSKU = ProductSKU.FYT_WHITE_LABEL;
                }
            }
        }
        element.ProductSKU = productSKU;

    }

    public static ProductCat getProductCat() {
        // The product category is derived from the configured "versionAbbr" value through
        // NFLManager.getAppType.
        return NFLManager.getInstance().getAppType(ConfigManager.getValue("versionAbbr"));
    }

    public static String getCurWeek(){
        // Uses the season manager's default week index. An empty string is returned when no Week
        // exists at that index.
        int index=NFLSeasonManager.getInstance().getDefaultWeekIndex();
        Week week=NFLSeasonManager.getInstance().getWeek(index);
        return week!=null?week.getLabel():"";
    }

    /**
     * Returns whatever the account reports, possibly null. isLogin relies on TextUtils.isEmpty,
     * which treats null as empty.
     */
    private static String getUserName(){
        String userName = "";   //blank in case of anonymous user
        BaseAccount account = NFLAccountManager.getAccount();
        if (account != null) userName = account.getUserName();
        return userName;
    }

    private static boolean isLogin(){
        return !TextUtils.isEmpty(getUserName());
    }

    private static String getCountry(){

        String country = "";
        BaseAccount account = NFLAccountManager.getAccount();
        if (account != null) country = account.getCountry();

        // Lowercases with Locale.US so the result does not depend on the device language. Null or
        // empty values are returned unchanged.
        return !TextUtils.isEmpty(country)?country.toLowerCase(Locale.US):country;
    }

    public static String getWeekDay(){

        // DAY_OF_WEEK is read from the current time in the default time zone.
        Calendar cd = Calendar.getInstance();
        cd.setFirstDayOfWeek(Calendar.SUNDAY);

        String gameDay = "";
        switch (cd.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                gameDay =  GameDay.SUNDAY.getValue();
                break;
            case Calendar.MONDAY:
                gameDay =  GameDay.MONDAY.getValue();
                break;
            // Tuesday, Wednesday, Friday and Saturday all map to GameDay.TUESDAY's value, so only
            // four distinct results exist. For example, a Friday call returns the TUESDAY value.
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
            case Calendar.FRIDAY:
            case Calendar.SATURDAY:
                gameDay =  GameDay.TUESDAY.getValue();
                break;
            case Calendar.THURSDAY:
                gameDay =  GameDay.THURSDAY.getValue();
                break;
        }
        // Every computed result is logged under the ADOBE_TRACKING tag.
        Log.i("ADOBE_TRACKING", "getWeekDay: "+gameDay);
        return gameDay;

    }

    /**
     * A config value of "pl" in any case is rewritten to "psl". A null value becomes "", and
     * anything else is returned as configured. For example, "PL" gives "psl" and "abc" stays
     * "abc".
     */
    public static String getSimpleAppName(){
        String abbr= ConfigManager.getValue("versionAbbr");
        if(abbr!=null&&abbr.equalsIgnoreCase("pl")){
            abbr="psl";
        }
        return  TextUtils.isEmpty(abbr)?"":abbr;
    }

}
