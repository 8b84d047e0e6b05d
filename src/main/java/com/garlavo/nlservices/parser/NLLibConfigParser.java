package com.garlavo.nlservices.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.nlservices.bean.NLLibConfigItem;
import com.garlavo.nlservices.helper.NLServicesHelper;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NLLibConfigParser extends BaseResopnseParser {

	private NLLibConfigParser() {
		super();
	}

	/**
	 * <?xml version="1.0" encoding="UTF-8" ?>
	 * <object>
	 *  <olist version="2.0">
	 *      <did url="1_config_url">*</did>
	 *      <did url="2_config_url">did1</did>
	 *      <did url="3_config_url">did3</did>
	 *      <did url="4_config_url">did4</did>
	 *      <did url="5_config_url">did5</did>
	 *      <did url="6_config_url">did6</did>
	 *      <did url="7_config_url">did7</did>
	 *      <did url="8_config_url">did8</did>
	 *      <did url="9_config_url">did9</did>
	 *      <did url="10_config_url">did10</did>
	 *  </olist>
	 * </object>
	 * 
	 * <?xml version="1.0" encoding="UTF-8" ?>
	 * <response>
	 * <error>
	 *     <code>1</code>
	 *     <message>success</message>
	 * </error>
	 * <data>
	 *     <nl-base-url>...</nl-base-url>
	 *     <nl-pp-url>...</nl-pp-url>
	 *     <nl-cas-url>...</nl-cas-url>
	 *     <nl-sso-url>...</nl-sso-url>
	 *     <nl-mlb-sso-url>...</nl-mlb-sso-url>
	 *     <nl-auth-url>/UserService/services/user/deviceLinking</nl-auth-url>
	 *     <nl-list-url>...</nl-list-url>
	 *     <nl-vod-url>...</nl-vod-url>
	 *     <nl-team-url>...</nl-team-url>
	 *     <nl-pp-url-n-ht-https>...</nl-pp-url-n-ht-https>
	 *     <nl-service-url-n-ht>...</nl-service-url-n-ht>
	 * </data>
	 * </response>
	 * @param url config url
	 * @param did device id used to pick a config url from the olist
	 * @return the parsed config, or null on failure
	 */
	public static NLLibConfigItem parse(String url, String did) {
		NLLibConfigItem config = null;
		try {
			String xml = HttpDataService.getRemoteData(NLServicesHelper.obtainHttpDataTask(url));
			Document document = DOMParser.parseFromXml(xml);
			Element root = document.getDocumentElement();

			// Each fetched document is checked again for a matching olist entry. Redirects are
			// followed until a document has no match.
			String olistUrl = parseOlistUrl(root, did);
			if (olistUrl != null) {
				return parse(olistUrl, did);
			}
			config = new NLLibConfigItem();
			config.setRawData(xml);
			
			// Only direct children holding plain text become entries; they are read from data
			// when the response has one, else from the root.
			Element paramsRoot = root;
			NodeList dataList = root.getElementsByTagName("data");
			if (dataList != null && dataList.getLength() > 0 && dataList.item(0) instanceof Element) {
				paramsRoot = (Element) dataList.item(0);
			}
			HashMap<String, String> params = parseParams(paramsRoot);
			config.setConfigMap(params);
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * Returns the config url for did, or null when did is blank, no olist exists, or nothing
	 * matches. Only the first olist is used.
	 */
	public static String parseOlistUrl(Element root, String did) {
		if (did == null || did.trim().length() == 0) {
			return null;
		}
		NodeList list = root.getElementsByTagName("olist");
		if (list == null || list.getLength() == 0) {
			return null;
		}
		Node node = list.item(0);
		if (!(node instanceof Element)) {
			return null;
		}
		Element eOlist = (Element) node;
		// This searches all descendants of olist, not just direct children.
		list = eOlist.getElementsByTagName("did");
		if (list == null) {
			return null;
		}
		int count = list.getLength();
		String value = null;
		Element eDid = null;
		String url = null;
		for (int i = 0; i < count; i++) {
			node = list.item(i);
			if (node instanceof Element) {
				node = node.getFirstChild();
				if (node != null) {
					value = node.getNodeValue();
					// Entries are tried in document order, so an earlier "*" takes precedence over
					// a later exact did. Text is compared untrimmed.
					if ("*".equals(value) || did.equals(value)) {
						eDid = (Element) list.item(i);
						url = eDid.getAttribute("url");
						if (url != null && url.trim().length() > 0) {
							return url;
						}
						// A matching entry without its own url falls back to the olist url. If
						// neither has one, scanning stops with null.
						url = eOlist.getAttribute("url");
						if (url != null && url.trim().length() > 0) {
							return url;
						}
						return null;
					}
				}
			}
		}
		return null;
	}
}
