/*
 * Stand-in for the android XML plist parser that the code calls under these shortened names
 * (not served by Maven Central). A small working replacement: it parses plist XML with SAX.
 */
package com.longevitysoft.android.b.a.a;

import java.util.ArrayList;
import java.util.List;

/**
 * A plist array.
 */
public class a_2 extends h {
    private static final long serialVersionUID = 1L;
    private final List<h> mItems = new ArrayList<h>();

    public int size() {
        return mItems.size();
    }

    public h b(int index) {
        return mItems.get(index);
    }

    public void a(h item) {
        mItems.add(item);
    }
}
