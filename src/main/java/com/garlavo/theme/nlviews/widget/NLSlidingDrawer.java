/*
 * A SlidingDrawer that passes its background, with a per-view holder, to ViewUtil, and whose
 * refresh() hands the drawer and that holder to ViewUtil.refreshViewRes. It has only
 * attribute-taking constructors, so every holder comes from ViewUtil.skinResetRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLSlidingDrawer extends SlidingDrawer implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    public NLSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLSlidingDrawer(Context context, AttributeSet attrs) {
	super(context, attrs);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @Override
    public void setBackgroundResource(int resId) {
	// A zero id is skipped. Any other id is loaded, applied through super, and passed to ViewUtil
	// as an id.
	if (resId != 0) {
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
	// Returns the holder that skinResetRes produced.
	return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
	super.setBackgroundDrawable(d);
	ViewUtil.methodSetBackgroundDrawable(this.mViewResHolder, d);
    }
}
