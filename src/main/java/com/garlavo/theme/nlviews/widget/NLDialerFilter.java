/*
 * A DialerFilter whose background settings are recorded in an NLViewResHolder. The attribute
 * constructor builds the holder with ViewUtil.skinResetRes, and the context-only constructor
 * creates it directly. Both background setters call super before recording. refresh passes the
 * holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.DialerFilter;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLDialerFilter extends DialerFilter implements NLReadableView
{
    /**
     * Still null while the DialerFilter constructor runs, since it is assigned after super(...).
     */
    private NLViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLDialerFilter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLDialerFilter(Context context)
    {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        if (resid != 0){
            // Uses the superclass drawable setter directly so that the override below does not
            // record this change a second time.
            super.setBackgroundDrawable(getResources().getDrawable(resid));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    @Override
    public void refresh()
    {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    public NLViewResHolder getResHolder()
    {
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d)
    {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
