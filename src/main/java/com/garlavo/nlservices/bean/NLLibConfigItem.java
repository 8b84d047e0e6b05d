/*
 * Stores the config map as NLResponse's data map, so both loc-server getters give null until a map
 * with those keys is set.
 */
package com.garlavo.nlservices.bean;

import java.util.HashMap;

/**
 * The services config: the root's plain-text children, among them locServer and locServer_Secure.
 */
public class NLLibConfigItem extends NLResponse {

	public void setConfigMap(HashMap<String, String> configMap) {
		setDataMap(configMap);
	}

	public String getLocServer() {
		return getData("locServer");
	}

	public String getLocServerSecure() {
		return getData("locServer_Secure");
	}
}
