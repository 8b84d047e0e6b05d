/*
 * Builds HTTP tasks for the service calls with network-only caching and a shared header set, keeps
 * an auth token in private shared preferences, and classifies the active connection. The header
 * map is static, so a User-Agent set once, as NLServicesManager's constructor does, goes on every
 * task obtained afterwards.
 */
package com.garlavo.nlservices.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.nlservices.bean.NLPublishingPoints;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;

public class NLServicesHelper {
    /**
     * A later put under the same name replaces the value, so each header name is sent at most
     * once.
     */
    private static HashMap<String, String> sHttpHeaders = new HashMap<String, String>();

    public static HttpDataTask obtainHttpDataTask(String uri) {
        HttpDataTask task = HttpDataTask.obtain(uri);
        task.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;
        // Headers are copied into a new array for each task, so a later setUserAgent call leaves
        // tasks already built unchanged.
        task.requestHeaders = genHeaders();
        return task;
    }

    public static HttpDataTask obtainHttpDataTask(String uri, List<NameValuePair> pairs) {
        // Same task as the single-argument form, with the pairs added as its parameters.
        HttpDataTask task = obtainHttpDataTask(uri);
        task.parameters = pairs;
        return task;
    }

    public static void setUserAgent(String userAgent) {
        sHttpHeaders.put("User-Agent", userAgent);
    }

    private static Header[] genHeaders() {
        // Sized to the map, so with no header set the array is empty; order follows HashMap
        // iteration.
        Header[] headers = new Header[sHttpHeaders.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : sHttpHeaders.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            headers[i] = new BasicHeader(key, value);
            i++;
        }
        return headers;
    }

    // ///////////////////////////////////////////////////////////////////////////

    private static String NLSERVICES = "nlservices";

    public static void setAuthToken(Context context, String token) {
        // A null context or an empty token is ignored, so an earlier stored token stays; commit
        // writes at once and its result is not checked.
        if (context != null && !TextUtils.isEmpty(token)) {
            context.getSharedPreferences(NLSERVICES, Context.MODE_PRIVATE).edit().putString(KEY_AUTH_TOKEN, token).commit();
        }
    }

    public static String getAuthToken(Context context) {
        // Returns null when nothing was stored; unlike setAuthToken, the context must not be null
        // here.
        return context.getSharedPreferences(NLSERVICES, Context.MODE_PRIVATE).getString(KEY_AUTH_TOKEN, null);
    }

    private static String KEY_AUTH_TOKEN = "auth_token";

    public static NLPublishingPoints.NetworkType getNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network, or one that is neither Wi-Fi nor mobile, the method falls
        // through to null.
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        if (netInfo != null) {
            int type = netInfo.getType();

            if (type == ConnectivityManager.TYPE_WIFI) {
                return NLPublishingPoints.NetworkType.WIFI;
            }

            if (type == ConnectivityManager.TYPE_MOBILE) {
                return NLPublishingPoints.NetworkType.CARRIER;
            }
        }

        return null;
    }

}
