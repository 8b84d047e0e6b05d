/*
 * A HorizontalScrollView that keeps its background settings in an NLViewResHolder. Constructors
 * with attributes create the holder through ViewUtil.skinResetRes, and the context-only
 * constructor creates it directly. The background setters apply through super before recording.
 * refresh sends the view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLHorizontalScrollView extends HorizontalScrollView implements NLReadableView
{
    private NLViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    @SuppressWarnings("deprecation")
    public NLHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLHorizontalScrollView(Context context)
    {
        super(context);
        // No attributes are available here, so skinResetRes is not called and a new holder is
        // used.
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        // A zero id returns silently, leaving any current background in place.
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
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d)
    {
        // Super runs first, so the view shows the drawable before it is recorded.
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
