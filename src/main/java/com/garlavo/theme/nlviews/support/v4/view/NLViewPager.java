/*
 * View pager that keeps its background in an NLViewResHolder so refresh can reapply it through
 * ViewUtil. The AttributeSet constructor builds the holder with ViewUtil.skinResetRes, the
 * context-only one starts empty, and background setters update the framework view before
 * recording.
 */
package com.garlavo.theme.nlviews.support.v4.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLViewPager extends ViewPager implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLViewPager(Context context, AttributeSet attribute){
        super(context, attribute);
        mViewResHolder = ViewUtil.skinResetRes(this, attribute);
    }

    public NLViewPager(Context context){
        super(context);
        // Without an AttributeSet, the holder starts empty.
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Zero is ignored; going through super skips the override below, so the holder records the
        // resource id, not a drawable.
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
