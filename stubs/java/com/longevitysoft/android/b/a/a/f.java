/*
 * Stand-in for the android XML plist parser that the code calls under these shortened names
 * (not served by Maven Central). A small working replacement: it parses plist XML with SAX.
 */
package com.longevitysoft.android.b.a.a;

/**
 * A plist integer.
 */
public class f extends h {
    private static final long serialVersionUID = 1L;
    private final int mValue;

    public f(int value) {
        mValue = value;
    }

    public int a() {
        return mValue;
    }
}
