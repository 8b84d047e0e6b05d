/*
 * parseFromUrl downloads the XML text through HttpDataService and passes it to parseFromXml, which
 * builds a DOM document with a new factory on every call. The factory turns off external entities
 * and external DTD loading where the parser supports those features. It also drops comments, asks
 * to drop ignorable whitespace, and merges CDATA into text. A null input and every configuration
 * or parse failure surface as the unchecked ParserException.
 */
package com.garlavo.common.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.exception.ParserException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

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
			// Each feature is tried on its own, so one unsupported feature is skipped without
			// losing the others.
			trySetFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
			trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setIgnoringComments(true);
			factory.setIgnoringElementContentWhitespace(true);
			// Coalescing merges CDATA into the text node, so a value is one text node.
			factory.setCoalescing(true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			// Every failure here, including SAX and IO errors from parse, is wrapped with the
			// original kept as the cause.
			throw new ParserException(e);
		}
	}

	private static void trySetFeature(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException ignored) {
			// Parser does not support this feature.
		}
	}
}
