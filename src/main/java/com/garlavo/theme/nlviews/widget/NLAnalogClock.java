/*
 * AnalogClock that records its background in an NLViewResHolder so that ViewUtil can re-apply it
 * on refresh(). ViewUtil.skinResetRes builds the holder from attributes when they are present, and
 * the context-only constructor uses an empty holder. The background setters apply through super
 * first and then notify ViewUtil.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AnalogClock;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLAnalogClock extends AnalogClock implements NLReadableView {

    /**
     * Only set once super(...) has returned; overrides hit during the superclass constructor see
     * null.
     */
    private NLViewResHolder mViewResHolder;

    public NLAnalogClock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLAnalogClock(Context context) {
        super(context);

        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundResource(int resid) {
        // For id 0 nothing happens: the old background and holder both remain.
        if (resid != 0) {
            // Goes to super so that this class's drawable setter does not also log the drawable.
            super.setBackgroundDrawable(getResources().getDrawable(resid));

            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);

        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }

}
