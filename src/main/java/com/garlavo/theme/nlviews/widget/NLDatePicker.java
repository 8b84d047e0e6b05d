/*
 * A DatePicker that tracks only its background, in an NLViewResHolder rather than a text or image
 * holder. Constructors given attributes obtain the holder from ViewUtil.skinResetRes. The setters
 * apply through super and then record. refresh passes the holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.DatePicker;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLDatePicker extends DatePicker implements NLReadableView
{
    private NLViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLDatePicker(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @SuppressWarnings("deprecation")
    public NLDatePicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLDatePicker(Context context)
    {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        // Id 0 is a no-op, so passing 0 cannot clear the background through this method.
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
        // Returns the field itself, so callers see later updates made by the setters.
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d)
    {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
