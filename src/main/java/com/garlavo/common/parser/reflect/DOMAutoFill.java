/*
 * Copies an element's attribute values and its children's text into matching fields of an object,
 * always as trimmed strings. Both loops take a node's name and the value of its first child, and
 * turn a name containing '_' or '-' into capitalised words joined together. They then look that
 * name up among the fields declared directly on the object's class, so inherited fields are not
 * reached. Any lookup or assignment failure, such as no matching field or a field that cannot hold
 * a String, is swallowed and that node is skipped.
 */
package com.garlavo.common.parser.reflect;

import java.lang.reflect.Field;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DOMAutoFill {
    public static void fill(Object obj, Element element) {
        Class cls = obj.getClass();
        int i = 0;
        // Attributes are applied first, so a child element that resolves to the same field name
        // overwrites the attribute's value.
        for (i = 0; i < element.getAttributes().getLength(); i++) {
            Node item = element.getAttributes().item(i);
            if (item.getFirstChild() != null) {
                String nodeName = item.getNodeName();
                String value = item.getFirstChild().getNodeValue().trim();
                // Rebuild names containing '_' or '-' into a field name
                if (!(nodeName.indexOf("_") == -1 && nodeName.indexOf("-") == -1)) {
                    String[] split = nodeName.split("_");
                    int length = split.length;
                    nodeName = "";
                    for (int i2 = 0; i2 < length; i2++) {
                        String str = split[i2];
                        if (str.indexOf("-") != -1) {
                            for (String str2 : str.split("-")) {
                                nodeName = nodeName + str2.substring(0, 1).toUpperCase() + str2.substring(1).toLowerCase();
                            }
                        } else {
                            nodeName = nodeName + str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
                        }
                    }
                }
                try {
                    Field declaredField = cls.getDeclaredField(nodeName);
                    declaredField.setAccessible(true);
                    if (declaredField != null) {
                        declaredField.set(obj, value);
                    }
                } catch (Exception e) {
                }
            }
        }
        // A child counts only when its first child carries a node value, such as text. A child
        // whose first child is itself an element has a null value and is skipped, so nested
        // structure is not followed.
        for (i = 0; i < element.getChildNodes().getLength(); i++) {
            Node item2 = element.getChildNodes().item(i);
            if (item2.getFirstChild() != null && item2.getFirstChild().getNodeValue() != null) {
                String nodeName = item2.getNodeName();
                String value = item2.getFirstChild().getNodeValue().trim();
                // Rebuild names containing '_' or '-' into a field name
                if (!(nodeName.indexOf("_") == -1 && nodeName.indexOf("-") == -1)) {
                    String[] split = nodeName.split("_");
                    int length = split.length;
                    nodeName = "";
                    for (int i2 = 0; i2 < length; i2++) {
                        String str = split[i2];
                        if (str.indexOf("-") != -1) {
                            for (String str2 : str.split("-")) {
                                nodeName = nodeName + str2.substring(0, 1).toUpperCase() + str2.substring(1).toLowerCase();
                            }
                        } else {
                            nodeName = nodeName + str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
                        }
                    }
                }
                try {
                    Field declaredField = cls.getDeclaredField(nodeName);
                    declaredField.setAccessible(true);
                    if (declaredField != null) {
                        declaredField.set(obj, value);
                    }
                } catch (Exception e2) {
                }
            }
        }
    }
}
