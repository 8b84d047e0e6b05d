/*
 * An ImageSwitcher that records only its background settings, in a plain NLViewResHolder rather
 * than an image holder. The attribute constructor gets the holder from ViewUtil.skinResetRes, and
 * the other constructor creates one. The background setters apply via super and then record.
 * refresh passes the holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLImageSwitcher extends ImageSwitcher implements NLReadableView
{
    private NLViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLImageSwitcher(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLImageSwitcher(Context context)
    {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        // Id 0 does nothing.
        if (resid != 0){
            // Uses the superclass drawable setter so that the change is recorded only once, as an
            // id.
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
