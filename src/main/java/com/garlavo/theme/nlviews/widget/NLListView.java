/*
 * A ListView whose background changes are passed, with a per-view holder, to ViewUtil, and whose
 * refresh() gives the list and this holder to ViewUtil.refreshViewRes. With attributes the holder
 * comes from ViewUtil.skinResetRes; otherwise a new NLViewResHolder is made.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLListView extends ListView implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    public NLListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLListView(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
        if (resId != 0) {
            // This uses super.setBackgroundDrawable, so the override below does not also call
            // ViewUtil.methodSetBackgroundDrawable. ViewUtil is given the resource id on the next
            // line instead.
            super.setBackgroundDrawable(getResources().getDrawable(resId));
            ViewUtil.methodSetBackgroundResource(this.mViewResHolder, resId);
        }
    }

    @Override
    public void refresh() {

        ViewUtil.refreshViewRes(this, this.mViewResHolder);
    }

    @Override
    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        // The base call runs first, so the list already shows d when ViewUtil receives it.
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(this.mViewResHolder, d);
    }
}
