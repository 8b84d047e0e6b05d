/*
 * Stand-in for the android XML plist parser that the code calls under these shortened names
 * (not served by Maven Central). A small working replacement: it parses plist XML with SAX.
 */
package com.longevitysoft.android.b.a.a;

import java.io.Serializable;

/**
 * Any value of a plist.
 */
public class h implements Serializable {
    private static final long serialVersionUID = 1L;
}
