/*
 * Loads a library configuration through NLLibConfigParser and keeps the last loaded or set item in
 * memory for getLibConfig.
 */
package com.garlavo.nlservices.impl;

import android.text.TextUtils;

import com.garlavo.nlservices.INLLibConfig;
import com.garlavo.nlservices.bean.NLLibConfigItem;
import com.garlavo.nlservices.parser.NLLibConfigParser;

public class NLLibConfigServices implements INLLibConfig {

	private NLLibConfigItem mLibConfig;

	@Override
	public NLLibConfigItem loadConfig(String url, String did) {
		// A null or empty url fails fast. A failed load still replaces the cached config with the
		// parser's null.
		if (TextUtils.isEmpty(url)) {
			throw new NullPointerException("config url must not be empty");
		}
		NLLibConfigItem config = NLLibConfigParser.parse(url, did);
		setLibConfig(config);
		return config;
	}

	@Override
	public NLLibConfigItem getLibConfig() {
		return mLibConfig;
	}

	@Override
	public void setLibConfig(NLLibConfigItem mLibConfig) {
		this.mLibConfig = mLibConfig;
	}

}
