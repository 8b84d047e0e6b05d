/*
 * Reads archived shows and their seasons from XML, loaded by URL or given as a string, into
 * AppConfig show beans. Both entry points pass the root to parserData. From there it descends to
 * the first nflnShows element, then to each show's name and seasons, and then to each season's id
 * attribute and text. A null URL or XML string returns null without parsing, and a document with
 * no shows also gives null rather than an empty array. The public helpers search all descendants
 * through getElementsByTagName, not only direct children.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ArchiveSeasonParser {

    public static AppConfig.AppConfig_Shows.Show[] parser(String url) throws ParserException {
        if (url == null) {
            return null;
        }

        Document document = DOMParser.parseFromUrl(url);
        Element element = document.getDocumentElement();
        return parserData(element);
    }

    public static AppConfig.AppConfig_Shows.Show[] parserXml(String xml) {
        if (xml == null) {
            return null;
        }

        Document document = DOMParser.parseFromXml(xml);
        Element element = document.getDocumentElement();
        return parserData(element);
    }

    private static AppConfig.AppConfig_Shows.Show[] parserData(Element element) {
        AppConfig.AppConfig_Shows.Show[] result = null;

        if (element == null) {
            return result;
        }

        result = parserResult(element);
        return result;
    }

    private static AppConfig.AppConfig_Shows.Show[] parserResult(Element element) {
        AppConfig.AppConfig_Shows.Show[] result = null;

        Element elementShows = getChildElement(element, "nflnShows");

        NodeList shows = null;
        if(elementShows == null) {

        } else {
            shows = getChildNodes(elementShows, "show");
        }

        // Uses 0 when nflnShows is absent, so shows is never read while it is still null.
        int length = elementShows == null? 0:shows.getLength();

        if (length > 0) {
            // The array holds one entry for each show element found at any depth below nflnShows.
            result = new AppConfig.AppConfig_Shows.Show[length];
            for (int i = 0; i < length; i++) {
                result[i] = parserShow((Element) shows.item(i));
            }
        }

        return result;
    }

    private static AppConfig.AppConfig_Shows.Show parserShow(Element element) {
        AppConfig.AppConfig_Shows.Show result = null;

        if (element == null) {

        } else {
            Element elementName = getChildElement(element, "name");
            Element elementSeasons = getChildElement(element, "seasons");

            result = new AppConfig.AppConfig_Shows.Show();
            // getTextContent joins the text of every descendant of name, not only its first text
            // node.
            result.setName(elementName.getTextContent());
            result.setSeasons(parserSeasons(elementSeasons));
        }

        return result;
    }

    private static AppConfig.AppConfig_Shows.Show.Season[] parserSeasons(Element element) {
        AppConfig.AppConfig_Shows.Show.Season[] result = null;

        // Collects season elements at any depth beneath seasons, in document order.
        NodeList seasons = element.getElementsByTagName("season");

        if (seasons != null && seasons.getLength() > 0) {
            result = new AppConfig.AppConfig_Shows.Show.Season[seasons.getLength()];
            for (int i = 0, count = result.length; i < count; i++) {
                result[i] = parserSeason((Element) seasons.item(i));
            }
        }

        return result;
    }

    private static AppConfig.AppConfig_Shows.Show.Season parserSeason(Element element) {
        AppConfig.AppConfig_Shows.Show.Season result = null;
        if (element == null) {

        } else {
            result = new AppConfig.AppConfig_Shows.Show.Season();
            // Per DOM, getAttribute gives an empty string, not null, when id is absent.
            result.setId(element.getAttribute("id"));
            // if element has a single child and is text, value will return text content.
            result.setValue(element.getTextContent());
        }

        return result;
    }

    /**
     * True when at least one descendant has the tag, and false when either argument is null.
     */
    public static boolean contains(Element element, String elementName) {
        boolean result = false;
        if (element != null && elementName != null) {
            NodeList nodeList = element.getElementsByTagName(elementName);
            if (nodeList != null && nodeList.getLength() > 0) {
                result = true;
            }
        }

        return result;
    }

    public static String getValue(Element element) {
        String result = null;
        if (element != null) {
            result = element.getNodeValue();
        }
        return result;
    }

    /**
     * Returns the first matching descendant at any depth, in document order. Returns null when
     * nothing matches or an argument is null.
     */
    public static Element getChildElement(Element element, String elementName) {
        Element result = null;
        if (element != null && elementName != null) {
            NodeList nodeList = element.getElementsByTagName(elementName);
            if (nodeList != null && nodeList.getLength() > 0) {
                result = (Element) nodeList.item(0);
            }
        }
        return result;
    }

    /**
     * Returns a live list of all matching descendants. It is null only for null arguments; an
     * element with no match gives an empty list.
     */
    public static NodeList getChildNodes(Element element, String elementName) {
        NodeList nodeList = null;
        if (element != null && elementName != null) {
            nodeList = element.getElementsByTagName(elementName);
        }
        return nodeList;
    }

}
