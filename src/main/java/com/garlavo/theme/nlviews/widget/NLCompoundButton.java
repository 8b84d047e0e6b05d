/*
 * A CompoundButton subclass that mirrors background and text color changes into an
 * NLTextViewResHolder. Layout inflation fills the holder through ViewUtil.skinResetRes, and
 * construction in code starts with a new one. Every intercepted setter applies its value through
 * super and then reports it to ViewUtil. refresh gives the holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLCompoundButton extends CompoundButton implements NLReadableTextView 
{
    private NLTextViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLCompoundButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @SuppressWarnings("deprecation")
    public NLCompoundButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLCompoundButton(Context context)
    {
        super(context);
        // No attribute set exists here, so a fresh holder takes the place of the skinResetRes
        // result used by the other constructors.
        mViewResHolder = new NLTextViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        if (resid != 0){
            // Using the superclass drawable setter bypasses this class's setBackgroundDrawable
            // override. This keeps the same change from being recorded twice, once as a drawable
            // and once as an id.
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
