/*
 * Turns the direct child elements of a response element into a map from tag name to text, used by
 * the auth, session-check and config parsers.
 */
package com.garlavo.nlservices.parser;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseResopnseParser {
	public static HashMap<String, String> parseParams(Element element) {
		HashMap<String, String> params = null;
		if (element != null) {
			NodeList list = element.getChildNodes();
			int count = list.getLength();
			Element child = null;
			// An element with no child nodes yields null rather than an empty map.
			if (count != 0) {
				params = new HashMap<String, String>();
				for (int i = 0; i < count; i++) {
					Node item = list.item(i);
					if (item instanceof Element) {
						child = (Element) item;
						NodeList cList = child.getChildNodes();
						int cCount = cList.getLength();
						String value = null;
						// Example: <data><token>abc</token><e/><x><y/></x></data> gives
						// {token=abc, e=null}. x is skipped because it holds elements, and a
						// repeated tag keeps its last value.
						if (cCount > 0) {
							boolean textValue = true;
							for (int j = 0; j < cCount; j++) {
								if (cList.item(j) instanceof Element) {
									textValue = false;//value is child elements
									break;
								}
							}
							if (textValue) {
								// Only the first child node is read, and whitespace-only text
								// becomes null.
								value = cList.item(0).getNodeValue();
								if (value != null && value.trim().length() == 0) {
									value = null;
								}
							} else {//value contains child elements, which we can't use
								continue;
							}
						}

						params.put(item.getNodeName(), value);
					}
				}
			}
		}
		return params;
	}
}
