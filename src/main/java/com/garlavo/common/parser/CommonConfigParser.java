/*
 * Reads an XML configuration document from a URL into a map from element names to text values, and
 * can first redirect to another document chosen by a device id. The olist lookups scan the first
 * olist element's did children for one whose text is "*" or equals the id, and return a URL taken
 * from that did or from the olist itself. The parse methods either fetch that URL once, or collect
 * the root's leaf children with parseParams.
 */
package com.garlavo.common.parser;

import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CommonConfigParser {

	/**
	 * Map key under which parse2 stores a comma-joined olist URL list that it did not follow.
	 */
	public static final String OLIST_KEY_NAME = "olisturl";

	public static class CommonConfig {
		/**
		 * Stays null until a first entry is put, so a document with no leaf children gives a
		 * config whose getParams returns null.
		 */
		HashMap<String, String> params;

		public HashMap<String, String> getParams() {
			return params;
		}
	}

	private CommonConfigParser() {}

	public static CommonConfig parse(String url, String did) throws ParserException {
		Element el = DOMParser.parseFromUrl(url).getDocumentElement();
		// parsing olist
		String olisturl = parseOlistUrl(el, did);
		CommonConfig config;
		if(olisturl != null) {
			// The nested fetch passes a null did, so the target document's olist is looked up with
			// no device id.
			config = parse(olisturl, null);
		} else {
			config = new CommonConfig();
			parseParams(el, config);
		}
		return config;
	}

	public static CommonConfig parse2(String url, String did) throws ParserException {
		return parse2(DOMParser.parseFromUrl(url).getDocumentElement(), did);
	}

	public static CommonConfig parse2(Element el, String did) throws ParserException {
		// parsing olist
		String olisturl = parseMultipleOlistUrl(el, did);
		CommonConfig config;
		// A single URL is followed; a comma-joined list such as "c,a,b" falls through and is
		// stored under OLIST_KEY_NAME next to the current root's parameters.
		if(!StringUtil.isBlankSpace(olisturl) && !olisturl.contains(",")) {
			config = parse2(olisturl, null);
		} else {
			config = new CommonConfig();
			parseParams(el, config);
			if(!StringUtil.isBlankSpace(olisturl) && olisturl.contains(",")) {
				if(config.params == null) {
					config.params = new HashMap<String, String>();
				}
				config.params.put(OLIST_KEY_NAME, olisturl);
			}
		}
		return config;
	}

	public static Element parse(String url, String did, CommonConfig config) throws ParserException {
		Element el = DOMParser.parseFromUrl(url).getDocumentElement();
		// parsing olist
		String olisturl = parseOlistUrl(el, did);
		if(olisturl != null) {
			// Returns the root of the last document fetched, which is the one whose children
			// filled config.
			el = parse(olisturl, null, config);
		} else {
			parseParams(el, config);
		}
		return el;
	}

	public static void parseParams(Element el, CommonConfig config) {
		if(config != null) {
			NodeList children = el.getChildNodes();
			final int childNum = children.getLength();
			if(childNum != 0) {
				for(int i = 0; i < childNum; i++) {
					Node child = children.item(i);
					if(child instanceof Element) {
						NodeList subnodes = ((Element)child).getChildNodes();
						final int subChildNum = subnodes.getLength();
						String val;
						if(subChildNum > 0) {
							// Element children mark a container rather than a value, so such a
							// child is skipped entirely.
							boolean flag = true;
							for(int k = 0; k < subChildNum; k++) {
								if(subnodes.item(k) instanceof Element) {
									flag = false;
									break;
								}
							}
							if(flag) {
								// Only the first child node is read, and the text is not trimmed,
								// so <timeout> 30 </timeout> stores " 30 ". Text that is only
								// whitespace becomes null, and a repeated element name overwrites
								// the earlier entry.
								val = subnodes.item(0).getNodeValue();
							} else {
								continue;
							}
							if(val != null && val.trim().length() == 0) {
								val = null;
							}
						} else {
							val = null;
						}
						if(config.params == null) {
							config.params = new HashMap<String, String>();
						}
						config.params.put(child.getNodeName(), val);
					}
				}
			}
		}
	}

	public static String parseOlistUrl(Element el, String did) {
		if(StringUtil.isBlankSpace(did)) return null;
		NodeList parentNodes = el.getElementsByTagName("olist");
		if(parentNodes == null || parentNodes.getLength() == 0) return null;
		Node list = parentNodes.item(0);
		if(!(list instanceof Element)) return null;
		Element listElement = (Element)list;
		NodeList dids = listElement.getElementsByTagName("did");
		if(dids == null) return null;
		int dlen = dids.getLength();
		String url;
		for(int i = 0; i < dlen; i++) {
			Node d = dids.item(i);
			if(!(d instanceof Element)) continue;
			Node didNode = d.getFirstChild();
			if(didNode == null) continue;
			String cfg = didNode.getNodeValue();
			// The first did matching "*" or the id wins. Its own url attribute takes precedence
			// over the olist's, and if both are blank the result is null.
			if("*".equals(cfg) || did.equals(cfg)) {
				url = ((Element)d).getAttribute("url");
				if(!StringUtil.isBlankSpace(url)) return url;
				url = listElement.getAttribute("url");
				if(StringUtil.isBlankSpace(url)) url = null;
				return url;
			}
		}
		return null;
	}

	public static String parseMultipleOlistUrl(Element el, String did) {
		if(StringUtil.isBlankSpace(did)) return null;
		NodeList parentNodes = el.getElementsByTagName("olist");
		if(parentNodes == null || parentNodes.getLength() == 0) return null;
		Node list = parentNodes.item(0);
		if(!(list instanceof Element)) return null;
		Element listElement = (Element)list;
		NodeList dids = listElement.getElementsByTagName("did");
		if(dids == null) return null;
		int dlen = dids.getLength();
		for(int i = 0; i < dlen; i++) {
			Node d = dids.item(i);
			if(!(d instanceof Element)) continue;
			Node didNode = d.getFirstChild();
			if(didNode == null) continue;
			String cfg = didNode.getNodeValue();
			String url2 = listElement.getAttribute("url");
			// Precedence: a did url without commas comes first, then the olist url when the did
			// url is blank, then both joined olist-first. For example, olist url "c" with did url
			// "a,b" gives "c,a,b".
			if("*".equals(cfg) || did.equals(cfg)) {
				String url = ((Element)d).getAttribute("url");
				if(!StringUtil.isBlankSpace(url) && !url.contains(",")) {
					return url;
				} else if(!StringUtil.isBlankSpace(url2) && !url.contains(",")) {
					return url2;
				} else if(!StringUtil.isBlankSpace(url2) && !StringUtil.isBlankSpace(url)) {
					return url2 + "," + url;
				} else if(!StringUtil.isBlankSpace(url)) {
					return url;
				} else {
					return null;
				}
			}
		}
		return null;
	}
}
