package com.garlavo.common.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.exception.ParserException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses XML text, or the XML at a URL, into a DOM document.
 */
public class DOMParser {

	/**
	 * Download failures are passed on unwrapped; parse failures become a ParserException.
	 */
	public static Document parseFromUrl(String url) {
		return parseFromXml(HttpDataService.getRemoteData(url));
	}

	public static Document parseFromXml(String xml) {
		if (xml == null) {
			throw new ParserException("XML data cannot be null.");
		}
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			factory.setIgnoringElementContentWhitespace(true);
			// Coalescing merges CDATA into the text node, so a value is one text node.
			factory.setCoalescing(true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			throw new ParserException(e);
		}
	}
}
