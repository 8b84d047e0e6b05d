/*
 * Fills an object's fields, inherited ones included, from a DOM element, recursing into nested
 * elements for object, array and ArrayList fields. For each field, fill resolves the element to
 * read from using the AutoFill annotation's ignore flag, key and path. It then prefers an
 * attribute with the key's name, parsed by AutoFillHelper.setValue, and otherwise uses a child
 * node found with DOMUtil.getChildNode. Any exception for a field is swallowed, so that field
 * keeps its prior value and the next field is processed.
 */
package com.garlavo.common.parser.reflect;

import com.garlavo.common.util.DOMUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLAutoFill {
    public static void fill(Object obj, Element element) {
        for (Field field : AutoFillHelper.getAllFields(obj.getClass())) {
            String name = field.getName();
            Element element2 = element;
            try {
                AutoFill autoFill = field.getAnnotation(AutoFill.class);
                if (autoFill != null) {
                    // Fields marked ignore are never filled, not even from attributes.
                    if (autoFill.ignore()) {
                        continue;
                    }
                    name = autoFill.key();
                    String[] path = autoFill.path();
                    if (name == null || name.length() <= 0) {
                        name = field.getName();
                    }
                    Element element3 = element;
                    // Follow the path; fall back to the root element if a step is missing
                    for (String pathKey : path) {
                        Node childNode = DOMUtil.getChildNode(element3, "", pathKey);
                        if (childNode == null) {
                            element3 = element;
                            break;
                        }
                        element3 = (Element) childNode;
                    }
                    element2 = element3;
                }
                Node childNode2 = DOMUtil.getChildNode(element2, name);
                // An attribute wins over a child element of the same name; the child node is used
                // only when no such attribute exists.
                if (element2.hasAttribute(name)) {
                    AutoFillHelper.setValue(obj, field, element2.getAttribute(name));
                } else if (childNode2 != null) {
                    Class type = field.getType();
                    Object obj3;
                    int i;
                    if (type.isArray()) {
                        Class componentType = type.getComponentType();
                        // getElementsByTagName matches descendants at any depth in document order,
                        // not only direct children, so same-named elements nested deeper are also
                        // gathered into the array.
                        NodeList elementsByTagName = element2.getElementsByTagName(name);
                        int length = elementsByTagName.getLength();
                        Object newInstance = Array.newInstance(componentType, length);
                        for (int i2 = 0; i2 < length; i2++) {
                            if (AutoFillHelper.isPrimitiveType(componentType)) {
                                Array.set(newInstance, i2, AutoFillHelper.getValue(componentType, DOMUtil.getTextValue((Element) elementsByTagName.item(i2))));
                            } else {
                                obj3 = componentType.newInstance();
                                fill(obj3, (Element) elementsByTagName.item(i2));
                                Array.set(newInstance, i2, obj3);
                            }
                        }
                        field.setAccessible(true);
                        field.set(obj, newInstance);
                    } else if (ArrayList.class == type) {
                        Class listComponentType = AutoFillHelper.getListComponentType(field);
                        NodeList elementsByTagName2 = element2.getElementsByTagName(name);
                        i = elementsByTagName2.getLength();
                        ArrayList arrayList = new ArrayList(i);
                        for (int i3 = 0; i3 < i; i3++) {
                            if (AutoFillHelper.isPrimitiveType(listComponentType)) {
                                arrayList.add(AutoFillHelper.getValue(listComponentType, DOMUtil.getTextValue((Element) elementsByTagName2.item(i3))));
                            } else {
                                obj3 = listComponentType.newInstance();
                                fill(obj3, (Element) elementsByTagName2.item(i3));
                                arrayList.add(obj3);
                            }
                        }
                        field.setAccessible(true);
                        field.set(obj, arrayList);
                    } else if (AutoFillHelper.isPrimitiveType(type)) {
                        // The child's text is parsed by AutoFillHelper.setValue, so a child
                        // holding "8080" fills an int field with 8080.
                        AutoFillHelper.setValue(obj, field, DOMUtil.getTextValue(childNode2));
                    } else {
                        // The nested type needs an accessible no-argument constructor, and the
                        // child node must be an Element; otherwise the cast or instantiation
                        // throws and the field is skipped.
                        obj3 = type.newInstance();
                        fill(obj3, (Element) childNode2);
                        field.setAccessible(true);
                        field.set(obj, obj3);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
