/*
 * A QuickContactBadge that gives its background and its image, with an image-view holder, to the
 * matching ViewUtil methods, so refresh() can pass the badge and that holder to
 * ViewUtil.refreshViewRes. Each image and background setter calls the platform method first and
 * then ViewUtil.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.QuickContactBadge;

import com.garlavo.theme.nlviews.tools.NLReadableImageView;
import com.garlavo.theme.nlviews.tools.holder.NLImageViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLQuickContactBadge extends QuickContactBadge implements
	NLReadableImageView {

    private NLImageViewResHolder mViewResHolder;

    public NLQuickContactBadge(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLQuickContactBadge(Context context, AttributeSet attrs) {
	super(context, attrs);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLQuickContactBadge(Context context) {
	super(context);
	mViewResHolder = new NLImageViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
	// A zero id is skipped entirely, leaving the background unchanged and ViewUtil uncalled.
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
    public NLImageViewResHolder getResHolder() {
	// This is the same holder instance for the badge's whole life.
	return mViewResHolder;
    }

    @Override
    public void setImageResource(int resId) {
	// Unlike the background setter, this makes no zero check: any id, 0 included, reaches both
	// super and ViewUtil.
	super.setImageResource(resId);
	ViewUtil.methodSetImageResource(this.mViewResHolder, resId);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
	super.setBackgroundDrawable(d);
	ViewUtil.methodSetBackgroundDrawable(this.mViewResHolder, d);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
	super.setImageDrawable(drawable);
	ViewUtil.methodSetImageDrawable(this.mViewResHolder, drawable);
    }
}
