/*
 * A MediaController that hands its background, whether set by resource id or by drawable, to
 * ViewUtil along with a per-view holder. refresh() passes that holder back to
 * ViewUtil.refreshViewRes. There are only two constructors, and only the attribute one uses
 * ViewUtil.skinResetRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.MediaController;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLMediaController extends MediaController implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    public NLMediaController(Context context, AttributeSet attrs) {
	super(context, attrs);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLMediaController(Context context) {
	super(context);
	mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
	// With resId 0 the call does nothing. Any other id has its drawable loaded, applied through
	// super, and then passed to ViewUtil.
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
	super.setBackgroundDrawable(d);
	ViewUtil.methodSetBackgroundDrawable(this.mViewResHolder, d);
    }

}
