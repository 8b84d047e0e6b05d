/*
 * Wraps a BitmapDrawable so it also carries an integer id readable through NLWidgetIdReadable.
 * Every constructor forwards to the matching BitmapDrawable constructor. Only the three-argument
 * one sets the id, which otherwise stays 0 until setId is called.
 */
package com.garlavo.theme.skin.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

/**
 * Bitmap Drawble to read resource id.
 */
public class NLBitmapDrawable extends BitmapDrawable implements NLWidgetIdReadable {

    private int mId;

    public NLBitmapDrawable() {
    }

    public NLBitmapDrawable(Bitmap bitmap) {
        super(bitmap);
    }

    public NLBitmapDrawable(InputStream is) {
        super(is);
    }

    public NLBitmapDrawable(Resources res, InputStream is) {
        super(res, is);
    }

    public NLBitmapDrawable(Resources res, String filepath) {
        super(res, filepath);
    }

    public NLBitmapDrawable(Resources res) {
        super(res);
    }

    public NLBitmapDrawable(String filepath) {
        super(filepath);
    }

    public NLBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public NLBitmapDrawable(Resources res, Bitmap bitmap, int id) {
        // Chains to the (Resources, Bitmap) constructor so the drawable is built exactly as that
        // one builds it, then stores the id.
        this(res, bitmap);
        mId = id;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

}
