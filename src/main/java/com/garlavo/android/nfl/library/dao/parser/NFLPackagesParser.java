/*
 * Downloads an XML package catalog and turns it into an NFLPackages bean. The first result element
 * supplies the code and country code from its children of those names. Every other child element
 * is searched for product descendants, and each product passes through filter patterns built from
 * a comma-separated wildcard rule string. Kept products get their first price attached. The
 * package list stays null when no product passes.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.android.nfl.library.account.NFLPackages;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NFLPackagesParser {
    /**
     * The patterns are compiled before the download, so a bad rule fails with ParserException
     * without any network call.
     */
    public static NFLPackages parse(String url, String filterRuleString) throws ParserException {
        NFLPackages out = new NFLPackages();

        ArrayList<NFLPackages.NFLPackage> packages = null;
        ArrayList<Pattern> patterns = createPatterns(filterRuleString);

        Document doc = createDocument(url);
        // Only the first result element is read, and the document must contain one.
        Element root_e = (Element) doc.getElementsByTagName("result").item(0);
        NodeList cells = root_e.getChildNodes();
        int i = 0, cnt = cells != null ? cells.getLength() : 0;
        Node item;
        Element product_e;
        NFLPackages.NFLPackage pack;
        NodeList price_list;
        Element price_e;
        NFLPackages.NFLPackage.Price price;
        NodeList productList;
        int j, cnt2;
        String nn;
        for (; i < cnt; i++) {
            item = cells.item(i);
            // Text and whitespace nodes between elements are skipped.
            if (!(item instanceof Element)) continue;

            product_e = (Element) item;
            nn = product_e.getTagName();
            if (nn.equals("code")) {
                // The value is the text of the element's first child, so an empty code element
                // cannot be read.
                out.setCode(product_e.getFirstChild().getNodeValue());
            } else if (nn.equals("countryCode")) {
                out.setCountryCode(product_e.getFirstChild().getNodeValue());
            } else {
                // Any child element other than code and countryCode is searched for product
                // elements at any depth.
                productList = product_e.getElementsByTagName("product");
                j = 0;
                cnt2 = productList != null ? productList.getLength() : 0;
                for (; j < cnt2; j++) {
                    product_e = (Element) productList.item(j);

                    pack = new NFLPackages.NFLPackage();
                    pack.setId(getValue(product_e, "id"));
                    pack.setProductType(getValue(product_e, "productType"));
                    pack.setSku(getValue(product_e, "sku"));
                    pack.setSupplierCode(getValue(product_e, "supplierCode"));
                    pack.setTeamName(getValue(product_e, "teamName"));
                    pack.setTeamCity(getValue(product_e, "teamCity"));
                    pack.setName(getValue(product_e, "name"));
                    // Only packages accepted by validate against the compiled rules are kept;
                    // patterns is null when the rule string is blank.
                    if (pack.validate(patterns)) {
                        if (packages == null)
                            packages = new ArrayList<NFLPackages.NFLPackage>();
                        // A malformed price is ignored and the package is still added, just
                        // without a price.
                        try {
                            price_list = product_e
                                    .getElementsByTagName("price");
                            if (price_list != null && price_list.getLength() > 0) {
                                price_e = (Element) price_list.item(0);
                                price = new NFLPackages.NFLPackage.Price();
                                price.setCurrency(getValue(price_e, "currency"));
                                price.setCurrencySymbol(getValue(price_e, "currencySymbol"));
                                price.setAmount(getValue(price_e, "amount"));
                                pack.setPrice(price);
                            }
                        } catch (Exception ex) {
                        }
                        packages.add(pack);
                    }
                }
            }
        }


        out.setPackages(packages);
        return out;
    }

    /**
     * Splits the rules on commas, skips blank ones, trims each and turns every * into .*, so
     * "nfl*" becomes the regex "nfl.*". Other regex characters keep their meaning, and an invalid
     * pattern becomes a ParserException. Returns null for a blank rule string.
     */
    private static ArrayList<Pattern> createPatterns(String ruleString) throws ParserException {
        ArrayList<Pattern> ret = null;

        if (!StringUtil.isAllBlankSpace(ruleString)) {
            ret = new ArrayList<Pattern>();
            String[] rules = ruleString.split(",");
            for (String r : rules) {
                if (!StringUtil.isAllBlankSpace(r)) {
                    try {
                        Pattern p = Pattern.compile(r.trim().replace("*", ".*"));
                        if (p != null)
                            ret.add(p);
                    } catch (Exception ex) {
                        throw new ParserException(ex);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns the text of the first descendant with this tag, or null when the tag is missing or
     * empty, since any exception is swallowed.
     */
    private static String getValue(Element e, String tagname) {
        String ret = null;
        try {
            ret = e.getElementsByTagName(tagname).item(0).getFirstChild()
                    .getNodeValue();
        } catch (Exception ex) {
        }
        return ret;
    }

    private static Document createDocument(String url) throws ParserException {
        Document ret = null;
        StringReader sr = null;
        // download failures are passed on unwrapped
        String responseXml = HttpDataService.getRemoteData(url);
        // Download errors thrown here are not wrapped, unlike the parse errors below.
        sr = new StringReader(responseXml);
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            docBuilderFactory.setIgnoringComments(true);
            docBuilderFactory.setIgnoringElementContentWhitespace(true);
            // Coalescing merges CDATA into the surrounding text, so getFirstChild in getValue
            // returns the whole value rather than one fragment.
            docBuilderFactory.setCoalescing(true);
            // keep external entities out where the parser supports it
            try {
                // Parser implementations that reject these features throw; such errors are ignored
                // and parsing goes on with the defaults.
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }

            DocumentBuilder documentBuilder = docBuilderFactory
                    .newDocumentBuilder();
            ret = documentBuilder.parse(new InputSource(sr));

        } catch (Exception e) {
            // Factory setup and parse errors reach the caller as ParserException.
            throw new ParserException(e);
        } finally {
            if (sr != null) {
                try {
                    sr.close();
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }
}
