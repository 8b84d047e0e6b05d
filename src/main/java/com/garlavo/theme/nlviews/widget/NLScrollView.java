/*
 * A ScrollView that passes its background, whether set by id or by drawable, with a per-view
 * holder to ViewUtil, so refresh() can hand both to ViewUtil.refreshViewRes. The attribute
 * constructors get the holder from ViewUtil.skinResetRes, and the code constructor makes a new
 * NLViewResHolder.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLScrollView extends ScrollView implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    public NLScrollView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLScrollView(Context context, AttributeSet attrs) {
	super(context, attrs);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLScrollView(Context context) {
	super(context);
	mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
	if (resId != 0) {
	    // This uses super, so the setBackgroundDrawable override below does not also call
	    // methodSetBackgroundDrawable, and ViewUtil gets the id instead. A resId of 0 does nothing
	    // at all.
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
