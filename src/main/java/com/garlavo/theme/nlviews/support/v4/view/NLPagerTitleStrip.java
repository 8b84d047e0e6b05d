/*
 * Pager title strip that tracks its background in an NLViewResHolder, allowing refresh to reapply
 * it through ViewUtil. Constructors given an AttributeSet seed the holder with
 * ViewUtil.skinResetRes, the plain constructor starts empty, and each background setter changes
 * the view first and then the holder.
 */
package com.garlavo.theme.nlviews.support.v4.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerTitleStrip;
import android.util.AttributeSet;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLPagerTitleStrip extends PagerTitleStrip implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLPagerTitleStrip(Context context, AttributeSet attribute){
        super(context, attribute);
        mViewResHolder = ViewUtil.skinResetRes(this, attribute);
    }

    public NLPagerTitleStrip(Context context){
        super(context);
        // Nothing from layout attributes is available here, so the holder starts empty.
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
        // A zero id does nothing; super is called directly so only methodSetBackgroundResource
        // records the change.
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
