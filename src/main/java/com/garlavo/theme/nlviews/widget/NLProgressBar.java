package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

/**
 * ProgressBar whose background changes are recorded in a holder; refresh() passes the view and
 * holder to ViewUtil.
 */
public class NLProgressBar extends ProgressBar implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    /**
     * Instantiates a new nL progress bar.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     */
    public NLProgressBar(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	// Runs after super, so setters the super constructor calls see a null holder.
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    /**
     * Instantiates a new nL progress bar.
     *
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     */
    public NLProgressBar(Context context, AttributeSet attrs) {
	super(context, attrs);
	mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    /**
     * Instantiates a new nL progress bar.
     *
     * @param context
     *            the context
     */
    public NLProgressBar(Context context) {
	super(context);
	// Without attributes, a new holder is created directly instead of coming from skinResetRes.
	mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
	// Zero is ignored rather than clearing the background, and the holder is left untouched.
	if (resId != 0) {
	    // The super call keeps the local setBackgroundDrawable from recording the drawable.
	    super.setBackgroundDrawable(getResources().getDrawable(resId));
	    ViewUtil.methodSetBackgroundResource(this.mViewResHolder, resId);
	}
    }

    @Override
    public void refresh() {

	ViewUtil.refreshViewRes(this, this.mViewResHolder);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.garlavo.theme.nlviews.tools.NLReadableView#getResHolder()
     */
    @Override
    public NLViewResHolder getResHolder() {
	return mViewResHolder;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.view.View#setBackgroundDrawable(android.graphics.drawable.Drawable
     * )
     */
    @Override
    public void setBackgroundDrawable(Drawable d) {
	super.setBackgroundDrawable(d);
	ViewUtil.methodSetBackgroundDrawable(this.mViewResHolder, d);
    }

}
