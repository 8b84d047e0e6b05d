/*
 * An ImageView that passes every background and image it is given, together with a per-view
 * holder, to the matching ViewUtil method, and whose refresh() hands the view and that holder to
 * ViewUtil.refreshViewRes. Each setter applies the change through the platform first and only then
 * calls ViewUtil.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlavo.theme.nlviews.tools.NLReadableImageView;
import com.garlavo.theme.nlviews.tools.holder.NLImageViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLImageView extends ImageView implements NLReadableImageView {

    /**
     * Set once in each constructor, after super returns. getResHolder hands out this same
     * instance.
     */
    private NLImageViewResHolder mViewResHolder;

    public NLImageView(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLImageView(Context context) {
	super(context);
	// There are no attributes to pass here, so a fresh holder is made directly.
	mViewResHolder = new NLImageViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
	// A resId of 0 is ignored, so neither the background nor the holder is touched.
	if (resId != 0) {
	    // This calls super rather than this.setBackgroundDrawable, so the override below and its
	    // ViewUtil.methodSetBackgroundDrawable call are skipped. ViewUtil receives only the id, on
	    // the next line.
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
	return mViewResHolder;
    }

    @Override
    public void setImageResource(int resId) {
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
