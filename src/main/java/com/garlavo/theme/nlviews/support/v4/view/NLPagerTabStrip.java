/*
 * Pager tab strip that records background changes in an NLViewResHolder so refresh can reapply
 * them via ViewUtil. The AttributeSet constructor seeds the holder through ViewUtil.skinResetRes,
 * the context-only constructor starts empty, and background setters update the framework view
 * before the holder.
 */
package com.garlavo.theme.nlviews.support.v4.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLPagerTabStrip extends PagerTabStrip implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLPagerTabStrip(Context context, AttributeSet attribute){
        super(context, attribute);
        mViewResHolder = ViewUtil.skinResetRes(this, attribute);
    }

    public NLPagerTabStrip(Context context){
        super(context);
        // With no attributes to read, the holder starts empty.
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Zero is ignored; the super call bypasses setBackgroundDrawable here, so the holder
        // records the id instead of a drawable.
        if (resId != 0) {
            super.setBackgroundDrawable(getResources().getDrawable(resId));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resId);
        }
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
    }
}
