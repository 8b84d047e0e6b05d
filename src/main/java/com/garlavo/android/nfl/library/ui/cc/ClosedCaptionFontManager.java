/*
 * Lazily created singleton that keeps five platform typefaces in a fixed order, with a
 * name-to-index map built alongside. Callers can read the ordered list (for example to offer a
 * choice), turn a stored name into its position, or resolve a name straight to a Typeface. A name
 * the map does not hold resolves to index -1 and a null typeface.
 */
package com.garlavo.android.nfl.library.ui.cc;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;

public class ClosedCaptionFontManager {

    private static ClosedCaptionFontManager sClosedCaptionFontManager;

    private static final int TYPEFACE_COUNT = 5;
    private final ArrayList<CCFont> mFontList = new ArrayList<CCFont>(TYPEFACE_COUNT);
    private final HashMap<String, Integer> mFontIndexMap = new HashMap<String, Integer>(TYPEFACE_COUNT);


    private ClosedCaptionFontManager() {
        // The index is taken before the add, so it equals the new element's position: DEFAULT is
        // 0, DEFAULT_BOLD 1, SANS_SERIF 2, SERIF 3 and MONOSPACE 4.
        this.mFontIndexMap.put("DEFAULT", this.mFontList.size());
        this.mFontList.add(new CCFont("DEFAULT", Typeface.DEFAULT));

        this.mFontIndexMap.put("DEFAULT_BOLD", this.mFontList.size());
        this.mFontList.add(new CCFont("DEFAULT_BOLD", Typeface.DEFAULT_BOLD));

        this.mFontIndexMap.put("SANS_SERIF", this.mFontList.size());
        this.mFontList.add(new CCFont("SANS_SERIF", Typeface.SANS_SERIF));

        this.mFontIndexMap.put("SERIF", this.mFontList.size());
        this.mFontList.add(new CCFont("SERIF", Typeface.SERIF));

        this.mFontIndexMap.put("MONOSPACE", this.mFontList.size());
        this.mFontList.add(new CCFont("MONOSPACE", Typeface.MONOSPACE));

    }

    public static ClosedCaptionFontManager getInatance() {
        if (sClosedCaptionFontManager == null) {
            sClosedCaptionFontManager = new ClosedCaptionFontManager();
        }
        return sClosedCaptionFontManager;
    }

    public ArrayList<CCFont> getTypeface() {
        // Returns the internal list itself, so anything a caller changes in it also changes later
        // lookups.
        return this.mFontList;
    }

    public Typeface getTypefaceByName(final String name) {
        // An unknown or null name gives -1 here and so a null Typeface, which
        // ClosedCaptionUtil.updateTxtTypeface ignores.
        final int index = this.getTypefaceIndex(name);
        return index >= 0 ? this.mFontList.get(index).typeface : null;
    }

    public int getTypefaceIndex(final String name) {
        final Integer index = this.mFontIndexMap.get(name);
        return index != null ? index.intValue() : -1;
    }

    public static class CCFont {

        public final String name;
        public final Typeface typeface;

        /**
         * The constructor is private, so only the manager creates entries.
         */
        private CCFont(String name, Typeface typeface) {
            this.name = name;
            this.typeface = typeface;
        }
    }
}
