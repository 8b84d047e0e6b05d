/*
 * Abstract ViewGroup base whose background is kept in an NLViewResHolder that ViewUtil re-applies
 * on refresh(). Subclasses still supply the layout logic that ViewGroup requires. Attribute-based
 * constructors build the holder with ViewUtil.skinResetRes, and the context-only constructor uses
 * an empty holder. Background changes go through super before ViewUtil records them.
 */
package com.garlavo.theme.nlviews.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public abstract class NLViewGroup extends ViewGroup implements NLReadableView {

    /**
     * Null until the constructor body runs after super(...), so overrides reached from the
     * superclass constructor see null.
     */
    private NLViewResHolder mViewResHolder;

    public NLViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLViewGroup(Context context) {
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
        // A zero id is skipped entirely; the current background stays.
        if (resid != 0) {
            // Uses super's setter so that only the resource id, not the drawable, reaches the
            // holder.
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
