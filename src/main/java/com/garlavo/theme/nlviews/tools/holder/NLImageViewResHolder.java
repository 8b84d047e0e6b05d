/*
 * Extends the background-id holder with one image resource id. The two-argument constructor passes
 * the background id through the private one-argument constructor to the superclass.
 */
package com.garlavo.theme.nlviews.tools.holder;

public class NLImageViewResHolder extends NLViewResHolder {

    private int mImageResId;

    private NLImageViewResHolder(int backgroundResId) {
        super(backgroundResId);
    }

    /**
     * Leaves both the background id and the image id at 0 until a setter is called.
     */
    public NLImageViewResHolder() {

    }

    public NLImageViewResHolder(int backgroundResId, int imageResId) {
        this(backgroundResId);
        mImageResId = imageResId;
    }

    public int getImageResId() {
        return mImageResId;
    }

    public void setImageResId(int imageResId) {
        this.mImageResId = imageResId;
    }

}
