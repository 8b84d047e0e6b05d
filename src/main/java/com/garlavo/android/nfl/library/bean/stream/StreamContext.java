/*
 * Gathers the inputs that NFLAccountManager uses to build stream URLs: a configured
 * "publishPointSto" value cached once per process, the active network type as a short code, a
 * lowercased MVPD id when Adobe Pass is in use, and whether a token is needed. newInstance is the
 * only way to build one, because the constructor is private. Each lookup runs inside its own try
 * block, so a failure only leaves that field at its default (null, or true for isNeedToken). No
 * setters exist, so an instance does not change once newInstance returns it.
 */
package com.garlavo.android.nfl.library.bean.stream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Locale;

public class StreamContext {
    private boolean isNeedToken = true;
    private String sto = null;
    private String mvpdId = null;
    private String networkType = null;

    /**
     * Null means the config value has not been read yet. A wrapper that holds null means it was
     * read and had no value, so a missing value is also cached.
     */
    private static DataWrapper<String> sStoWrapper;

    private StreamContext() {
    }

    /**
     * isNeedToken becomes false only on the non-Adobe Pass path, and only when checkIsVip is true
     * and the current account has a subscription. With Adobe Pass, no CustomData, no account or a
     * thrown exception, it stays true.
     */
    public static StreamContext newInstance(Context context, boolean checkIsVip) {
        StreamContext streamContext = new StreamContext();
        try {
            streamContext.sto = getSto(context);
        } catch (Exception ex) {

        }
        try {
            streamContext.networkType = getNetworkType(context);
        } catch (Exception ex) {

        }

        if (NFLManager.getInstance().isUsingAdobepass()) {
            try {
                NFLAdobePassAccount ap = NFLAdobePassAccount.getInstance();
                String mvpdId = ap.getCurrentMvpdId();
                if (mvpdId != null) {
                    streamContext.mvpdId = mvpdId.toLowerCase(Locale.US);
                }
            } catch (Exception ex) {

            }

        } else {
            CustomData customData = CustomData.getCurrentInstance();
            if (customData != null) {
                BaseAccount account = customData.getAccount();
                if (account != null) {
                    try {
                        if (account.hasSubscription() && checkIsVip) {
                            streamContext.isNeedToken = false;
                        }
                    } catch (Exception ex) {
                    }
                }

            }
        }

        return streamContext;

    }

    public boolean isNeedToken() {
        return isNeedToken;
    }

    public String getSto() {
        return sto;
    }

    public String getMvpdId() {
        return mvpdId;
    }

    public String getNetworkType() {
        return networkType;
    }

    /**
     * synchronized together with the static field, so concurrent callers read ConfigManager once
     * and then all reuse the same cached wrapper.
     */
    private static final synchronized String getSto(Context context) {
        DataWrapper<String> stoWrapper = sStoWrapper;
        if (stoWrapper == null) {
            stoWrapper = new DataWrapper<String>(ConfigManager.getValue("publishPointSto"));
            sStoWrapper = stoWrapper;
        }
        return stoWrapper.data;
    }


    /**
     * Returns "1" for a connected Wi-Fi network and "2" for a connected mobile network. It returns
     * null when the context or service is missing, when no network is active or connected, and for
     * any other type, such as Ethernet.
     */
    private static final String getNetworkType(Context context) {
        if (context == null) {
            return null;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "1";
                case ConnectivityManager.TYPE_MOBILE:
                    return "2";
            }
        }
        return null;
    }

    private static class DataWrapper<T> {
        final T data;

        DataWrapper(T data) {
            this.data = data;
        }
    }

}
