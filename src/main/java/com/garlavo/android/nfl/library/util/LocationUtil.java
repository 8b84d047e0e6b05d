/*
 * Reports whether Android location providers are enabled, opens the system location settings, and
 * obtains positions either continuously through a caller's listener or once through
 * LocationCallback. The one-shot path starts in fetchLocation: depending on the static sType it
 * may answer from a last known fix, otherwise it picks a provider and hands off to a new
 * LocationFetcher. The fetcher registers a listener and posts a timeout on a Handler; whichever of
 * a fix, the provider being disabled or the timeout comes first reports once under a shared lock
 * and flag. sType also steers the timeout's fallback.
 */
package com.garlavo.android.nfl.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LocationUtil {

    public static final double MIN_LONGITUDE_ABS = 0.00001;

    public static final double MIN_LATITUDE_ABS = 0.00001;

    public static final String GPS_PROVIDER = LocationManager.GPS_PROVIDER;

    public static final String NETWORK_PROVIDER = LocationManager.NETWORK_PROVIDER;

    public static final String PASSIVE_PROVIDER = LocationManager.PASSIVE_PROVIDER;

    /**
     * Values for sType: IGNORE never uses a cached fix, FIRST tries one before requesting updates,
     * LAST_ALL falls back to any cached fix on timeout, and LAST_GPS does so only when the fetch
     * used the GPS provider.
     */
    public static final int TYPE_LAST_LOCATION_IGNORE = 0;

    public static final int TYPE_LAST_LOCATION_FIRST = 1;

    public static final int TYPE_LAST_LOCATION_LAST_ALL = 2;

    public static final int TYPE_LAST_LOCATION_LAST_GPS = 3;

    /**
     * Static and unsynchronized; read by fetchLocation when it starts and again by each pending
     * timeout when it fires, so a setType call in between changes that fetch's fallback.
     */
    static int sType = TYPE_LAST_LOCATION_LAST_GPS;

    public static final int LOCATION_SERVICES_STATUS_ENABLED = 0;

    public static final int LOCATION_SERVICES_STATUS_PASSIVE_ONLY = 1;

    public static final int LOCATION_SERVICES_STATUS_DISABLED = 2;

    public interface LocationCallback {

        /**
         * Codes passed to onError: timeout without a usable fallback, an invalid fix from the
         * provider, or no usable provider or the provider turned off during the fetch.
         */
        public static final int ERROR_TIME_OUT = 0;

        public static final int ERROR_ERROR_LOCATION = 1;

        public static final int ERROR_LOCATION_SERVICES_DISABLED = 2;

        public void onSuccess(Location location);

        public void onError(int code);
    }

    /**
     * 预置经纬度判断
     */
    public static void setType(int type) {
        // Only the four TYPE_LAST_LOCATION_ values are stored; any other int throws
        // IllegalArgumentException and leaves sType unchanged.
        switch (type) {
            case TYPE_LAST_LOCATION_IGNORE:
            case TYPE_LAST_LOCATION_FIRST:
            case TYPE_LAST_LOCATION_LAST_ALL:
            case TYPE_LAST_LOCATION_LAST_GPS:
                sType = type;
                break;

            default:
                throw new IllegalArgumentException("Error type.");
        }
    }

    public static LocationManager getLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * 判断位置信息服务是否允许
     *
     * @param context   相关context
     * @param enabledPV 是否允许被动位置信息
     * @return 是否允许
     * @see #getLocationServicesStatus(android.content.Context)
     */
    public static boolean isLocationServicesEnabled(Context context, boolean enabledPV) {
        LocationManager locationManager = getLocationManager(context);
        return isLocationServicesEnabled(locationManager, enabledPV);
    }

    /**
     * 判断位置信息服务是否允许
     *
     * @param locationManager 相关LocationManager
     * @param enabledPV       是否允许被动位置信息
     * @return 是否允许
     * @see #getLocationServicesStatus(android.location.LocationManager)
     */
    public static boolean isLocationServicesEnabled(LocationManager locationManager,
                                                    boolean enabledPV) {
        // With enabledPV true a passive-only setup counts as enabled; with false only a
        // non-passive provider does.
        int status = getLocationServicesStatus(locationManager);
        if (enabledPV) {
            return status != LOCATION_SERVICES_STATUS_DISABLED;
        } else {
            return status == LOCATION_SERVICES_STATUS_ENABLED;
        }
    }

    /**
     * 获取位置服务的允许状态
     *
     * @param context 支持相关的context
     * @return 状态，当前有值包括{@link #LOCATION_SERVICES_STATUS_ENABLED},{@link #LOCATION_SERVICES_STATUS_PASSIVE_ONLY},{@link #LOCATION_SERVICES_STATUS_DISABLED}
     */
    public static int getLocationServicesStatus(Context context) {
        LocationManager locationManager = getLocationManager(context);
        return getLocationServicesStatus(locationManager);
    }

    /**
     * 获取位置服务的允许状态
     *
     * @param locationManager 相关的LocationManager
     * @return 状态，当前有值包括{@link #LOCATION_SERVICES_STATUS_ENABLED},{@link #LOCATION_SERVICES_STATUS_PASSIVE_ONLY},{@link #LOCATION_SERVICES_STATUS_DISABLED}
     */
    public static int getLocationServicesStatus(LocationManager locationManager) {
        List<String> enabledProviders = getEnabledProviders(locationManager);
        int size;
        // Example: no enabled providers gives DISABLED, [passive] gives PASSIVE_ONLY, [passive,
        // network] gives ENABLED.
        if (enabledProviders != null && (size = enabledProviders.size()) > 0) {
            return size == 1 && PASSIVE_PROVIDER.equalsIgnoreCase(enabledProviders.get(0)) ?
                    LOCATION_SERVICES_STATUS_PASSIVE_ONLY : LOCATION_SERVICES_STATUS_ENABLED;
        }

        return LOCATION_SERVICES_STATUS_DISABLED;
    }

    /**
     * 获取所有已启用的位置信息provider
     *
     * @param locationManager 相关LocationManager
     * @return provider列表
     */
    public static List<String> getEnabledProviders(LocationManager locationManager) {
        return locationManager.getProviders(true);
    }

    /**
     * 验证位置信息的合法性
     *
     * @param location 位置信息
     * @return 是否合法
     */
    public static boolean validateLocation(Location location) {
        // A fix is invalid only when both coordinates are within 0.00001 of zero, which rejects
        // the 0,0 position; e.g. (0.000005, 0) is rejected while (0, 51.5) passes.
        if (location != null) {
            double longitude = Math.abs(location.getLongitude());
            double latitude = Math.abs(location.getLatitude());
            return longitude >= MIN_LONGITUDE_ABS || latitude >= MIN_LATITUDE_ABS;
        }

        return false;
    }

    /**
     * 打开位置信息服务设置界面
     *
     * @param activity    适用的Activity
     * @param requestCode requestCode，如果不需要预期结果，传递小于0
     */
    public static void openLocationSourceSettings(Activity activity, int requestCode) {
        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
        // A negative requestCode opens the settings without expecting a result.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 实时获取位置信息
     *
     * @param context          适用的context
     * @param locationListener 位置信息监听者
     */
    public static void requestLocationUpdates(Context context, LocationListener locationListener) {
        LocationManager locationManager = getLocationManager(context);
        requestLocationUpdates(locationManager, locationListener);
    }

    /**
     * 实时获取位置信息，无最小updates时间，无最小updates距离
     *
     * @param locationManager  适用的locationManager
     * @param locationListener 位置信息监听者
     */
    public static void requestLocationUpdates(LocationManager locationManager,
                                              LocationListener locationListener) {
        // Registers the same listener on every enabled provider except passive, with minimum time
        // and distance of 0, so it receives every update from each; the caller must call
        // removeUpdates on the manager to stop them.
        List<String> providers = getEnabledProviders(locationManager);
        if (providers != null) {
            for (String provider : providers) {
                if (!PASSIVE_PROVIDER.equalsIgnoreCase(provider)) {
                    locationManager
                            .requestLocationUpdates(provider, 0, 0, locationListener);
                }
            }
        }

    }

    /**
     * 仅获取一次位置信息
     *
     * @param context         适用的Context
     * @param locationCallback 位置信息获取完成后的callback
     * @param provider        定位提供商。如果值为NULL,则自动设定适用<b>本次</b>LocationListener的provider;否则指定为传递的值
     * @param timeOut         超时参数
     */
    public static void fetchLocation(Context context, LocationCallback locationCallback,
                                     String provider, long timeOut) {
        LocationManager locationManager = getLocationManager(context);
        // Either branch may call the callback synchronously before this method returns, with a
        // cached fix or with ERROR_LOCATION_SERVICES_DISABLED when no provider can be chosen. Only
        // TYPE_LAST_LOCATION_FIRST consults the cache before any request.
        if (sType == TYPE_LAST_LOCATION_FIRST) {
            Location location = getLastKnownLocation(locationManager);
            if (location != null) {
                locationCallback.onSuccess(location);
            } else {
                provider = getFastestProvider(locationManager, provider);
                if (provider == null) {
                    locationCallback.onError(LocationCallback.ERROR_LOCATION_SERVICES_DISABLED);
                } else {
                    new LocationFetcher()
                            .fetch(locationManager, provider, locationCallback, timeOut);
                }
            }
        } else {
            provider = getFastestProvider(locationManager, provider);
            if (provider == null) {
                locationCallback.onError(LocationCallback.ERROR_LOCATION_SERVICES_DISABLED);
            } else {
                new LocationFetcher().fetch(locationManager, provider, locationCallback, timeOut);
            }
        }
    }

    //根据本参数选择最快的provider，如果未传递 且 泛型的provider被禁用，则优先使用网络provider
    private static String getFastestProvider(LocationManager locationManager,
                                             String provider) {
        // A null or blank provider is replaced by the best enabled one for the coarse criteria; if
        // that yields nothing, the network provider is taken when enabled. A null result tells
        // fetchLocation no provider is usable.
        if (provider == null || provider.trim().length() == 0) {
            provider = locationManager.getBestProvider(getFastestCriteria(), true);
        }
        if (provider == null) {
            if (locationManager.isProviderEnabled(NETWORK_PROVIDER)) {
                provider = NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(GPS_PROVIDER)) {
                provider = NETWORK_PROVIDER;
            }
        }

        return provider;
    }

    //取得最快的Criteria对象
    private static Criteria getFastestCriteria() {
        // Asks for no more than coarse accuracy and no speed, bearing, altitude or cost, so any
        // enabled provider able to give a coarse fix can be chosen.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);

        return criteria;
    }

    /**
     * @param locationManager 适用的LocationManager
     * @return 最有可能是最后一次的位置信息，如果未能取得，则返回null
     */
    @SuppressWarnings("MissingPermission")
    public static Location getLastKnownLocation(LocationManager locationManager) {
        // Tries gps, network and passive first, then any other known provider; the LinkedHashSet
        // keeps that insertion order and drops the duplicates that getAllProviders adds. The first
        // cached fix passing validateLocation is returned, otherwise null.
        List<String> pds = locationManager.getAllProviders();
        if (pds != null) {
            Set<String> providerSet = new LinkedHashSet<>();
            providerSet.add(GPS_PROVIDER);
            providerSet.add(NETWORK_PROVIDER);
            providerSet.add(PASSIVE_PROVIDER);
            providerSet.addAll(pds);
            Location location;
            for (String pd : providerSet) {
                // A provider that throws, for example SecurityException without location
                // permission, is skipped so the remaining ones are still tried.
                try {
                    location = locationManager.getLastKnownLocation(pd);
                    if (validateLocation(location)) {
                        return location;
                    }
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        return null;
    }

    /**
     * Runs one fetch: mCanceled records that a result has been delivered, and the lock created in
     * fetch is the monitor the listener callbacks and the timeout share, so only the first of them
     * reports.
     */
    static class LocationFetcher {

        boolean mCanceled = false;

        public LocationFetcher() {
        }

        public void fetch(final LocationManager locationManager, final String provider,
                          final LocationCallback locationCallback, long timeOut) {
            mCanceled = false;
            // A zero-length array used only as a monitor local to this fetch.
            final byte[] lock = new byte[0];
            final LocationListener locationListener = new LocationListener() {

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(String provider) {

                }

                @Override
                public void onProviderDisabled(String provider) {
                    // If the provider is turned off before a fix, the fetch ends with
                    // ERROR_LOCATION_SERVICES_DISABLED and the pending timeout later finds
                    // mCanceled set and does nothing.
                    synchronized (lock) {
                        if (!mCanceled) {
                            mCanceled = true;
                            locationManager.removeUpdates(this);
                            locationCallback.onError(LocationCallback.ERROR_LOCATION_SERVICES_DISABLED);
                        }
                    }
                }

                @Override
                public void onLocationChanged(Location location) {
                    synchronized (lock) {
                        if (!mCanceled) {
                            // The first fix ends the fetch: updates are removed before the
                            // callback so no later fix is delivered, and an invalid first fix
                            // gives ERROR_ERROR_LOCATION rather than waiting for another.
                            mCanceled = true;
                            locationManager
                                    .removeUpdates(this);
                            if (LocationUtil.validateLocation(location)) {
                                locationCallback.onSuccess(location);
                            } else {
                                locationCallback.onError(LocationCallback.ERROR_ERROR_LOCATION);
                            }
                        }
                    }
                }
            };

            // new Handler() binds to the calling thread's Looper, so fetch must run on a thread
            // that has one, such as the main thread; the timeout then runs there after timeOut
            // milliseconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (!mCanceled) {
                            mCanceled = true;
                            locationManager.removeUpdates(locationListener);
                            boolean enabled = false;
                            // Fallback on timeout: LAST_ALL accepts any cached fix, LAST_GPS only
                            // when this fetch used the GPS provider; IGNORE, FIRST, or no cached
                            // fix give ERROR_TIME_OUT.
                            switch (sType) {
                                case TYPE_LAST_LOCATION_LAST_ALL:
                                    enabled = true;
                                    break;

                                case TYPE_LAST_LOCATION_LAST_GPS:
                                    if (GPS_PROVIDER.equalsIgnoreCase(provider)) {
                                        enabled = true;
                                    }
                                    break;
                            }
                            if (enabled) {
                                Location location = getLastKnownLocation(locationManager);
                                if (location != null) {
                                    locationCallback.onSuccess(location);
                                    return;
                                }
                            }
                            locationCallback.onError(LocationCallback.ERROR_TIME_OUT);
                        }
                    }
                }
            }, timeOut);
            // Updates are requested after the timeout is scheduled, with no minimum time or
            // distance, so the first fix the provider produces ends the fetch.
            locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
        }
    }
}
