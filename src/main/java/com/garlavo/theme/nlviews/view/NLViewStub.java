/*
 * View subclass, not a ViewStub subclass, that records its background in an NLViewResHolder for
 * ViewUtil to re-apply on refresh(). The holder is built from layout attributes by
 * ViewUtil.skinResetRes, or is empty when only a context is given. Each background setter applies
 * through super and then notifies ViewUtil.
 */
package com.garlavo.theme.nlviews.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLViewStub extends View implements NLReadableView{

    private NLViewResHolder mViewResHolder;

    public NLViewStub(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    /**
     * Without attributes there is nothing to read, so the holder starts with its ids at 0.
     */
    public NLViewStub(Context context) {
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
        // Id 0 is ignored, leaving both the background and the holder unchanged.
        if (resid != 0) {
            // Direct call to super keeps this class's drawable override from also recording the
            // drawable.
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
