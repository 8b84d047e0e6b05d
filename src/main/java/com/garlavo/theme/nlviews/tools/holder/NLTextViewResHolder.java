/*
 * Extends the background-id holder with two text colour resource ids: a plain colour id and a
 * colour-state-list id. Both are 0 until the three-argument constructor or a setter assigns them.
 */
package com.garlavo.theme.nlviews.tools.holder;

public class NLTextViewResHolder extends NLViewResHolder {

    private int mTextColorId;
    private int mTextColorSListId;

    /**
     * Leaves the background id and both colour ids at 0.
     */
    public NLTextViewResHolder() {

    }

    /**
     * Private, so it is reached only through the three-argument constructor's this(...) call.
     */
    private NLTextViewResHolder(int backgroundResId) {
        super(backgroundResId);
    }

    public NLTextViewResHolder(int backgroundResId, int textColorId, int textColorsListId) {
        this(backgroundResId);
        mTextColorId = textColorId;
        mTextColorSListId = textColorsListId;
    }

    public int getTextColorId() {
        return mTextColorId;
    }

    public void setTextColorId(int textColorId) {
        this.mTextColorId = textColorId;
    }

    public int getTextColorSListId() {
        return mTextColorSListId;
    }

    public void setTextColorSListId(int textColorSListId) {
        this.mTextColorSListId = textColorSListId;
    }

}
