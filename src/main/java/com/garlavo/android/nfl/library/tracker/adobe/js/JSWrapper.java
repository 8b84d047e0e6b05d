/*
 * Base for wrappers around raw script values, plus static helpers that follow the Map.Entry
 * equality and hash rules and the AbstractMap string format.
 */
package com.garlavo.android.nfl.library.tracker.adobe.js;

import java.util.Iterator;
import java.util.Map;

public abstract class JSWrapper {

    public abstract Object raw();

    /**
     * Despite the parameter names, both arguments are treated as entries: the same reference is
     * equal, two entries match when keys and values are null-safely equal, anything else is
     * unequal.
     */
    public static boolean entryEquals(Object key, Object value) {
        if (key == value) {
            return true;
        }

        if (key instanceof Map.Entry && value instanceof Map.Entry) {
            final Map.Entry<?, ?> entry1 = (Map.Entry<?, ?>) key;
            final Map.Entry<?, ?> entry2 = (Map.Entry<?, ?>) value;

            final Object key1 = entry1.getKey(), key2 = entry2.getKey();
            if (key1 == null ? key2 != null : !key1.equals(key2)) {
                return false;
            }

            final Object value1 = entry1.getValue(), value2 = entry2.getValue();
            return value1 == null ? value2 == null : value1.equals(value2);
        }

        return false;
    }

    public static int entryHashCode(Object key, Object value) {
        // XOR of the two hashes with null counted as 0, e.g. hashes 5 and 3 give 6.
        return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
    }

    public static String toString(Map<?, ?> map) {
        Iterator<? extends Map.Entry<?, ?>> i = map.entrySet().iterator();
        if (! i.hasNext())
            return "{}";

        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (;;) {
            Map.Entry<?, ?> e = i.next();
            Object key = e.getKey();
            Object value = e.getValue();
            // A map that contains itself prints (this Map) instead of recursing endlessly.
            sb.append(key == map ? "(this Map)" : key);
            sb.append('=');
            sb.append(value == map ? "(this Map)" : value);
            if (! i.hasNext())
                return sb.append('}').toString();
            sb.append(',').append(' ');
        }
    }

}
