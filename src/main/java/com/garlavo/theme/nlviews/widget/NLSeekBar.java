/*
 * A SeekBar that passes its background, with a per-view holder, to ViewUtil, and whose refresh()
 * gives the bar and that holder to ViewUtil.refreshViewRes. Every background setter updates the
 * bar through the platform first and then calls ViewUtil with the same value.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLSeekBar extends SeekBar implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    public NLSeekBar(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLSeekBar(Context context, AttributeSet attrs) {
	super(context, attrs);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLSeekBar(Context context) {
	super(context);
	mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
	// A resId of 0 is ignored, so the bar keeps its current background and ViewUtil is not called.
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
	return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
	// This runs before ViewUtil is called, so the bar already shows d when ViewUtil receives it.
	super.setBackgroundDrawable(d);
	ViewUtil.methodSetBackgroundDrawable(this.mViewResHolder, d);

    }
}
