/*
 * Static entry point for account and streaming feeds: each method fills a ConfigManager URL
 * template with the account location server from the AccountConfig passed to initialize, then
 * hands the URL to a parser or returns it. initialize must run before any method that reads
 * sAccountConfig. Account feeds use the location server rewritten to https and port 8443, while
 * publish-point requests use a separate server value. Account state lives in the BaseAccount from
 * CustomData, and clearAccount resets it and clears cookies from both the WebView CookieManager
 * and HttpDataService.
 */
package com.garlavo.android.nfl.library.application.manager;

import android.webkit.CookieManager;

import com.garlavo.android.nfl.library.account.AccountConfig;
import com.garlavo.android.nfl.library.account.AccountSignin;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.ForgotPassword;
import com.garlavo.android.nfl.library.account.NFLPackages;
import com.garlavo.android.nfl.library.account.Subscription;
import com.garlavo.android.nfl.library.account.SubscriptionBilling;
import com.garlavo.android.nfl.library.account.SubscriptionConfirm;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.assist.cookie.NFLCookie;
import com.garlavo.android.nfl.library.bean.AudioType;
import com.garlavo.android.nfl.library.bean.PPTQueryRequest;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamType;
import com.garlavo.android.nfl.library.dao.parser.AccountParser;
import com.garlavo.android.nfl.library.dao.parser.CheckAccountParser;
import com.garlavo.android.nfl.library.dao.parser.NFLPackagesParser;
import com.garlavo.android.nfl.library.dao.parser.PPTParser;
import com.garlavo.android.nfl.library.dao.parser.SubscriptionConfirmParser;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.apache.http.cookie.Cookie;

public class NFLAccountManager {
    /**
     * Access result codes; NFLDialogManager.setBlockDialog builds a message for ACCOUNT_NO_ACCESS
     * and ACCOUNT_BLOCKED and throws for any other value.
     */
    public static final int ACCOUNT_SUCCESS = 0;
    public static final int ACCOUNT_NO_ACCESS = 1;
    public static final int ACCOUNT_BLOCKED = 2;
    public static final int ACCOUNT_NO_PRODUCT_ACCESS = 3;
    /**
     * Leading digit of the week code sent by getGameDetailsUrl: "1" when Week.isPreWeek(type) is
     * true, "2" otherwise.
     */
    private static final String WEEK_PREFIX_PRE = "1";
    private static final String WEEK_PREFIX_OTHERS = "2";
    /**
     * Written only by setBlockedVideo and read only by isBlockedVideo; nothing in this class
     * changes it on its own.
     */
    private static boolean sIsBlockedVideo;
    private static AccountConfig sAccountConfig;

    private NFLAccountManager() {
    }

    public static void initialize(AccountConfig config) {
        sAccountConfig = config;
    }

    /**
     * Splits a "k1=v1; k2=v2" string on ';' and then '=' into persistent cookies bound to the
     * location server's host, and passes them to HttpDataService. A token with three or more
     * '='-separated parts is dropped, and a bare key or a blank value gives a cookie with a null
     * value. For example, "a=1; b; c=x=y" yields a=1 and b with a null value, and skips c.
     */
    public static void applyCookies(String cookieStr) {
        if (cookieStr != null) {
            String domain = null;
            // If the server URL cannot be parsed, the exception is only printed and cookies are
            // still added with a null domain.
            try {
                domain = (new URL(getLocServer())).getHost();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ArrayList<Cookie> cookies = new ArrayList(16);
            StringTokenizer tokenizer = new StringTokenizer(cookieStr, ";");

            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                StringTokenizer pair = new StringTokenizer(token, "=");
                int count = pair.countTokens();
                // A token such as "=" has zero parts and is skipped, as is one whose key is only
                // whitespace.
                if (count > 0 && count <= 2) {
                    String key = pair.nextToken();
                    if (key != null) {
                        key = key.trim();
                        if (key.length() != 0) {
                            String value = null;
                            if (count == 2) {
                                value = pair.nextToken();
                                if (value != null) {
                                    value = value.trim();
                                    if (value.length() == 0) {
                                        value = null;
                                    }
                                }
                            }

                            NFLCookie cookie = new NFLCookie(key, value);
                            cookie.setDomain(domain);
                            cookie.setPersistent(true);
                            cookies.add(cookie);
                        }
                    }
                }
            }

            // HttpDataService is called only when at least one cookie was parsed.
            if (!cookies.isEmpty()) {
                HttpDataService.addCookies(cookies);
            }
        }

    }

