/*
 * Wraps android.util.Log under one fixed tag, with every call gated by a debug flag set at
 * construction; logHttpRequestParams dumps a request's name/value pairs as a single verbose entry.
 */
package com.garlavo.android.tracker.qos.core;

import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class Logger {
	
	private static final String TAG = "GarlavoQos";
	/**
	 * Set only by the constructor, so a Logger stays on or off for its whole life.
	 */
	private boolean mLogging = false;
	
	public Logger(boolean bDebug){
		mLogging = bDebug;
	}
	
	public void log(String msg) {
		if (mLogging) {
			Log.d(TAG, msg);
		}
	}

	public void info(String msg) {
		if (mLogging) {
			Log.i(TAG, msg);
		}
	}

	public void error(String msg) {
		if (mLogging) {
			Log.e(TAG, msg);
		}
	}
	
	public boolean isEnabled() {
		return mLogging;
	}

	public void logHttpRequestParams(List<NameValuePair> params) {
		if (mLogging) {
			if (params == null) {
				Log.i(TAG,"httpClient request params is null.");
			} else {
				Log.i(TAG,"/**********httpClient request params size: "	+ params.size() + "**********/");
				String key;
				StringBuilder sb = new StringBuilder();
				// Walks the list from last to first, so pairs print in reverse of their list
				// order, one per line.
				for (int i = params.size() - 1; i >= 0; i--) {
					NameValuePair para = params.get(i);
					key = para.getName();
					sb.append("\n" + key + ": " + para.getValue());

					// Keys are matched case-insensitively: playTime and streamLength get " s",
					// updateInterval and startupTime get " ms", and other keys print with no
					// suffix.
					if (key.equalsIgnoreCase("playTime")) {
						sb.append(" s");
					} else if (key.equalsIgnoreCase("updateInterval")) {
						sb.append(" ms");
					} else if (key.equalsIgnoreCase("streamLength")) {
						sb.append(" s");
					} else if (key.equalsIgnoreCase("startupTime")) {
						sb.append(" ms");
					}
				}

				Log.v(TAG, sb.toString());
			}
		}
	}
}
