/*
 * A RadioButton that passes its background and its ColorStateList text colour, with a text-view
 * holder, to ViewUtil. refresh() gives the button and that holder to ViewUtil.refreshViewRes. The
 * attribute constructors get the holder from ViewUtil.skinResetRes, and the code constructor makes
 * a new one.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLRadioButton extends RadioButton implements NLReadableTextView {

    private NLTextViewResHolder mViewResHolder;

    public NLRadioButton(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRadioButton(Context context, AttributeSet attrs) {
	super(context, attrs);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLRadioButton(Context context) {
	super(context);
	mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
	if (resId != 0) {
	    // Going through super.setBackgroundDrawable keeps the override below from also calling
	    // methodSetBackgroundDrawable. The id is passed to ViewUtil next.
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
	// Only this ColorStateList overload is overridden, so it is the only text-colour setter here
	// that calls ViewUtil.
	super.setTextColor(colors);
	ViewUtil.methodSetTextColor(this.mViewResHolder, colors);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
	super.setBackgroundDrawable(d);
	ViewUtil.methodSetBackgroundDrawable(this.mViewResHolder, d);
    }
}
