/*
 * Mutable holder of one background resource id, shared as the base of the image and text holders.
 * The no-argument constructor leaves the id at 0, and the setter overwrites it without any check.
 */
package com.garlavo.theme.nlviews.tools.holder;

public class NLViewResHolder implements NLReadableResHolder {

    private int mBackgroundResId;

    public NLViewResHolder() {

    }

    public NLViewResHolder(int backgroundResId) {
        mBackgroundResId = backgroundResId;
    }

    public int getBackgroundResId() {
        return mBackgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.mBackgroundResId = backgroundResId;
    }

}
