/*
 * Trims text to its XML declaration, parses it through PListData into an a_2 and searches that a_2
 * depth first; parse never returns null, so its result can go straight into findPlist.
 */
package com.garlavo.media.core;

import com.longevitysoft.android.b.a.a.a_2;
import com.longevitysoft.android.b.a.a.d;
import com.longevitysoft.android.b.a.a.g;
import com.longevitysoft.android.b.a.a.h;
import com.longevitysoft.android.b.a.a.k;

/**
 * Reads the plist cue lists carried in the stream's ID3 data.
 */
public class PListUtil {

    /**
     * Cuts off anything before the XML declaration; text without one is returned unchanged.
     */
    public static String filterPListData(String data) {
        // indexOf gives -1 for null data and for text without a declaration; "ID3<?xml ..." gives
        // 3, cutting the first three characters.
        final int start = data != null ? data.indexOf("<?xml") : -1;
        // A start of 0 already begins at the declaration, so only a positive start needs
        // substring.
        return start > 0 ? data.substring(start) : data;
    }

    /**
     * Parses the plist and returns its root as an array. A root that is not an array becomes the
     * only entry of one; nothing parsed gives an empty array.
     */
    public static a_2 parse(String data) {
        final PListData plistData = new PListData();
        plistData.parse(data);
        final g plist = plistData.getpList();
        // plist.a() is read only when getpList gave something; otherwise the root counts as
        // absent.
        final h root = plist != null ? plist.a() : null;
        if (root instanceof a_2)
            return (a_2) root;
        final a_2 array = new a_2();
        if (root != null)
            array.a(root);
        return array;
    }

    /**
     * Finds the first array, depth first, whose entries are dicts with a string "cueType"; null
     * when there is none.
     */
    public static a_2 findPlist(a_2 plist) {
        if (plist == null)
            return null;
        for (int i = 0; i < plist.size(); i++) {
            final h item = plist.b(i);
            if (item instanceof d) {
                // One such entry is enough, but earlier entries' nested arrays are searched first,
                // so a deeper match before it wins.
                if (((d) item).a().get("cueType") instanceof k)
                    return plist;
                for (h value : ((d) item).a().values()) {
                    final a_2 found = value instanceof a_2 ? findPlist((a_2) value) : null;
                    if (found != null)
                        return found;
                }
            } else if (item instanceof a_2) {
                final a_2 found = findPlist((a_2) item);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
