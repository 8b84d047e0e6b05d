/*
 * An ImageButton that records its background and image in an NLImageViewResHolder. Attribute
 * constructors obtain the holder from ViewUtil.skinResetRes, and the code constructor creates a
 * new one. Each overridden setter applies the value through super, then records it with the
 * matching ViewUtil method. refresh passes the holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.garlavo.theme.nlviews.tools.NLReadableImageView;
import com.garlavo.theme.nlviews.tools.holder.NLImageViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLImageButton extends ImageButton implements NLReadableImageView
{
    /**
     * Null until super(...) returns, so an overridden setter called by the ImageButton constructor
     * receives null.
     */
    private NLImageViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLImageButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @SuppressWarnings("deprecation")
    public NLImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLImageButton(Context context)
    {
        super(context);
        mViewResHolder = new NLImageViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        if (resid != 0){
            // Calls the superclass drawable setter, not this class's override, so only the
            // resource id is recorded.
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
    public NLImageViewResHolder getResHolder()
    {
        return mViewResHolder;
    }

    @Override
    public void setImageResource(int resId)
    {
        // Unlike setBackgroundResource, this makes no zero check: every id, 0 included, is applied
        // and recorded.
        super.setImageResource(resId);
        ViewUtil.methodSetImageResource(mViewResHolder, resId);
    }

    @Override
    public void setBackgroundDrawable(Drawable d)
    {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        ViewUtil.methodSetImageDrawable(mViewResHolder, drawable);
    }
}
