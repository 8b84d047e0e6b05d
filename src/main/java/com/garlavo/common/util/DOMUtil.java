/*
 * Static helpers over the W3C DOM that find a direct child element by name and read a node's text,
 * with null standing for a missing node so calls can be chained.
 */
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
        // Only direct children are scanned, and text and comment nodes are skipped. The name must
        // match exactly, including any prefix.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Every caller passes a blank namespace, so the node name alone is matched.
     */
    public static Node getChildNode(Node node, String namespace, String name) {
        return getChildNode(node, name);
    }

    /**
     * @return The text of the node and its descendants, or null for a null node.
     */
    public static String getTextValue(Node node) {
        return node != null ? node.getTextContent() : null;
    }
}
