/*
 * Reads the token param from the reply's data map; null or empty means failure.
 */
package com.garlavo.nlservices.bean;

import android.text.TextUtils;

/**
 * An authentication reply; it succeeded when the data holds a token.
 */
public class NLAuthentication extends NLResponse {

	public boolean isSuccess() {
		return !TextUtils.isEmpty(getToken());
	}

	public String getToken() {
		return getData("token");
	}
}
