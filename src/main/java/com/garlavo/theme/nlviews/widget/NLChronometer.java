/*
 * Wraps a Chronometer so that its background and text color changes are tracked in an
 * NLTextViewResHolder. The attribute constructors take their holder from ViewUtil.skinResetRes,
 * and the code-only constructor creates a new holder. The overridden setters call super before
 * recording. refresh passes this view and the holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Chronometer;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLChronometer extends Chronometer implements NLReadableTextView
{
    /**
     * Null while the superclass constructor runs, so overridden setters invoked from there receive
     * a null holder.
     */
    private NLTextViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLChronometer(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @SuppressWarnings("deprecation")
    public NLChronometer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLChronometer(Context context)
    {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        // With id 0 the call returns without touching the background or the holder.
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
        return mViewResHolder;
    }

    @Override
    public void setTextColor(ColorStateList colors)
    {
        // The color is applied first and then recorded, so the holder only notes colors already
        // set on the view.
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
