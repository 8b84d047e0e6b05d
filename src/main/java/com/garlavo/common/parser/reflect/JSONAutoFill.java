/*
 * Fills an object's fields, inherited ones included, from a JSONObject by reflection, recursing
 * into nested objects, arrays and ArrayList fields. For each field, fill picks the key and the
 * JSON object to read from, using the AutoFill annotation's key and path when present. It then
 * branches on the field's type: arrays and ArrayLists are built element by element, simple types
 * go through the private fill overload and setValue, and any other type is instantiated and filled
 * recursively. Exceptions for a field are swallowed, so a missing, mistyped or unconvertible value
 * leaves that field as it was and the loop moves on.
 */
package com.garlavo.common.parser.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONAutoFill {
    public static void fill(Object obj, JSONObject jSONObject) {
        for (Field field : AutoFillHelper.getAllFields(obj.getClass())) {
            String name = field.getName();
            JSONObject jSONObject2 = jSONObject;
            try {
                AutoFill autoFill = field.getAnnotation(AutoFill.class);
                if (autoFill != null) {
                    name = autoFill.key();
                    String[] path = autoFill.path();
                    // An empty key means the field's own name is looked up under the annotated
                    // path.
                    if (name == null || name.length() <= 0) {
                        name = field.getName();
                    }
                    JSONObject jSONObject3 = jSONObject;
                    // Follow the path; fall back to the root object if a step is missing
                    for (String pathKey : path) {
                        if (!jSONObject3.has(pathKey)) {
                            jSONObject3 = jSONObject;
                            break;
                        }
                        jSONObject3 = jSONObject3.getJSONObject(pathKey);
                    }
                    jSONObject2 = jSONObject3;
                }
                // The key is checked only in the chosen object; when it is absent the field is
                // left untouched.
                if (jSONObject2.has(name)) {
                    Class type = field.getType();
                    Object obj3;
                    if (type.isArray()) {
                        Class componentType = type.getComponentType();
                        JSONArray jSONArray = jSONObject2.getJSONArray(name);
                        int length = jSONArray.length();
                        Object newInstance = Array.newInstance(componentType, length);
                        for (int i = 0; i < length; i++) {
                            // Simple elements are read with getString and parsed by getValue.
                            // Other elements must be JSON objects, each filled recursively into a
                            // new instance of the component type.
                            if (AutoFillHelper.isPrimitiveType(componentType)) {
                                Array.set(newInstance, i, AutoFillHelper.getValue(componentType, jSONArray.getString(i)));
                            } else {
                                obj3 = componentType.newInstance();
                                fill(obj3, jSONArray.getJSONObject(i));
                                Array.set(newInstance, i, obj3);
                            }
                        }
                        field.setAccessible(true);
                        field.set(obj, newInstance);
                    } else if (ArrayList.class == type) {
                        Class listComponentType = AutoFillHelper.getListComponentType(field);
                        JSONArray jSONArray = jSONObject2.getJSONArray(name);
                        int length = jSONArray.length();
                        ArrayList arrayList = new ArrayList(length);
                        for (int i2 = 0; i2 < length; i2++) {
                            if (AutoFillHelper.isPrimitiveType(listComponentType)) {
                                arrayList.add(AutoFillHelper.getValue(listComponentType, jSONArray.getString(i2)));
                            } else {
                                obj3 = listComponentType.newInstance();
                                fill(obj3, jSONArray.getJSONObject(i2));
                                arrayList.add(obj3);
                            }
                        }
                        field.setAccessible(true);
                        field.set(obj, arrayList);
                    } else if (AutoFillHelper.isPrimitiveType(type)) {
                        // Simple types are read through the typed JSONObject getters rather than
                        // parsed from text.
                        fill(jSONObject2, field, name, obj);
                    } else {
                        // Class.newInstance is used, so the field's type needs an accessible
                        // no-argument constructor or the field is skipped.
                        obj3 = type.newInstance();
                        fill(obj3, jSONObject2.getJSONObject(name));
                        field.setAccessible(true);
                        field.set(obj, obj3);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the key with the JSONObject getter that matches the field's type and stores the
     * result. The getter throws JSONException when the value cannot be converted, and the caller's
     * catch absorbs it.
     */
    private static void fill(JSONObject jSONObject, Field field, String str, Object obj) throws JSONException {
        Class type = field.getType();
        if (type == Boolean.TYPE || type == Boolean.class) {
            setValue(obj, field, jSONObject.getBoolean(str));
        } else if (type == String.class) {
            setValue(obj, field, jSONObject.getString(str));
        } else if (type == Long.class || type == Long.TYPE) {
            setValue(obj, field, jSONObject.getLong(str));
        } else if (type == Integer.class || type == Integer.TYPE) {
            setValue(obj, field, jSONObject.getInt(str));
        } else if (type == Double.class || type == Double.TYPE) {
            setValue(obj, field, jSONObject.getDouble(str));
        }
    }

    private static void setValue(Object obj, Field field, Object obj2) {
        try {
            field.setAccessible(true);
            field.set(obj, obj2);
        } catch (IllegalAccessException e) {
        }
    }
}
