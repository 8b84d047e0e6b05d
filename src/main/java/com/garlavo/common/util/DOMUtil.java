package com.garlavo.common.util;

import org.w3c.dom.Node;

/**
 * Small helpers to read DOM nodes.
 */
public class DOMUtil {

    /**
     * @return The first direct child element with the given name, or null.
     */
    public static Node getChildNode(Node node, String name) {
        return getChildNode(node, null, name);
    }

    /**
     * A blank namespace matches the node name; otherwise the namespace URI and the local name
     * must both match.
     */
    public static Node getChildNode(Node node, String namespace, String name) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (namespace == null || namespace.length() == 0) {
                    if (name.equals(child.getNodeName())) {
                        return child;
                    }
                } else if (namespace.equals(child.getNamespaceURI()) && name.equals(child.getLocalName())) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * @return The text of the node and its descendants, or null for a null node.
     */
    public static String getTextValue(Node node) {
        return node != null ? node.getTextContent() : null;
    }
}
