/*
 * A Gallery that tracks its background in an NLViewResHolder. Inflation builds the holder through
 * ViewUtil.skinResetRes, and construction in code creates a new one. The two background setters
 * call super before recording. refresh passes this view and its holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Gallery;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLGallery extends Gallery implements NLReadableView
{
    private NLViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @SuppressWarnings("deprecation")
    public NLGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLGallery(Context context)
    {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        // Id 0 is ignored rather than clearing the background.
        if (resid != 0){
            // Skips this class's setBackgroundDrawable override, so the change lands in the holder
            // once, as an id.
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
        // No null check is made; the value goes to super and to ViewUtil as given.
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
