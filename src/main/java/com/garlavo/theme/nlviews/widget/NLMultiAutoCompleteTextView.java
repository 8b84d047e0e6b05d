/*
 * A MultiAutoCompleteTextView that passes its background and its text colour list, with a
 * text-view holder, to the matching ViewUtil methods. refresh() hands the view and that holder to
 * ViewUtil.refreshViewRes. Each overridden setter updates the widget through the platform first,
 * then calls ViewUtil with the same argument.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLMultiAutoCompleteTextView extends MultiAutoCompleteTextView implements
	NLReadableTextView {

    private NLTextViewResHolder mViewResHolder;

    public NLMultiAutoCompleteTextView(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
	super(context, attrs);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLMultiAutoCompleteTextView(Context context) {
	super(context);
	// This constructor has no attributes to pass, so a fresh holder is made.
	mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
	if (resId != 0) {
	    // The drawable is set via super, so only methodSetBackgroundResource is called and not
	    // methodSetBackgroundDrawable. A resId of 0 does nothing.
	    super.setBackgroundDrawable(getResources().getDrawable(resId));
	    ViewUtil.methodSetBackgroundResource(this.mViewResHolder, resId);
	}
    }

    @Override
    public void refresh() {
	ViewUtil.refreshViewRes(this, this.mViewResHolder);
    }

    @Override
    public NLTextViewResHolder getResHolder() {
	return mViewResHolder;
    }

    @Override
    public void setTextColor(ColorStateList colors) {
	// Only this ColorStateList overload is overridden, so it alone reaches ViewUtil from this
	// class.
	super.setTextColor(colors);
	ViewUtil.methodSetTextColor(this.mViewResHolder, colors);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
	super.setBackgroundDrawable(d);
	ViewUtil.methodSetBackgroundDrawable(this.mViewResHolder, d);
    }
}
