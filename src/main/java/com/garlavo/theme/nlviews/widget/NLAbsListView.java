/*
 * Abstract AbsListView base that records its background in an NLViewResHolder, which ViewUtil
 * re-applies on refresh(). Subclasses supply the list behaviour that remains abstract. The holder
 * is made by ViewUtil.skinResetRes when attributes exist and is empty otherwise. The background
 * setters apply the change via super and then hand it to ViewUtil.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public abstract class NLAbsListView extends AbsListView implements NLReadableView {

    /**
     * Holds null until super(...) has returned, including during overrides the superclass
     * constructor calls.
     */
    private NLViewResHolder mViewResHolder;

    public NLAbsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLAbsListView(Context context) {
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
        // Id 0 short-circuits: no background change and no holder update.
        if (resid != 0) {
            // Uses super's setter so that ViewUtil receives only the resource id, not the drawable
            // too.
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
