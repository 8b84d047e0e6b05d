/*
 * TableRow with a resource holder for skinning. The constructors create the holder, the background
 * setters report into it via ViewUtil, and refresh and getResHolder give other code access to it.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TableRow;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLTableRow extends TableRow implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLTableRow(Context context) {
        super(context);
        mViewResHolder = new NLViewResHolder();
    }

    /**
     * Example: setBackgroundResource(0) returns at once, so it changes nothing here. A null
     * drawable reaches the superclass only through setBackgroundDrawable.
     */
    @Override public void setBackgroundResource(int resId) {
        if (resId != 0) {
            super.setBackgroundDrawable(getResources().getDrawable(resId));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resId);
        }
    }

    @Override public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
