/*
 * A FrameLayout that records its background settings in an NLViewResHolder. Attribute-based
 * constructors take the holder from ViewUtil.skinResetRes, and construction in code makes a new
 * one. The background setters apply via super and then record. refresh hands the holder to
 * ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLFrameLayout extends FrameLayout implements NLReadableView
{
    /**
     * Null until super(...) returns, so an overridden setter reached from the FrameLayout
     * constructor gets a null holder.
     */
    private NLViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLFrameLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @SuppressWarnings("deprecation")
    public NLFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLFrameLayout(Context context)
    {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        // A zero id changes nothing: no background is set or cleared, and nothing is recorded.
        if (resid != 0){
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
        // The same instance the setters update.
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d)
    {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
