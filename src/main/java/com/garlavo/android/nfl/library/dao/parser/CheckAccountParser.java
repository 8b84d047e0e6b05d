/*
 * Fetches an account-check XML response over the network, bypassing the cache, and turns it into
 * an integer status. A noAccess element anywhere in the document takes priority. Otherwise, the
 * text of the first code element selects blocked or no product access, compared without regard to
 * case. Any other response, including a missing or empty code, keeps the status at 0.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.parser.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CheckAccountParser {

    // returns 0 = ok, 1 = no access, 2 = blocked, 3 = no product access
    public static int parse(String url) {
        // Starting at the ok value means every unmatched response falls through to it.
        int status = 0;

        HttpDataTask dataTask = HttpDataTask.obtain(url);
        dataTask.cacheMode = HttpDataTask.CacheMode.READ_NETWORK_ONLY;

        String response = HttpDataService.getRemoteData(dataTask);

        Document document = DOMParser.parseFromXml(response);
        Element element = document.getDocumentElement();

        NodeList nodeList = element.getElementsByTagName("noAccess");
        if (nodeList != null && nodeList.getLength() > 0) {
            status = 1;
        } else {
            nodeList = element.getElementsByTagName("code");
            if (nodeList != null && nodeList.getLength() > 0) {
                Node node = nodeList.item(0);
                if (node instanceof Element) {
                    Node value = ((Element) node).getFirstChild();
                    if (value != null) {
                        String code = value.getNodeValue();
                        if ("blocked".equalsIgnoreCase(code)) {
                            status = 2;
                        } else if ("noproductaccess".equalsIgnoreCase(code)) {
                            status = 3;
                        }
                    }
                }
            }
        }

        return status;
    }

}
