/*
 * Parses XML configuration, from a URL or a string, into a caller-supplied AdvanceConfig subclass
 * and returns it. An olist block in the root can redirect a matching did to another URL, whose
 * document is parsed in place of this one. Without a redirect, reflection fills the annotated
 * fields. Then each plain-text child of the root goes into params, and children named by
 * getSpecialElements are gathered into separate maps. Finally the subclass's merge hook combines
 * params with those maps.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.parser.reflect.XMLAutoFill;
import com.garlavo.common.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdvanceConfigParser {

    /**
     * Subclasses change parsing by overriding getSpecialElements and merge. The base versions of
     * these two methods add nothing.
     */
    public static class AdvanceConfig implements CommonParser.IXMLObject {

        /**
         * Skipped by reflective filling and filled by parseParams instead. It maps each text-only
         * root child's tag to its text, or to null when the text is empty or only whitespace.
         */
        @AutoFill(ignore = true)
        HashMap<String, String> params = new HashMap<String, String>();

        public final HashMap<String, String> getParams() {
            return params;
        }

        // for parser override
        protected void merge(HashMap<String, String> params, HashMap<String, HashMap<String, String>> specialParams) {
        }

        /**
         * Returning null means no child is special, so every plain-text child goes into params.
         */
        protected String[] getSpecialElements() {
            return null;
        }

        /**
         * Copies all special maps into parmas in HashMap iteration order, which is unspecified, so
         * a key shared by two special elements has no fixed winner. Null maps are skipped.
         */
        protected static final void mergeSpecial(HashMap<String, String> parmas, HashMap<String, HashMap<String, String>> specialParams) {
            if (specialParams != null) {
                Collection<HashMap<String, String>> c = specialParams.values();
                HashMap<String, String> src = null;
                for (Iterator<HashMap<String, String>> it = c.iterator(); it.hasNext(); ) {
                    src = it.next();
                    if (src == null) {
                        continue;
                    }
                    parmas.putAll(src);
                }
            }
        }

        /**
         * Copies the named maps in array order, so on a shared key the later name wins. For
         * example, with {"a","b"} both defining x, x ends with b's value.
         */
        protected static final void mergeSpecial(HashMap<String, String> parmas, HashMap<String, HashMap<String, String>> specialParams, String[] specialElements) {
            if (specialParams != null && specialElements != null && specialElements.length != 0) {
                HashMap<String, String> src = null;
                for (String se : specialElements) {
                    src = specialParams.get(se);
                    if (src == null) {
                        continue;
                    }
                    parmas.putAll(src);
                }
            }
        }

    }

    private AdvanceConfigParser() {

    }

    /**
     * Fills result in place. On a redirect, the recursive call fills the same instance from the
     * other URL, and values in this document are not used.
     */
    public static <T extends AdvanceConfig> T parse(String url, String did, T result) throws ParserException {
        Document document = DOMParser.parseFromUrl(url);
        Element element = document.getDocumentElement();
        String _url = parseOlistUrl(element, did);
        if (_url != null) {
            result = parse(_url, null, result);
        } else {
            XMLAutoFill.fill(result, element);
            HashMap<String, HashMap<String, String>> specialParams = null;
            specialParams = parseParams(element, result.params, getSpecialElements(result));
            // The base merge does nothing, so special maps are dropped unless a subclass copies
            // them, for example with mergeSpecial.
            result.merge(result.params, specialParams);
        }
        return result;
    }

    public static <T extends AdvanceConfig> T parseXml(String xml, String did, T result) throws ParserException {
        Document document = DOMParser.parseFromXml(xml);
        Element element = document.getDocumentElement();
        String _url = parseOlistUrl(element, did);
        if (_url != null) {
            result = parse(_url, null, result);
        } else {
            XMLAutoFill.fill(result, element);
            HashMap<String, HashMap<String, String>> specialParams = null;
            specialParams = parseParams(element, result.params, getSpecialElements(result));
            result.merge(result.params, specialParams);
        }
        return result;
    }

    /**
     * Returns null for a null or empty array, which parseParams treats as having no special
     * elements.
     */
    private static HashSet<String> getSpecialElements(AdvanceConfig result) {
        String[] specialElements = result.getSpecialElements();
        HashSet<String> specialElementSet = null;
        if (specialElements != null && specialElements.length != 0) {
            specialElementSet = new HashSet<String>(specialElements.length);
            for (String specials : specialElements) {
                specialElementSet.add(specials);
            }
        }
        return specialElementSet;
    }

    /**
     * Looks only at direct child elements. A special child recurses with no special set, so its
     * text-only children fill a per-tag map. Returns those maps, or null if no special child was
     * seen.
     */
    private static HashMap<String, HashMap<String, String>> parseParams(Element element, HashMap<String, String> params, HashSet<String> specialElements) {
        HashMap<String, HashMap<String, String>> specialParams = null;
        // Recursive calls always pass a non-null map, so this guard only skips top-level calls
        // that have nothing to fill.
        if ((params != null) || (specialElements != null && !specialElements.isEmpty())) {
            NodeList ndlist = null;
            Node node = null;
            Element _element = null;
            ndlist = element.getChildNodes();
            int length = ndlist.getLength();
            if (length != 0) {
                String key = null;
                for (int i = 0; i < length; i++) {
                    node = ndlist.item(i);
                    if (!(node instanceof Element)) {
                        continue;
                    }
                    _element = (Element) node;
                    key = node.getNodeName();
                    if ((specialElements != null) && specialElements.contains(key)) {
                        // process special element
                        HashMap<String, String> _params = null;
                        // The first special element creates the outer map. A repeated special tag
                        // reuses its stored map, so its entries merge into it.
                        if (specialParams == null) {
                            specialParams = new HashMap<String, HashMap<String, String>>();
                        } else {
                            _params = specialParams.get(key);
                        }
                        if (_params == null) {
                            _params = new HashMap<String, String>();
                            specialParams.put(key, _params);
                        }
                        parseParams(_element, _params, null);
                    } else if (params != null) {
                        NodeList nodeList = _element.getChildNodes();
                        int _length = nodeList.getLength();
                        String value = null;
                        // An element with no child nodes is still stored, with a null value; for
                        // example, <flag/> gives flag -> null.
                        if (_length > 0) {
                            // Any element child marks a nested structure rather than a value, so
                            // the element is skipped and no key is added.
                            boolean allTextNode = true;
                            for (int n = 0; n < _length; n++) {
                                if (nodeList.item(n) instanceof Element) {
                                    allTextNode = false;
                                    break;
                                }
                            }
                            if (allTextNode) {
                                // Only the first child node's value is taken, so text split across
                                // several nodes keeps just its first piece.
                                value = nodeList.item(0).getNodeValue();
                                if ((value != null) && (value.trim().length() == 0)) {
                                    // a value of only white space is treated as no value
                                    value = null;
                                }
                            } else {
                                continue;
                            }
                        }
                        // A repeated tag overwrites the earlier entry, so the last occurrence
                        // wins.
                        params.put(key, value);
                    }
                }
            }
        }
        return specialParams;
    }

    /**
     * Searches the first olist found at any depth. For example, did "d1" with <did url="">d1</did>
     * inside <olist url="u"> returns "u".
     */
    public static String parseOlistUrl(Element element, String did) {
        String result = null;
        if (StringUtil.isAllBlankSpace(did)) {
            // without a did there is no olist url to look up
        } else {
            NodeList olists = element.getElementsByTagName("olist");
            if (olists != null && olists.getLength() != 0) {
                Node olist = olists.item(0);
                if (olist instanceof Element) {
                    Element e_olist = (Element) olist;
                    NodeList ndlist = e_olist.getElementsByTagName("did");
                    if (ndlist != null) {
                        Node item = null;
                        // Stops at the first match in document order, so a * entry placed before
                        // the specific did wins over it.
                        for (int i = 0, count = ndlist.getLength(); i < count; i++) {
                            item = ndlist.item(i);
                            if (item instanceof Element) {
                                Node item_text = item.getFirstChild();
                                if (item_text == null) {
                                    continue;
                                }
                                String _did = item_text.getNodeValue();
                                // The text is compared exactly, without trimming, so surrounding
                                // whitespace prevents a match.
                                if ("*".equals(_did) || did.equals(_did)) {
                                    result = ((Element) item).getAttribute("url");

                                    // the url located in did node is primary
                                    // url,
                                    // if this url is null,use the url in olist
                                    // node
                                    if (StringUtil.isAllBlankSpace(result)) {
                                        result = e_olist.getAttribute("url");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns both no match and a blank or absent url attribute into null, which callers use to
        // decide between redirecting and filling.
        if (StringUtil.isAllBlankSpace(result)) {
            result = null;
        }
        return result;
    }

}
