/*
 * Static helpers that gather device, app and network descriptors for a QoS report, read from
 * Android system services and Build fields. Most lookups that take a Context return null (or -1
 * for the version code) instead of throwing when the context is null or a lookup fails, so callers
 * must handle missing values. encryptUserID maps each character through fromCharToHexString into
 * hyphen-joined hex. generateViewID returns a fresh random UUID string on each call.
 */
package com.garlavo.android.tracker.qos.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.UUID;

public class QoSUtil {
	public static final String encryptUserID(String userId){
		String tmpStr = "";
		// Null or empty input yields an empty string rather than null.
		if(userId==null || (userId.length()<=0)){
			return tmpStr;
		}
		int length = userId.length();
		char userid=userId.charAt(0);
		tmpStr += fromCharToHexString(userid,0);
		// Each later character is prefixed with "-"; for "ab", 'a' (97) at 0 gives 97-13+0+0=84,
		// which is "54", and 'b' (98) at 1 gives 98-13+1+1=87, which is "57", so the result is
		// "54-57".
		for(int i=1;i<length;i++){
			userid=userId.charAt(i);
			tmpStr+="-"+fromCharToHexString(userid,i);
		}
		return tmpStr;
	}
	private static final String ANDROID = "android";
	private static final String NETWORK_CARRIER = "Carrier";
	private static final String NETWORK_WIFI = "WiFi";

	/**
	 * Generate the view id
	 * @return The viewid generated.
	 */
	public static final String generateViewID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Get the IMEI or other device's unique id, falling back to the
	 * subscriber id and then to the android id.
	 */
	public static final String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			if (null != telephonyManager) {
				deviceId = telephonyManager.getDeviceId();
				// Takes the telephony device id, then the subscriber id, returning the first that
				// is neither null nor whitespace-only.
				if (!isBlankSpace(deviceId)) {
					return deviceId;
				}

				deviceId = telephonyManager.getSubscriberId();
				if (!isBlankSpace(deviceId)) {
					return deviceId;
				}
			}
		} catch (Exception e) {
		}
		// Reached when telephony gave nothing usable or threw; if this settings read also throws,
		// the last value read, possibly null or blank, is returned.
		try {
			deviceId = Settings.System.getString(context.getContentResolver(),
					Settings.System.ANDROID_ID);
		} catch (Exception e) {
		}
		return deviceId;
	}

	/**
	 * Get the device's type
	 */
	public static final String getDeviceType() {
		// The manufacturer is lower-cased with Locale.US so the result does not vary with the
		// default locale, giving "android <manufacturer> <model>".
		return new StringBuffer().append(ANDROID).append(" ").append(Build.MANUFACTURER.toLowerCase(Locale.US)).append(" ").append(Build.MODEL).toString();
	}

	/**
	 * Get application's version name
	 */
	public static final String getAppVersionName(Context context) {
		String versionName = null;
		try {
			if (context != null) {
				versionName = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionName;
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * Get application's version code
	 */
	public static final int getAppVersionCode(Context context) {
		// -1 stands for a null context or a failed package lookup.
		int versionCode = -1;
		try {
			if (context != null) {
				versionCode = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
			}
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * Get current device's MAC.
	 */
	public static final String getMac(Context context) {
		if (context != null) {
			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (null != wifiManager) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					String mac = wifiInfo.getMacAddress();
					if (mac != null) {
						return mac;
					}
				}
			}
		}
		// Null when the context, Wi-Fi service, connection info or address is unavailable.
		return null;
	}

	/**
	 * Get current device's network type, WiFi or Mobile carrier
	 */
	public static final String getNetworkType(Context context) {
		String type = null;
		if (context != null) {
			NetworkInfo networkInfo = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				// Any active network other than Wi-Fi is reported as Carrier; with no active
				// network the result stays null.
				type = networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI
						: NETWORK_CARRIER;
			}
		}
		return type;
	}

	/**
	 * Get current phone provider's name
	 */
	public static final String getPhoneProviderName(Context context){
		String name = null;
		// Any failure, including a null context, yields null.
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			name = telephonyManager.getSimOperatorName();
		} catch (Exception e) {
			name= null;
		}
		return name;
	}
	/**
	 * Get os version
	 */
	public static final String getOsVersion() {
		return new StringBuffer().append(ANDROID.toLowerCase(Locale.US)).append(" ").append(Build.VERSION.RELEASE).toString();
	}

	/**
	 * Format the window mode name.
	 */
	public static final String formatWindowMode(boolean isFullscreen) {
		return isFullscreen ? "fullscreen" : "normal";
	}

	/**
	 * True for null, empty or whitespace-only strings.
	 */
	private static final boolean isBlankSpace(String strCheck) {
		if (strCheck != null && strCheck.trim().length() > 0) {
			return false;
		}
		return true;
	}
	
	private static String fromCharToHexString(char ch,int c){
		int index = c;
		// index always equals c, so the value is ch - 13 + c + c%3; at c = 4 that is ch - 13 + 4 +
		// 1.
		return Integer.toHexString(ch-13+index+(c%3));
	}
}
