package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

/**
 * Button that tracks its background and text colours in an NLTextViewResHolder, which
 * ViewUtil.refreshViewRes re-applies on refresh(). With attributes, ViewUtil.skinResetRes produces
 * the holder, and with only a context, an empty holder is used. Each overridden setter changes the
 * button through super and then reports the new value to ViewUtil.
 */
public class NLButton extends Button implements NLReadableTextView {

    /**
     * Assigned after super(...), so overrides run by the Button constructor see it as null.
     */
    private NLTextViewResHolder mViewResHolder;

    public NLButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLButton(Context context) {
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
        // A zero id does nothing at all here.
        if (resid != 0) {
            // Calls super directly, so only the resource id reaches the holder, not the drawable
            // as well.
            super.setBackgroundDrawable(getResources().getDrawable(resid));

            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    /**
     * Only this ColorStateList overload reports to the holder; the colours are applied by super
     * before ViewUtil records them.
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
