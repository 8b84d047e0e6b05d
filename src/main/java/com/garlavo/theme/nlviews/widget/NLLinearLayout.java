/*
 * A LinearLayout that hands each background it is given, with a per-view holder, to ViewUtil, so
 * that refresh() can pass the layout and that holder to ViewUtil.refreshViewRes. Background
 * setters change the layout through the platform before calling ViewUtil.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLLinearLayout extends LinearLayout implements NLReadableView{

    private NLViewResHolder mViewResHolder;

    public NLLinearLayout(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	// The attribute constructors get their holder from ViewUtil.skinResetRes, given this view and
	// its attributes.
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLLinearLayout(Context context, AttributeSet attrs) {
	super(context, attrs);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLLinearLayout(Context context) {
	super(context);
	mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
	// Passing 0 leaves the current background in place, and ViewUtil is not called.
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
	// Returns the field itself, not a copy, so callers share this layout's holder.
	return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
	super.setBackgroundDrawable(d);
	ViewUtil.methodSetBackgroundDrawable(this.mViewResHolder, d);
    }
}
