/*
 * Abstract AbsSpinner base whose background is tracked in an NLViewResHolder for ViewUtil to
 * re-apply on refresh(). Attribute constructors obtain the holder from ViewUtil.skinResetRes, and
 * the context-only constructor uses an empty one. Background setters apply through super, then
 * inform ViewUtil. It also declares a layout(int, boolean) method with no working body.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsSpinner;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public abstract class NLAbsSpinner extends AbsSpinner implements NLReadableView {

    /**
     * Null until after super(...) returns, so superclass-constructor calls into overrides see
     * null.
     */
    private NLViewResHolder mViewResHolder;

    public NLAbsSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLAbsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLAbsSpinner(Context context) {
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
        // Id 0 is ignored: the background and holder both stay as they were.
        if (resid != 0) {
            // Super's setter is used so that only the id reaches the holder.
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

    /**
     * Has no behaviour of its own: any call not overridden in a subclass throws
     * AbstractMethodError.
     */
    protected void layout(int offset, boolean animate) {

        throw new AbstractMethodError();

    }

}
