/*
 * A DigitalClock that keeps track of its background and text color in an NLTextViewResHolder. With
 * an attribute set the holder comes from ViewUtil.skinResetRes; otherwise it is new. Overridden
 * setters apply via super, then record via ViewUtil. refresh sends the holder to
 * ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.DigitalClock;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLDigitalClock extends DigitalClock implements NLReadableTextView
{
    private NLTextViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLDigitalClock(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLDigitalClock(Context context)
    {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        // Zero ids skip both the background change and the record.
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
    public NLTextViewResHolder getResHolder()
    {
        // Exposes the same holder instance the setters write to.
        return mViewResHolder;
    }

    @Override
    public void setTextColor(ColorStateList colors)
    {
        // Only this ColorStateList overload is overridden, so colors set through other overloads
        // are not recorded here.
        super.setTextColor(colors);
        ViewUtil.methodSetTextColor(mViewResHolder, colors);
    }

    @Override
    public void setBackgroundDrawable(Drawable d)
    {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
