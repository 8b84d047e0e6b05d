/*
 * Fetches a session-check response by GET, parses its XML and wraps the raw text plus the data
 * element's plain-text children in an NLSessionCheck. Any connection, not-found or parse failure
 * is printed and turned into a null result, so callers must handle null.
 */
package com.garlavo.nlservices.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DOMUtil;
import com.garlavo.nlservices.bean.NLSessionCheck;
import com.garlavo.nlservices.helper.NLServicesHelper;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NLSessionCheckParser extends BaseResopnseParser{

	private NLSessionCheckParser(){
		super();
	}

	public static NLSessionCheck parse(String url){
		try {
			String xml = HttpDataService.getRemoteData(NLServicesHelper.obtainHttpDataTask(url));
			Document document = DOMParser.parseFromXml(xml);
			Element root = document.getDocumentElement();
			
			NLSessionCheck nlSessionCheck = new NLSessionCheck();
			// The raw XML is stored as well, and it still holds fields that parseParams drops,
			// such as error or nested elements.
			nlSessionCheck.setRawData(xml);
			
			// If getChildNode yields null for a reply without data, parseParams returns null and
			// the data map is null.
			Element eleData = (Element) DOMUtil.getChildNode(root, "data");
			HashMap<String, String> params = parseParams(eleData);
			nlSessionCheck.setDataMap(params);
			return nlSessionCheck;
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ParserException e) {
			e.printStackTrace();
		}
		return null;
	}
}
