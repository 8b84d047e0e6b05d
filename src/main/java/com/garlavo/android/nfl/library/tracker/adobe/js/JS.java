/*
 * Shared base for the Rhino bridge classes. It supplies Android logging helpers gated by the DEBUG
 * constant, and a converter that turns values returned by Rhino into plain Java values or
 * wrappers. It also frames script text with start and end markers for logging.
 */
package com.garlavo.android.nfl.library.tracker.adobe.js;

import android.util.Log;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Undefined;

@SuppressWarnings("unused")
public class JS {

    public static final String TAG = "JS";

    /**
     * Being a compile-time true constant, every DEBUG, INFO and ERROR call made by subclasses
     * reaches the log.
     */
    public static final boolean DEBUG = true;

    protected static final void DEBUG(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    protected static final void INFO(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    protected static final void ERROR(String msg) {
        if (DEBUG) {
            Log.e(TAG, msg);
        }
    }

    JS() {
        // do nothing!
    }

    /**
     * Null and Undefined become null, character sequences become String, script objects and arrays
     * are wrapped, and whole-number doubles are narrowed; every other value is returned unchanged.
     */
    public static Object convert(Object o) {
        if (o == null || o instanceof Undefined) {
            return null;
        }
        if (o instanceof CharSequence) {
            return o.toString();
        }
        if (o instanceof Boolean) {
            return o;
        }
        if (o instanceof Double) {
            Double d = (Double) o;
            // Whole-number doubles become Integer within the short range and Long otherwise: 42.0
            // gives Integer 42, 100000.0 gives Long 100000, and 1.5 stays a Double.
            long l = d.longValue();
            if (l == d.doubleValue()) {
                if (l <= Short.MAX_VALUE && l >= Short.MIN_VALUE) {
                    return (int) l;
                }
                return l;
            }
            return o;
        }
        if (o instanceof NativeObject) {
            return new JSObject((NativeObject) o);
        }
        if (o instanceof NativeArray) {
            return new JSArray((NativeArray) o);
        }
        if (o instanceof JSWrapper) {
            return o;
        }
        if (o instanceof Byte) {
            return o;
        }
        if (o instanceof Character) {
            return o;
        }
        if (o instanceof Short) {
            return o;
        }
        if (o instanceof Integer) {
            return o;
        }
        if (o instanceof Float) {
            return o;
        }
        if (o instanceof Long) {
            return o;
        }
        return o;
    }

    protected static final StringBuilder wrapScript(StringBuilder builder) {
        builder.insert(0, "---------- SCRIPT START ----------\n");
        builder.append("\n---------- SCRIPT END   ----------\n");
        return builder;
    }

}
