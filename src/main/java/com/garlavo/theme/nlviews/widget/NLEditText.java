/*
 * An EditText that records background and text color changes in an NLTextViewResHolder. Inflated
 * instances get the holder from ViewUtil.skinResetRes, and instances built in code get a new one.
 * Each overridden setter calls super first and then the matching ViewUtil record method. refresh
 * hands the view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLEditText extends EditText implements NLReadableTextView
{
    /**
     * Assigned after super(...), so it is null if the superclass constructor calls an overridden
     * setter.
     */
    private NLTextViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @SuppressWarnings("deprecation")
    public NLEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLEditText(Context context)
    {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        // Resource id 0 leaves both the background and the holder unchanged.
        if (resid != 0){
            // Calls the superclass drawable setter so that this class's override does not also
            // record the drawable.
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
