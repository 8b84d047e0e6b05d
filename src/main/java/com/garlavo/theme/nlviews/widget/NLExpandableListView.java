/*
 * An ExpandableListView whose background changes are recorded in an NLViewResHolder. Constructors
 * with attributes build the holder via ViewUtil.skinResetRes, and the context-only constructor
 * creates it directly. Both background setters apply through super before recording. refresh
 * passes the holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLExpandableListView extends ExpandableListView implements NLReadableView
{
    private NLViewResHolder mViewResHolder;

    @SuppressWarnings("deprecation")
    public NLExpandableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLExpandableListView(Context context)
    {
        super(context);
        // Without an attribute set, a new holder is created instead of calling skinResetRes.
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resid)
    {
        if (resid != 0){
            // Going through super.setBackgroundDrawable means only the resource id is recorded,
            // not the drawable as well.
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
        // Callers get the live holder, not a copy.
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable d)
    {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
