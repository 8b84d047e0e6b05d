/*
 * Loads account configuration XML from a URL and fills a new AccountConfig from its root element
 * by reflection. If the root names another URL for the given did, that document is loaded instead,
 * with a null did, and its result is returned.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.android.nfl.library.account.AccountConfig;
import com.garlavo.common.parser.CommonConfigParser;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.parser.reflect.XMLAutoFill;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AccountConfigParser {

    public static AccountConfig parse(String url, String did) throws ParserException {
        AccountConfig result = null;

        Document document = DOMParser.parseFromUrl(url);
        Element rootElement = document.getDocumentElement();
        String _url = CommonConfigParser.parseOlistUrl(rootElement, did);
        if (_url != null) {
            result = parse(_url, null);
        } else {
            result = new AccountConfig();
            XMLAutoFill.fill(result, rootElement);
        }
        return result;
    }

}
