/*
 * Wraps a NinePatchDrawable in a one-layer LayerDrawable, so the result also carries the resource
 * id it was loaded for. Callers build it through newInstance and read the id back through getId
 * from NLWidgetIdReadable.
 */
package com.garlavo.theme.skin.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;

/**
 * Nine-patch drawable to read resource id: one layer holding the nine-patch, which gives its
 * drawing, size and padding.
 */
public class NLNinePatchDrawable extends LayerDrawable implements NLWidgetIdReadable {

    /**
     * Set once in the constructor, with no setter and no check.
     */
    private int mId;

    private NLNinePatchDrawable(NinePatchDrawable drawable, int id) {
        super(new Drawable[] { drawable });
        mId = id;
    }

    public static NLNinePatchDrawable newInstance(NinePatchDrawable drawable, int id) {
        return new NLNinePatchDrawable(drawable, id);
    }

    @Override
    public int getId() {
        return mId;
    }
}
