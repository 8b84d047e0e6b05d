/*
 * Static logging helpers that prefix each message with its stack name in brackets and send it to
 * the Adobe Pass Log at info, debug or error level under one fixed tag. The first call at any
 * level first writes a debug line with the version strings from INFO. A single static flag, shared
 * by all levels, makes sure that version line is written only once.
 */
package com.garlavo.android.adobepass.util;

import com.adobe.adobepass.accessenabler.utils.Log;
import com.garlavo.android.adobepass.interfaces.listener.support.AdobeListenerSupporter;

public class AdobeLog {
	private static final String S_GARLAVO_ADOBE_TAG = "AdobePassGarlaVo";
	private static boolean sIsLogedVersion = false;

	public static void d(String stackName, Class<? extends AdobeListenerSupporter> superClass, AdobeListenerSupporter listenerClass,
			String message) {
		// A null superClass or listener prints as null. For example, class Foo, a listener of
		// class a.Bar and message hi give [LISTENER-CALLED][Foo][a.Bar][hi].
		doD(stackName, "[LISTENER-CALLED][" + getSuperClass(superClass) + "][" + getInstanceName(listenerClass) + "][" + message + "]");
	}

	private static String getInstanceName(AdobeListenerSupporter helper) {
		return helper == null ? null : helper.getClass().getName();
	}

	private static String getSuperClass(Class<?> superClass) {
		return superClass == null ? null : superClass.getSimpleName();
	}

	public static void i(String stackName, String message) {
		doI(stackName, message);
	}

	public static void d(String stackName, String message) {
		doD(stackName, message);
	}

	public static void e(String stackName, String message) {
		doE(stackName, message);
	}

	private static void doI(String stackName, String message) {
		if (!sIsLogedVersion) {
			logVersion();
		}

		Log.i(S_GARLAVO_ADOBE_TAG, "[" + stackName + "] " + message);
	}

	private static void doE(String stackName, String message) {
		if (!sIsLogedVersion) {
			logVersion();
		}

		Log.e(S_GARLAVO_ADOBE_TAG, "[" + stackName + "] " + message);
	}

	private static void doD(String stackName, String message) {
		if (!sIsLogedVersion) {
			logVersion();
		}

		Log.d(S_GARLAVO_ADOBE_TAG, "[" + stackName + "] " + message);
	}

	private static void logVersion() {
		// The flag is set before logging, so the nested doD sees true and does not call logVersion
		// again.
		sIsLogedVersion = true;
		doD("GarlaVo AdobePass Lib Version", INFO.S_VERSION + " (LocalVersion:" + INFO.S_LOCAL_VERSION + ")");
	}
}