    /**
     * Like most feeds here, the URL template's accountLocServer placeholder is filled with the
     * https, port-8443 form of the location server from getLocServerParam.
     */
    public static ForgotPassword forgotPassword(String mail) {
        String url = ConfigManager.getValue("forgotPasswordFeedUrl", null, new String[][]{getLocServerParam()});
        return AccountParser.parse(url, mail);
    }

    public static AccountSignin login(String userName, String password, boolean keepLoginIn) {
        String url = ConfigManager.getValue("signinFeedUrl", null, new String[][]{getLocServerParam()});
        return AccountParser.parse(url, userName, password, keepLoginIn);
    }

    public static void clearAccount() {
        clearAccount(true);
    }

    /**
     * Resets the shared account to a non-VIP state with no user name, team, expiration or
     * subscription, and ends any preview. isSignedIn and useGeo both read the user name cleared
     * here.
     */
    private static void clearAccount(boolean clearCookies) {
        BaseAccount account = getAccount();
        account.setVIP(false);
        account.setUserName(null);
        account.setTeam(null);
        account.setExpiration(null);
        account.setSubscription(null);
        account.endPreview();
        if (clearCookies) {
            clearCookies();
        }

    }

    /**
     * Synchronized on the class so two clears cannot interleave; it empties both the WebView
     * cookie store and the HttpDataService cookie store.
     */
    public static synchronized void clearCookies() {
        CookieManager.getInstance().removeAllCookie();
        HttpDataService.clearCookies(true);
    }

    public static int checkAccount() {
        String url = ConfigManager.getValue("checkAccountFeedUrl", null, new String[][]{getLocServerParam()});
        return CheckAccountParser.parse(url);
    }

    public static Subscription checkSubscription() {
        String url = ConfigManager.getValue("checkSubscriptionFeedUrl", null, new String[][]{getLocServerParam()});
        HttpDataTask task = HttpDataTask.obtain(url);
        // Reads from the network only, so the subscription state comes from the server and not
        // from a cached response.
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        return CommonParser.parse(task, new Subscription());
    }

    public static SubscriptionConfirm createSubscription(SubscriptionBilling subscriptionBilling, boolean keepLogin) {
        String url = ConfigManager.getValue("createSubscriptionFeedUrl", null, new String[][]{getLocServerParam()});
        return SubscriptionConfirmParser.parse(url, subscriptionBilling, keepLogin);
    }

    public static boolean isSignedIn() {
        return !StringUtil.isAllBlankSpace(getAccount().getUserName());
    }

    public static boolean isBlockedVideo() {
        return sIsBlockedVideo;
    }

    public static boolean useGeo() {
        return useGeo(getAccount());
    }

    /**
     * True when there is no signed-in user name or the account is not VIP. For example, a
     * signed-in non-VIP account still returns true.
     */
    private static boolean useGeo(BaseAccount account) {
        return StringUtil.isAllBlankSpace(account.getUserName()) || !account.isVIP();
    }

    public static BaseAccount getAccount() {
        return CustomData.getCurrentInstance().getAccount();
    }

    public static NFLPackages getPackages() throws ParserException {
        String url = ConfigManager.getValue("packagesFeedUrl", null, new String[][]{getLocServerParam()});
        String invalidPackages = ConfigManager.getValue("invalidPackages", true);
        return NFLPackagesParser.parse(url, invalidPackages);
    }

    public static String getSigninUrl() {
        return ConfigManager.getValue("signinFeedUrl", null, new String[][]{getLocServerParam()});
    }

    public static String getSignoutUrl() {
        return ConfigManager.getValue("signoutFeedUrl", null, new String[][]{getLocServerParam()});
    }

    public static String getSearchUrl() {
        // Passes the configured location server as is, without the https and port-8443 rewrite the
        // other feeds get.
        return ConfigManager.getValue("searchUrl", null, new String[][]{{"accountLocServer", sAccountConfig.getLocServer()}});
    }

    public static String getRedZoneEpisodesFeedUrl(String cid) {
        return ConfigManager.getValue("redZoneEpisodesFeedUrl", null, getLocServerParam(), new String[]{"cid", cid});
    }

    public static String getArchiveNetworkUrl(StreamContext request, String id) {
        return getPublishPoint(request, PPTQueryRequest.newArchiveNetworkRequest(id));
    }

    public static String getLiveNetworkUrl(StreamContext request) {
        return getPublishPoint(request, PPTQueryRequest.newLiveNetworkRequest());
    }

    public static String getLiveRedzoneUrl(StreamContext request) {
        return getPublishPoint(request, PPTQueryRequest.newLiveRedzoneRequest());
    }

