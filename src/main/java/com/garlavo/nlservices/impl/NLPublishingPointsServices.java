/*
 * Asks a publishing-point service for a playback URL by posting the publishing point's parameters
 * and reading the text of the first top-level path element in the XML reply.
 */
package com.garlavo.nlservices.impl;

import android.text.TextUtils;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DOMUtil;
import com.garlavo.nlservices.INLPublishingPoints;
import com.garlavo.nlservices.bean.NLPublishingPoints;
import com.garlavo.nlservices.helper.NLServicesHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NLPublishingPointsServices implements INLPublishingPoints {

	@Override
	public String getPlaybackURL(String url, NLPublishingPoints nlpp) {
		try {
			String xml = HttpDataService.getRemoteData(NLServicesHelper.obtainHttpDataTask(url, nlpp.getPost()));
			// An empty body becomes a NotFoundException, so it takes the same null-return path as
			// a failed request.
			if (TextUtils.isEmpty(xml)) {
				throw new NotFoundException("return xml is empty");
			}
			Document document = DOMParser.parseFromXml(xml);
			Element root = document.getDocumentElement();
			NodeList nl = root.getChildNodes();
			int count = nl.getLength();
			Node node = null;
			Element ele = null;
			// Only direct children of the root are searched and the first path element wins;
			// nested path elements are ignored.
			for (int i = 0; i < count; i++) {
				node = nl.item(i);
				if (node instanceof Element) {
					ele = (Element) node;
					if ("path".equals(ele.getTagName())) {
						return DOMUtil.getTextValue(ele);
					}
				}
			}
		} catch (ConnectionException e) {
			e.printStackTrace();
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ParserException e) {
			e.printStackTrace();
		}
		// Reached after any caught failure or when the root has no path child.
		return null;
	}

}
