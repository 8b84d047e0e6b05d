/*
 * Holds the QoS reporting settings, which cannot change once built, and creates them through the
 * nested Builder. Builder(Context) reads device details from QoSUtil and sets defaults, the
 * setters supply the server and product fields, and build() checks those fields before calling the
 * private constructor. Builder(QosConfig) copies an existing config so a few fields can be changed
 * and a new config built. The application context is held only through a WeakReference.
 */
package com.garlavo.android.tracker.qos.bean;

import android.content.Context;

import com.garlavo.android.tracker.qos.core.QoSUtil;

import java.lang.ref.WeakReference;

public class QosConfig {

    /**
     * Defaults to true in Builder(Context) and is changed only through setTrackFirstStopEvent.
     */
    public final boolean trackingFirstStop;
    /**
     * 服务器回调地址
     */
    public final String serverUrl;

    /**
     * 运营商名称
     */
    public final String carrierName;

    /**
     * 操作系统版本
     */
    public final String os;

    /**
     * MAC地址或设备ID，用来唯一标记设备
     */
    public final String clientID;

    /**
     * 使用的编码标准 utf-8
     */
    public final String formatEncode;

    /**
     * 日志版本
     */
    public final String convention;

    /**
     * 设备类型
     */
    public final String deviceType;

    /**
     * 站点ID
     */
    public final String siteID;

    /**
     * 应用类型
     */
    public final String appType;

    /**
     * 产品ID
     */
    public final String productID;

    /**
     * 日志间隔时间（毫秒）
     */
    public final String updateInterval;

    /**
     * 自定义设置视频大小
     */
    @Deprecated
    public final String bufferLength;

    /**
     * False unless setDebug(true) is called, because Builder(Context) never assigns it; build()
     * does not check it.
     */
    public final boolean debug;

    public final String appVersion;


    /**
     * Builder(QosConfig) passes the same WeakReference instance on, so every config derived from
     * one Builder(Context) shares it.
     */
    public final WeakReference<Context> appContextReference;

    /**
     * Only build() calls this, so by the time it runs, serverUrl, appType, productID and
     * updateInterval are non-null and the interval is in range.
     */
    private QosConfig(Builder builder) {
        this.os = builder.os;
        this.deviceType = builder.deviceType;
        this.clientID = builder.clientID;
        this.carrierName = builder.carrierName;
        this.appVersion = builder.appVersion;
        this.convention = builder.convention;
        this.bufferLength = builder.bufferLength;
        this.serverUrl = builder.serverUrl;
        this.siteID = builder.siteID;
        this.appType = builder.appType;
        this.productID = builder.productID;
        this.updateInterval = builder.updateInterval;
        this.formatEncode = builder.formatEncode;
        // Through build() the last two conditions always hold, so enabled equals the Builder flag;
        // e.g. setEnabled(false) with a valid url and "5000" gives false.
        this.enabled = builder.enabled && serverUrl != null
                && Integer.valueOf(updateInterval) > 0;
        this.debug = builder.debug;
        this.appContextReference = builder.appContextReference;
        this.trackingFirstStop = builder.trackFirstStop;
    }

    /**
     * Reported through QosParams only indirectly; Builder(QosConfig) copies this combined value
     * back into the Builder's enabled flag.
     */
    public final boolean enabled;

    public static final class Builder {
        private final String os; // 操作系统版本
        private final String deviceType; // 设备类型
        private final String clientID; // MAC地址或设备ID，用来唯一标记设备
        private final String carrierName; // 运营商名称
        private final String appVersion; // 应用版本
        private final String convention; // 遵循的日志协议版本
        private final String formatEncode; // 使用的编码标准 utf-8
        private String bufferLength; // 自定义设置视频大小
        private String serverUrl; // 服务器回调地址
        private String siteID; // 站点ID
        private String appType; // 应用类型
        private String productID; // 产品ID
        private String updateInterval; // 日志间隔时间（毫秒）
        private boolean enabled; // 是否启用Qos
        private boolean debug; // 是否是debug模式
        private final WeakReference<Context> appContextReference;
        private boolean trackFirstStop;

        /**
         * A null context throws at once, before any device lookup runs.
         */
        public Builder(Context context) {
            if (context == null) {
                throw new NullPointerException("context can not be null!");
            }

            // Only the application context is read from and stored, never the passed Activity or
            // other context.
            context = context.getApplicationContext();

            enabled = true;
            this.trackFirstStop = true;
            convention = "0.8.6";
            formatEncode = "utf-8";
            os = QoSUtil.getOsVersion();
            deviceType = QoSUtil.getDeviceType();
            carrierName = QoSUtil.getPhoneProviderName(context);
            // The MAC address is preferred as the device identifier; the device ID from QoSUtil is
            // used only when getMac returns null.
            String mac = QoSUtil.getMac(context);
            if (mac != null) {
                clientID = mac;
            } else {
                clientID = QoSUtil.getDeviceId(context);
            }
            appVersion = QoSUtil.getAppVersionName(context);
            appContextReference = new WeakReference<>(context);
        }

        /**
         * Copies every field, including device details collected earlier, so no Context is needed;
         * the copy still has to pass build() again.
         */
        public Builder(final QosConfig config) {
            os = config.os;
            deviceType = config.deviceType;
            clientID = config.clientID;
            carrierName = config.carrierName;
            appVersion = config.appVersion;
            convention = config.convention;
            bufferLength = config.bufferLength;
            serverUrl = config.serverUrl;
            siteID = config.siteID;
            appType = config.appType;
            productID = config.productID;
            updateInterval = config.updateInterval;
            formatEncode = config.formatEncode;
            enabled = config.enabled;
            debug = config.debug;
            appContextReference = config.appContextReference;
            trackFirstStop = config.trackingFirstStop;
        }

        public Builder setAppType(String appType) {
            this.appType = appType;
            return this;
        }

        public Builder setBufferLength(String bufferLength) {
            this.bufferLength = bufferLength;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public Builder setProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setSiteID(String siteID) {
            this.siteID = siteID;
            return this;
        }

        public Builder setUpdateInterval(String updateInterval) {
            this.updateInterval = updateInterval;
            return this;
        }

        public Builder setTrackFirstStopEvent(boolean trackFirstStop) {
            this.trackFirstStop = trackFirstStop;
            return this;
        }

        /**
         * The checks run in this order and the first missing field throws, so a Builder with no
         * url and no app type reports only the url.
         */
        public QosConfig build() {
            if (serverUrl == null) {
                throw new NullPointerException("qos server url can not be null.");
            }

            if (appType == null) {
                throw new NullPointerException("qos app type can not be null.");
            }

            if (productID == null) {
                throw new NullPointerException("qos product id can not be null.");
            }

            if (updateInterval == null) {
                throw new NullPointerException("qos interval can not be null.");
            }

            // A non-numeric string throws NumberFormatException here; the accepted range is 1000
            // to 60000000 ms inclusive, so "500" is rejected and "5000" is accepted.
            final int mills = Integer.valueOf(updateInterval);
            if (mills < 1000 || mills > 60000000) {
                throw new IllegalArgumentException("qos interval is in millseconds.[1 - 60000]s");
            }

            return new QosConfig(this);
        }
    }

}
