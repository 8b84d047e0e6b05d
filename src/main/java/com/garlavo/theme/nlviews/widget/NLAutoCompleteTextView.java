/*
 * AutoCompleteTextView that keeps an NLTextViewResHolder of its background and text colours for
 * ViewUtil to re-apply on refresh(). Attribute constructors get the holder from
 * ViewUtil.skinResetRes, and the context-only constructor makes an empty one. Background and
 * colour setters apply the change through super, then pass it to ViewUtil to record.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLAutoCompleteTextView extends AutoCompleteTextView implements NLReadableTextView {

    /**
     * Null until super(...) returns, so any setter override that the TextView constructor calls
     * receives null.
     */
    private NLTextViewResHolder mViewResHolder;

    public NLAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLAutoCompleteTextView(Context context) {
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
        // Id 0 is skipped, leaving both the background and the holder unchanged.
        if (resid != 0) {
            // The super call keeps the drawable override below from also recording this drawable.
            super.setBackgroundDrawable(getResources().getDrawable(resid));

            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    /**
     * Only the ColorStateList overload is overridden; super applies the colours, then ViewUtil
     * records them in the holder.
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
