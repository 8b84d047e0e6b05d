/*
 * Thin wrappers over QoSUtil for the device id and the version name, plus a user agent string
 * built from them.
 */
package com.garlavo.common.util;

import android.content.Context;
import android.os.Build;

import com.garlavo.android.tracker.qos.core.QoSUtil;

/**
 * Device and application facts sent to the servers.
 */
public class DeviceUtil {

    public static String getDeviceId(Context context) {
        return QoSUtil.getDeviceId(context);
    }

    public static String getAppVersionName(Context context) {
        return QoSUtil.getAppVersionName(context);
    }

    /**
     * @return "appName/version (Android release; model)".
     */
    public static String getNLUserAgent(Context context, String appName) {
        // For example, appName Foo, version 1.2, release 10 and model X give Foo/1.2 (Android 10;
        // X).
        return appName + "/" + getAppVersionName(context) + " (Android " + Build.VERSION.RELEASE + "; "
                + Build.MODEL + ")";
    }
}
