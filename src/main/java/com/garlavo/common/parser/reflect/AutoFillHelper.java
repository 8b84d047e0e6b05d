/*
 * Reflection helpers shared by the JSON and XML fillers: they decide which field types count as
 * simple values, turn text into those values, and find the fields and list element types to fill.
 * isPrimitiveType picks the types that setValue and getValue know how to convert. The fillers call
 * getAllFields to walk a class and its superclasses, and getListComponentType to learn what an
 * ArrayList field holds. They then call setValue to write parsed text straight into a field, or
 * getValue to build a boxed element for an array or list. None of the methods keep state between
 * calls.
 */
package com.garlavo.common.parser.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AutoFillHelper {
    /**
     * True for String and for int, long, byte, short, float, double and boolean in both primitive
     * and wrapper form; char and Character are not in the set, so callers send them down their
     * nested-object branch.
     */
    public static boolean isPrimitiveType(Class<?> type) {
        return type == Integer.class || type == Integer.TYPE || type == Long.class || type == Long.TYPE || type == Byte.class || type == Byte.TYPE || type == Short.class || type == Short.TYPE || type == Float.class || type == Float.TYPE || type == Double.class || type == Double.TYPE || type == Boolean.class || type == Boolean.TYPE || type == String.class;
    }

    /**
     * Parses str according to the field's declared type and stores it, with Field.set unboxing for
     * primitive fields. Numeric parsing throws NumberFormatException on bad or null text, for
     * example "12a" into an int field. Boolean.parseBoolean never throws and yields true only for
     * "true" in any letter case.
     */
    public static void setValue(Object obj, Field field, String str) throws IllegalAccessException {
        Class<?> type = field.getType();
        field.setAccessible(true);
        if (type != Integer.class && type != Integer.TYPE) {
            if (type != Long.class && type != Long.TYPE) {
                if (type != Byte.class && type != Byte.TYPE) {
                    if (type != Short.class && type != Short.TYPE) {
                        if (type != Float.class && type != Float.TYPE) {
                            if (type != Double.class && type != Double.TYPE) {
                                if (type != Boolean.class && type != Boolean.TYPE) {
                                    if (type == String.class) {
                                        field.set(obj, str);
                                        return;
                                    }
                                    // A field type outside the supported set reaches here and
                                    // nothing is written, so the field keeps its current value.
                                    return;
                                }
                                boolean parseBoolean = Boolean.parseBoolean(str);
                                field.set(obj, parseBoolean);
                                return;
                            }
                            double parseDouble = Double.parseDouble(str);
                            field.set(obj, parseDouble);
                            return;
                        }
                        float parseFloat = Float.parseFloat(str);
                        field.set(obj, parseFloat);
                        return;
                    }
                    short parseShort = Short.parseShort(str);
                    field.set(obj, parseShort);
                    return;
                }
                byte parseByte = Byte.parseByte(str);
                field.set(obj, parseByte);
                return;
            }
            long parseLong = Long.parseLong(str);
            field.set(obj, parseLong);
            return;
        }
        int parseInt = Integer.parseInt(str);
        field.set(obj, parseInt);
    }

    /**
     * Uses the same type dispatch as setValue but returns the parsed value boxed instead of
     * writing a field, so array and list builders can store it. For example, (Integer.TYPE, "42")
     * returns an Integer holding 42. A type outside the supported set throws
     * IllegalArgumentException.
     */
    public static Object getValue(Class<?> cls, String str) {
        Object obj = str;
        if (cls != Integer.class && cls != Integer.TYPE) {
            if (cls != Long.class && cls != Long.TYPE) {
                if (cls != Byte.class && cls != Byte.TYPE) {
                    if (cls != Short.class && cls != Short.TYPE) {
                        if (cls != Float.class && cls != Float.TYPE) {
                            if (cls != Double.class && cls != Double.TYPE) {
                                if (cls != Boolean.class && cls != Boolean.TYPE) {
                                    if (cls == String.class) return str;
                                    throw new IllegalArgumentException(cls.getName() + " is not a primitive type.");
                                }
                                boolean parseBoolean = Boolean.parseBoolean(str);
                                return new Boolean(parseBoolean);
                            }
                            double parseDouble = Double.parseDouble(str);
                            return new Double(parseDouble);
                        }
                        float parseFloat = Float.parseFloat(str);
                        return new Float(parseFloat);
                    }
                    short parseShort = Short.parseShort(str);
                    return new Short(parseShort);
                }
                byte parseByte = Byte.parseByte(str);
                return new Byte(parseByte);
            }
            long parseLong = Long.parseLong(str);
            return new Long(parseLong);
        }
        int parseInt = Integer.parseInt(str);
        return new Integer(parseInt);
    }

    /**
     * Returns the first type argument of the field's generic type, so an ArrayList<Item> field
     * yields Item.class. A raw or non-generic field type yields null. A type argument that is not
     * a plain class, such as List<String> in ArrayList<List<String>>, makes the Class cast throw
     * ClassCastException.
     */
    public static Class<?> getListComponentType(Field field) {
        if (field == null) {
            return null;
        }
        Type genericType = field.getGenericType();
        if (genericType == null || !(genericType instanceof ParameterizedType)) {
            return null;
        }
        ParameterizedType parameterizedType = (ParameterizedType) genericType;
        return (parameterizedType.getActualTypeArguments() == null || parameterizedType.getActualTypeArguments().length <= 0) ? null : (Class) parameterizedType.getActualTypeArguments()[0];
    }

    /**
     * Returns declared fields of every visibility, static ones included, with the given class's
     * own fields first and each superclass's fields after them. A null argument or Object.class
     * yields an empty array.
     */
    public static Field[] getAllFields(Class<?> cls) {
        List arrayList = new ArrayList();
        // Collect declared fields up the hierarchy, stopping before Object
        while (cls != null && cls != Object.class) {
            Field[] declaredFields = cls.getDeclaredFields();
            if (declaredFields != null) {
                for (Object add : declaredFields) {
                    arrayList.add(add);
                }
            }
            cls = cls.getSuperclass();
        }
        return (Field[]) arrayList.toArray(new Field[arrayList.size()]);
    }
}
