/*
 * A RadioGroup that passes its background, with a per-view holder, to ViewUtil, and whose
 * refresh() gives the group and that holder to ViewUtil.refreshViewRes. It offers just an
 * attribute constructor, which uses ViewUtil.skinResetRes, and a code constructor, which makes a
 * new holder.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLRadioGroup extends RadioGroup implements NLReadableView{

    private NLViewResHolder mViewResHolder;
    
    public NLRadioGroup(Context context, AttributeSet attrs) {
	super(context, attrs);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRadioGroup(Context context) {
	super(context);
	mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
	// With resId 0 nothing happens, so the current background stays.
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
	// The background is applied before ViewUtil is called.
	super.setBackgroundDrawable(d);
	ViewUtil.methodSetBackgroundDrawable(this.mViewResHolder, d);
    }
}
