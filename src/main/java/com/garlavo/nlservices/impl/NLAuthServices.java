/*
 * Authenticates a device against a remote service by posting either credentials or a stored token,
 * then parsing the XML reply. deviceLinking and authByToken both build a POST task and pass it
 * through checkAuth. checkAuth is the only writer of mNLAuth and, on success, also stores the
 * reply's token through NLServicesHelper, so isAuthenticated turns true only after a successful
 * call. sessionCheck fetches and parses its own URL without touching this state.
 */
package com.garlavo.nlservices.impl;

import android.content.Context;
import android.text.TextUtils;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.nlservices.INLAuthentication;
import com.garlavo.nlservices.bean.NLAuthentication;
import com.garlavo.nlservices.bean.NLSessionCheck;
import com.garlavo.nlservices.helper.NLServicesHelper;
import com.garlavo.nlservices.parser.NLAuthParser;
import com.garlavo.nlservices.parser.NLSessionCheckParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NLAuthServices implements INLAuthentication{

	/**
	 * Last successful authentication. It is assigned only in checkAuth and never cleared, so
	 * isAuthenticated stays true after a later failed attempt.
	 */
	private NLAuthentication mNLAuth;

	@Override
	public NLAuthentication deviceLinking(Context context, String url, String username,
			String password, String deviceId, int deviceType, String deviceName) {
		List<NameValuePair> postArgs = new ArrayList<NameValuePair>();
		postArgs.add(new BasicNameValuePair("username", username));
		postArgs.add(new BasicNameValuePair("password", password));
		postArgs.add(new BasicNameValuePair("deviceid", deviceId));
		postArgs.add(new BasicNameValuePair("devicetype", String.valueOf(deviceType)));
		// devicename is optional: a null or empty name is left out of the request rather than sent
		// blank.
		if (!TextUtils.isEmpty(deviceName)) {
			postArgs.add(new BasicNameValuePair("devicename", deviceName));
		}
		
		HttpDataTask task = NLServicesHelper.obtainHttpDataTask(url, postArgs);
		return checkAuth(context, task);
	}

	@Override
	public String deviceUnlinkByToken(Context context, String url) {
		return null;
	}
	
	@Override
	public NLSessionCheck sessionCheck(String url, boolean needUid) {
		// Appends uid=true as the query string, so "/check" becomes "/check?uid=true".
		if(needUid){
			url += "?uid=true";
		}

		return NLSessionCheckParser.parse(url);
	}
	
	@Override
	public boolean isAuthenticated() {
		return mNLAuth != null;
	}

	@Override
	public String getAuthToken(Context context) {
		return NLServicesHelper.getAuthToken(context);
	}

	@Override
	public NLAuthentication authByToken(Context context, String url) {
		NLAuthentication auth = null;
		String token = getAuthToken(context);
		// With no stored token, no request is made and null is returned.
		if (!TextUtils.isEmpty(token)) {
			List<NameValuePair> e = new ArrayList<NameValuePair>();
			e.add(new BasicNameValuePair("token", token));
			HttpDataTask task = NLServicesHelper.obtainHttpDataTask(url, e);
			auth = checkAuth(context, task);
		}
		return auth;
	}
	
	/**
	 * Returns null when the request fails to connect or finds nothing. Otherwise it returns
	 * whatever the parser gives, including an unsuccessful result, which leaves mNLAuth and the
	 * stored token unchanged.
	 */
	private NLAuthentication checkAuth(Context context, HttpDataTask task) {
		try {
			String raw = HttpDataService.getRemoteData(task);
			NLAuthentication auth = NLAuthParser.parse(raw);
			if (auth != null && auth.isSuccess()) {
				mNLAuth = auth;
                NLServicesHelper.setAuthToken(context, auth.getToken());
			}
			return auth;
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
