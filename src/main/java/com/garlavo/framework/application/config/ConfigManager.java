/*
 * Holds the one ContainerConfig in a static field and answers lookups from it. load either parses
 * asset XML into a fresh config, merges into the current one, or installs a restored instance;
 * every getter assumes a load has run. String values go through getValue(key, context), which
 * expands ${name} placeholders from the same map.
 */
package com.garlavo.framework.application.config;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigManager {

	private static ContainerConfig sConfig;

	private ConfigManager() {

	}

	/**
	 * With newInstance false the parser writes straight into the current config, so a load must
	 * already have happened; the field is only reassigned after parse returns.
	 */
	public static void load(ContainerConfigParser configParser, String configFileName, boolean newInstance) {
		final ContainerConfig config;
		if (newInstance) {
			config = new ContainerConfig();
		} else {
			config = sConfig;
		}
		configParser.parse(configFileName, config);
		sConfig = config;
	}

	public static void load(Parcelable config) {
		sConfig = (ContainerConfig) config;
	}

	public static Parcelable getParcelableConfig() {
		return sConfig;
	}

	//
	// Params API ----------->
	//

	public static String getValue(String key, boolean overall) {
		// overall true returns the raw global value without placeholder expansion; false expands
		// it.
		return overall ? sConfig.params != null ? sConfig.params.get(key) : null : getValue(key);
	}

	public static String getValue(String key) {
		return getValue(key, sConfig.params);
	}

	public static String getValue(String key, String page) {
		// The single empty array has length 0, so no custom pair is added.
		return getValue(key, page, new String[][] { {} });
	}

	/**
	 * Layers the maps: global params, then the page's params, then custom pairs of exactly two
	 * strings, each overriding earlier keys; placeholders in the result may refer to any of them.
	 */
	public static String getValue(String key, String page, String[]... custom) {
		HashMap<String, String> params = null;
		if (sConfig.params != null) {
			if (params == null) {
				params = new HashMap<String, String>();
			}
			params.putAll(sConfig.params);
		}
		if (page != null && sConfig.pages != null) {
			final Page p = sConfig.pages.get(page);
			if (p != null && p.params != null) {
				if (params == null) {
					params = new HashMap<String, String>();
				}
				params.putAll(p.params);
			}
		}
		if (custom != null && custom.length > 0) {
			String[] p;
			for (int i = 0, s = custom.length; i < s; i++) {
				p = custom[i];
				if (p != null && p.length == 2) {
					if (params == null) {
						params = new HashMap<String, String>();
					}
					params.put(p[0], p[1]);
				}
			}
		}
		return getValue(key, params);
	}

	/**
	 * Values of three characters or fewer are returned as is. Example with a="${b}-x" and b="y":
	 * the loop reads b into k up to the closing brace, looks it up recursively and appends y, then
	 * copies -x, giving y-x. An unknown name drops the placeholder, "${}" and a '$' in the last
	 * three characters are copied literally, and an unclosed "x${bc" is written back unchanged.
	 */
	public static String getValue(String key, HashMap<String, String> context) {
		String value;
		if (context == null) {
			value = null;
		} else {
			value = context.get(key);
			if (value == null) {
				value = null;
			} else {
				final int s = value.length();
				if (s <= 3) {
					// too short to hold a ${...} placeholder
				} else {
					final StringBuffer sb = new StringBuffer(s * 2);
					final StringBuffer k = new StringBuffer(s);
					char c;
					for (int i = 0; i < s; i++) {
						c = value.charAt(i);
						if (c == '$' && i < s - 3) {
							final char a = value.charAt(i + 1);
							final char b = value.charAt(i + 2);
							if (a == '{' && b != '}') {
								char c2;
								k.setLength(0);
								i += 2;
								for (; i < s; i++) {
									c2 = value.charAt(i);
									if (c2 == '}') {
										final String v = getValue(k.toString(), context);
										if (v != null) {
											sb.append(v);
										}
										break;
									} else {
										if (i < s - 1) {
											k.append(c2);
										} else {
											sb.append(c).append(a).append(k).append(c2);
											break;
										}
									}
								}
							} else {
								sb.append(c);
							}
						} else {
							sb.append(c);
						}
					}
					value = sb.toString();
				}
			}
		}
		return value;
	}

	//
	// Tabs API ----------->
	//

	public static HashMap<String, ArrayList<Tab>> getTabs() {
		return sConfig.tabs;
	}

	public static ArrayList<Tab> getTabs(String group) {
		return sConfig.tabs != null ? sConfig.tabs.get(group) : null;
	}

	//
	// Params API ----------->
	//

	public static HashMap<String, String> getParams() {
		return sConfig.params;
	}

	/**
	 * Creates the params map if absent; incoming entries overwrite existing keys.
	 */
	public static void putParams(HashMap<String, String> params) {
		if (sConfig.params == null) {
			sConfig.params = new HashMap<String, String>();
		}
		sConfig.params.putAll(params);
	}

	public static void putParam(String key, String value) {
		if (sConfig.params == null) {
			sConfig.params = new HashMap<String, String>();
		}
		sConfig.params.put(key, value);
	}

	//
	// Pages API ----------->
	//

	public static HashMap<String, Page> getPages() {
		return sConfig.pages;
	}

	public static Page getPage(String page) {
		return sConfig.pages == null ? null : sConfig.pages.get(page);
	}

}
