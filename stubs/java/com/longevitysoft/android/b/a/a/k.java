/*
 * Stand-in for the android XML plist parser that the code calls under these shortened names
 * (not served by Maven Central). A small working replacement: it parses plist XML with SAX.
 */
package com.longevitysoft.android.b.a.a;

/**
 * A plist string; other scalar elements (real, date, data, true, false) are kept as their text too.
 */
public class k extends h {
    private static final long serialVersionUID = 1L;
    private final String mValue;

    public k(String value) {
        mValue = value;
    }

    public String a() {
        return mValue;
    }
}
