/*
 * A CheckedTextView that records its background and text color settings in an NLTextViewResHolder.
 * The constructors build the holder, either from layout attributes through ViewUtil.skinResetRes
 * or as a new one when created in code. Each overridden setter applies the value through super
 * first, then records it. refresh hands the same holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLCheckedTextView extends CheckedTextView implements NLReadableTextView
{
    /**
     * Set only after super(...) returns, so any overridden setter reached during the superclass
     * constructor sees null here.
     */
    private NLTextViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLCheckedTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @SuppressWarnings("deprecation")
    public NLCheckedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLCheckedTextView(Context context)
    {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        // A zero id is ignored: the background is neither cleared nor recorded.
        if (resid != 0){
            // Calls the superclass setBackgroundDrawable rather than this class's override, so the
            // change is recorded once, as a resource id, and does not also go through
            // methodSetBackgroundDrawable.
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
        return mViewResHolder;
    }

    @Override
    public void setTextColor(ColorStateList colors)
    {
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
