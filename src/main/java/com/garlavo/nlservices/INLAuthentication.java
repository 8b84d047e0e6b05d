/*
 * Declares device-account calls: linking with credentials, unlinking and authenticating by token,
 * session checks, and the current auth state; replies arrive as NLAuthentication, NLSessionCheck
 * or a String.
 */
package com.garlavo.nlservices;

import android.content.Context;

import com.garlavo.nlservices.bean.NLAuthentication;
import com.garlavo.nlservices.bean.NLSessionCheck;

public interface INLAuthentication {

	NLAuthentication deviceLinking(Context context, String url, String username, String password, String deviceId,
			int deviceType, String deviceName);

	String deviceUnlinkByToken(Context context, String url);

	NLSessionCheck sessionCheck(String url, boolean needUid);

	boolean isAuthenticated();

	String getAuthToken(Context context);

	NLAuthentication authByToken(Context context, String url);
}
