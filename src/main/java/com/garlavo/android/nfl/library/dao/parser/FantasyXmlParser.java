/*
 * Gets XML by URL or HTTP task, or takes it as a string, and fills a caller-supplied object from
 * it by reflection. fill goes through every field that AutoFillHelper reports and finds an
 * attribute or child element by the field's name or its AutoFill key and path. It recurses for
 * arrays, ArrayLists and nested bean types. Blank input raises NotFoundException. Errors on a
 * single field are caught, so a field that cannot be set keeps its previous value.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.HttpDataTask;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.DOMParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.parser.reflect.AutoFillHelper;
import com.garlavo.common.util.DOMUtil;
import com.garlavo.common.util.StringUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FantasyXmlParser {

    public static <T extends CommonParser.IXMLObject> T parse(String sUrl, boolean cache, T result) throws NotFoundException {
        String remoteData = HttpDataService.getRemoteData(sUrl, cache);
        T t = parseFromString(remoteData, result);
        return t;
    }

    public static <T extends CommonParser.IXMLObject> T parse(HttpDataTask httpDataTask, T result) throws NotFoundException {
        String remoteData = HttpDataService.getRemoteData(httpDataTask);
        T t = parseFromString(remoteData, result);
        return t;
    }

    public static <T extends CommonParser.IXMLObject> T parseFromString(String remoteData, T result) throws NotFoundException {
        // Blank or missing data becomes a NotFoundException instead of being parsed.
        if (!StringUtil.isAllBlankSpace(remoteData) && (result = innerParseFromString(remoteData, result)) != null) {
            return result;
        }
        throw new NotFoundException("There are no data available.");
    }

    private static <T extends CommonParser.IXMLObject> T innerParseFromString(String remoteData, T result) {
        Document document = DOMParser.parseFromXml(remoteData);
        Element rootElement = document.getDocumentElement();
        // Fills result in place and returns the same instance.
        fill(result, rootElement);
        return result;
    }

    /**
     * object must be non-null, because its fields are taken from its runtime class outside the
     * per-field try.
     */
    public static void fill(Object object, Element rootElement) {
        for (Field field : AutoFillHelper.getAllFields(object.getClass())) {
            try {
                String key = field.getName();
                // Each field starts its lookup at the root, so a path followed for one field does
                // not carry over to the next.
                Element element = rootElement;
                Node node1;
                AutoFill annotation = field.getAnnotation(AutoFill.class);
                if (annotation != null) {
                    if (annotation.ignore()) {
                        continue;
                    } else if ("value".equals(annotation.key())) {
                        // Special Key Identifier for the element content text
                        // value
                        AutoFillHelper.setValue(object, field, element.getTextContent());
                        continue;
                    } else {
                        key = annotation.key();
                        String[] path = annotation.path();
                        // An empty key falls back to the field name.
                        if (key == null || key.length() <= 0) {
                            key = field.getName();
                        }
                        if (path != null) {
                            // Each path step moves down to a named child. If any step is missing,
                            // the lookup restarts from the root. For example, path {a,b} where a
                            // has no b searches the root for the key.
                            for (int i = 0; i < path.length; i++) {
                                Node childNode = DOMUtil.getChildNode(element, "", path[i]);
                                if (childNode != null) {
                                    element = (Element) childNode;
                                } else {
                                    element = rootElement;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    key = field.getName();
                }
                // node1 is used only when no attribute of that name exists, so an attribute wins
                // over a child element with the same name.
                node1 = DOMUtil.getChildNode(element, key);
                // If is an attribute
                if (element.hasAttribute(key)) {
                    AutoFillHelper.setValue(object, field, element.getAttribute(key));
                }
                // if is a property
                else if (node1 != null) {
                    // if is class type is array
                    Class<?> clazz = field.getType();
                    if (clazz.isArray()) {
                        Class<?> componentType = clazz.getComponentType();
                        NodeList nodeList = null;
                        // getElementsByTagName matches at any depth, so same-named elements inside
                        // nested children are also collected.
                        nodeList = element.getElementsByTagName(key);
                        int length = nodeList.getLength();
                        // The array length equals the match count. Primitive components are
                        // converted from each element's text by AutoFillHelper.getValue.
                        Object newInstance = Array.newInstance(componentType, length);
                        for (int i = 0; i < length; i++) {
                            if (AutoFillHelper.isPrimitiveType(componentType)) {
                                Array.set(newInstance, i,
                                        AutoFillHelper.getValue(componentType, DOMUtil.getTextValue((Element) nodeList.item(i))));
                            } else {
                                // Class.newInstance needs an accessible no-argument constructor.
                                // If it fails, the catch ends this field and the field keeps its
                                // old value.
                                Object newInstance2 = componentType.newInstance();
                                fill(newInstance2, (Element) nodeList.item(i));
                                Array.set(newInstance, i, newInstance2);
                            }
                        }
                        field.setAccessible(true);
                        field.set(object, newInstance);
                    }
                    // if class type is ArrayList
                    else if (ArrayList.class == clazz) {
                        // Get List Type Class
                        Class<?> componentType = AutoFillHelper.getListComponentType(field);
                        // Get All List Element NodeList by element name
                        NodeList nodeList = element.getElementsByTagName(key);
                        int length = nodeList.getLength();
                        // Uses the same collection rule as arrays: every element with the key's
                        // tag, at any depth, in document order.
                        ArrayList<Object> arrayList = new ArrayList<Object>(length);
                        for (int i = 0; i < length; i++) {
                            Object newInstance = null;
                            if (AutoFillHelper.isPrimitiveType(componentType)) {
                                newInstance = AutoFillHelper.getValue(componentType, DOMUtil.getTextValue((Element) nodeList.item(i)));
                            } else {
                                newInstance = componentType.newInstance();
                                fill(newInstance, (Element) nodeList.item(i));
                            }
                            arrayList.add(newInstance);
                        }
                        field.setAccessible(true);
                        field.set(object, arrayList);
                    }
                    // if is primitive type
                    else if (AutoFillHelper.isPrimitiveType(clazz)) {
                        // A primitive-like field takes the text of the first matching child.
                        AutoFillHelper.setValue(object, field, DOMUtil.getTextValue(node1));
                    }
                    // else is complex bean type
                    else {
                        // A new instance is filled recursively from the child element and then
                        // assigned, replacing any existing value.
                        Object newInstance = clazz.newInstance();
                        fill(newInstance, (Element) node1);
                        field.setAccessible(true);
                        field.set(object, newInstance);
                    }
                }
            } catch (Exception e) {
                // Do nothing for Exception
            }
        }
    }
}
