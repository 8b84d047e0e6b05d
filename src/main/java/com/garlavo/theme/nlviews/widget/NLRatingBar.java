/*
 * A RatingBar that hands the background it is given, as a resource id or a drawable, to ViewUtil
 * with a per-view holder. refresh() passes the bar and that holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLRatingBar extends RatingBar implements NLReadableView {

    /**
     * Never reassigned after construction, so getResHolder always returns the object set in the
     * constructor.
     */
    private NLViewResHolder mViewResHolder;

    public NLRatingBar(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRatingBar(Context context, AttributeSet attrs) {
	super(context, attrs);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRatingBar(Context context) {
	super(context);
	mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
	// An id of 0 leaves both the drawn background and ViewUtil untouched.
	if (resId != 0) {
	    // This calls super, so this class's setBackgroundDrawable override does not also call
	    // methodSetBackgroundDrawable.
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
	super.setBackgroundDrawable(d);
	ViewUtil.methodSetBackgroundDrawable(this.mViewResHolder, d);
    }

}
