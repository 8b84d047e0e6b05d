/*
 * Loads a fixed set of font files from the app's assets into Typeface objects once and hands them
 * out through one getter per font. Each font is stored under its file name with the extension
 * removed. createInstance must be called with a Context before getInstance, which throws
 * otherwise. All fonts are loaded eagerly in the constructor, so a font that cannot be created
 * makes construction fail instead of failing at first use.
 */
package com.garlavo.android.nfl.library.application.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {
    private static FontManager sFontManager;

    /**
     * Each entry must end in .otf or .ttf, because the getters look fonts up by the name with that
     * suffix stripped; for example "Arial-Bold.ttf" is stored under "Arial-Bold".
     */
    private static final String[] FONTS = new String[]{
            "Arial-Medium.ttf",
            "Arial-Bold.ttf",
            "EndzoneSans-Medium.otf",
            "EndzoneSans-Bold.otf",
            "EndzoneSans-Light.otf",
            "EndzoneSansCond-Medium.otf",
            "HelveticaNeue-Medium.otf"
    };

    private final HashMap<String, Typeface> mFonts;

    /**
     * Not synchronized, and any call after the first does nothing, so only the first caller's
     * context is used to load the fonts.
     */
    public static void createInstance(Context context) {
        if (sFontManager == null) {
            sFontManager = new FontManager(context);
        }
    }


    public static FontManager getInstance() {
        if (sFontManager == null) {
            // Thrown instead of returning null so that a missing createInstance call shows up here
            // rather than later as a null Typeface.
            throw new NullPointerException("please call createInstance() first.");
        }
        return sFontManager;
    }

    private FontManager(Context context) {
        AssetManager assetManager = context.getAssets();
        mFonts = new HashMap<>(FONTS.length);


        // An entry with any other extension leaves key null, and the check below throws for it.
        for (String font : FONTS) {
            String key = null;
            if (font.endsWith(".otf")) {
                key = font.replace(".otf", "");
            } else if (font.endsWith(".ttf")) {
                key = font.replace(".ttf", "");
            }
            if (key == null) {
                throw new NullPointerException("can not find " + key + " font in assets.");
            }
            Typeface tf = Typeface.createFromAsset(assetManager, font);
            if (tf == null) {
                throw new NullPointerException("can not create typeface " + font);
            }
            mFonts.put(key, tf);
        }
    }

    public Typeface getEndzoneSansMedium() {
        return mFonts.get("EndzoneSans-Medium");
    }

    public Typeface getEndzoneSansLight() {
        return mFonts.get("EndzoneSans-Light");
    }

    public Typeface getEndzoneSansBold() {
        return mFonts.get("EndzoneSans-Bold");
    }

    public Typeface getEndzoneSansCondMedium() {
        return mFonts.get("EndzoneSansCond-Medium");
    }

    public Typeface getHelveticaNeueMedium() {
        return mFonts.get("HelveticaNeue-Medium");
    }

    public Typeface getArialMedium() {
        return mFonts.get("Arial-Medium");
    }

    public Typeface getArialBold() {
        return mFonts.get("Arial-Bold");
    }

}
