/*
 * Loads a NLLibConfigItem by url and did, and holds the current one.
 */
package com.garlavo.nlservices;

import com.garlavo.nlservices.bean.NLLibConfigItem;

public interface INLLibConfig {

	NLLibConfigItem loadConfig(String url, String did);

	NLLibConfigItem getLibConfig();

	void setLibConfig(NLLibConfigItem config);
}