    public static String getArchiveNetworkFeedUrl(String ps, String pn, String cid) {
        String url = ConfigManager.getValue("archiveFeedUrl", null, getLocServerParam(), new String[]{"ps", ps}, new String[]{"pn", pn}, new String[]{"cid", cid});
        return url;
    }

    public static String getArchiveRedzoneUrl(StreamContext request, String season, String week) {
        return getPublishPoint(request, PPTQueryRequest.newArchiveRedzoneRequest(season, week));
    }

    public static String getGameStreamUrl(StreamContext request, String gameId, StreamType type, AudioType audioType) {
        return getPublishPoint(request, PPTQueryRequest.newGameRequest(gameId, type, audioType));
    }

    public static String getCoachUrl(StreamContext request, String gameId, String angleId, String team, String downPlay) {
        return getPublishPoint(request, PPTQueryRequest.newCoachRequest(gameId, angleId, team, downPlay));
    }

    /**
     * A null audio type requests live video; any other value requests live audio with that audio
     * type.
     */
    public static String getPreGameStreamUrl(StreamContext request, String gameId, AudioType type) {
        return getGameStreamUrl(request, gameId, type == null ? StreamType.LIVE_VIDEO : StreamType.LIVE_AUDIO, type);
    }

    /**
     * Single-digit week codes are zero-padded before the prefix is added. For example, with
     * Week.isPreWeek(type) true and weekCode "3" the week sent is "103", and otherwise with "12"
     * it is "212".
     */
    public static String getGameDetailsUrl(String season, String type, String weekCode, boolean isSimple) {
        String prefix = Week.isPreWeek(type) ? WEEK_PREFIX_PRE : WEEK_PREFIX_OTHERS;
        if (weekCode != null && weekCode.length() == 1) {
            weekCode = "0" + weekCode;
        }

        String week = prefix + weekCode;
        return ConfigManager.getValue("gameDetailsFeedUrl", null, getLocServerParam(), new String[]{"season", season}, new String[]{"weekCode", week});
    }

    public static String getCheckGamesUrl(String pids, String oids) {
        // pids and oids are added only when not blank, each with a leading '&'. For example, pids
        // "1,2" with blank oids gives the filled template plus "&pids=1,2".
        String url = ConfigManager.getValue("checkGamesFeedUrl", null, getLocServerParam(), null);
        if (!StringUtil.isAllBlankSpace(pids)) {
            url = url + "&pids=" + pids;
        }

        if (!StringUtil.isAllBlankSpace(oids)) {
            url = url + "&oids=" + oids;
        }

        return url;
    }

    public static void setBlockedVideo(boolean isBlocked) {
        sIsBlockedVideo = isBlocked;
    }

    public static String getLocserverDomain() {
        String domain = null;
        try {
            // Returns null when the location server cannot be parsed as a URL, because the
            // exception is swallowed.
            domain = (new URL(getLocServer())).getHost();
        } catch (MalformedURLException e) {
        }
        return domain;
    }

    private static String getLocServer() {
        String server = sAccountConfig.getLocServer();
        if (server != null && server.startsWith("http:")) {
            server = "https:" + server.substring(5);
        }

        return server != null ? server.replace(":8080", ":8443") : server;
    }

    private static String getLocServerWithHttp() {
        String server = sAccountConfig.getLocServer();
        if (server != null && server.startsWith("https:")) {
            server = "http:" + server.substring(6);
        }

        return server != null ? server.replace(":8080", ":8443") : server;
    }

    /**
     * The publish-point server is read from the config as is, with no scheme or port rewrite.
     */
    private static final String getLocServer_PP() {
        return sAccountConfig.getLocServer_PP();
    }

    private static String[] getLocServerParam() {
        return new String[]{"accountLocServer", getLocServer()};
    }

    private static String[] getLocServerParamWithHttp() {
        return new String[]{"accountLocServer", getLocServerWithHttp()};
    }

    private static String[] getLocServerParam_PP() {
        return new String[]{"accountLocServer_PP", getLocServer_PP()};
    }

    /**
     * Every stream URL getter above ends here. PPTParser receives the publish-point feed URL, the
     * config's getNum1 value, the stream context and the query request.
     */
    private static String getPublishPoint(StreamContext steaming, PPTQueryRequest request) {
        String url = ConfigManager.getValue("publishPointFeedUrl", null, new String[][]{getLocServerParam_PP()});
        return PPTParser.getPublishPoint(url, sAccountConfig.getNum1(), steaming, request);
    }

    public static String getPublishPointToken(PPTQueryRequest request) {
        // Built from the same getNum1 value as getPublishPoint, plus the request's type and id.
        return PPTParser.generateToken(sAccountConfig.getNum1(), request.getType(), request.getId());
    }
}
