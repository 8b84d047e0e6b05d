/*
 * Keeps a reply's raw text and a map that subclasses read by key.
 */
package com.garlavo.nlservices.bean;

import java.util.HashMap;

/**
 * A services reply: the raw xml and the data element's params.
 */
public class NLResponse {

	private String mRawData;
	private HashMap<String, String> mDataMap;

	public void setRawData(String rawData) {
		mRawData = rawData;
	}

	public void setDataMap(HashMap<String, String> dataMap) {
		mDataMap = dataMap;
	}

	/**
	 * Without a map every key gives null.
	 */
	protected String getData(String key) {
		return mDataMap == null ? null : mDataMap.get(key);
	}
}
