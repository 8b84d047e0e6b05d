/*
 * CheckBox whose background and text colours are recorded in an NLTextViewResHolder so that
 * ViewUtil can re-apply them on refresh(). ViewUtil.skinResetRes builds the holder from
 * attributes, or an empty holder is made when only a context is given. The overridden setters
 * update the checkbox through super and then hand the change to ViewUtil.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLCheckBox extends CheckBox implements NLReadableTextView {

    /**
     * Null until the constructor body runs after super(...), so overrides called by the CheckBox
     * constructor see null.
     */
    private NLTextViewResHolder mViewResHolder;

    public NLCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLCheckBox(Context context) {
        super(context);

        mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public NLTextViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundResource(int resid) {
        // Id 0 is ignored; the background and holder stay unchanged.
        if (resid != 0) {
            // Super's drawable setter is used so that the override below does not record the
            // drawable too.
            super.setBackgroundDrawable(getResources().getDrawable(resid));

            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    /**
     * Only the ColorStateList overload is overridden: super applies the colours first, then
     * ViewUtil records them in the holder.
     */
    @Override
    public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);

        ViewUtil.methodSetTextColor(mViewResHolder, colors);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);

        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }

}
