/*
 * Stand-in for the android XML plist parser that the code calls under these shortened names
 * (not served by Maven Central). A small working replacement: it parses plist XML with SAX.
 */
package com.longevitysoft.android.b.a.a;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A plist dict, keys in document order.
 */
public class d extends h {
    private static final long serialVersionUID = 1L;
    private final Map<String, h> mMap = new LinkedHashMap<String, h>();

    public Map<String, h> a() {
        return mMap;
    }
}
