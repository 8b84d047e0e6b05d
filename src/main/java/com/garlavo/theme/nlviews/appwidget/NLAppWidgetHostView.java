/*
 * App widget host view that keeps an NLViewResHolder recording the background it was given, so
 * refresh can have ViewUtil reapply that resource later. Both background setters update the
 * framework view first and then record into the holder.
 */
package com.garlavo.theme.nlviews.appwidget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLAppWidgetHostView extends AppWidgetHostView implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLAppWidgetHostView(Context context) {
        super(context);
        // With no AttributeSet to read, the holder starts empty.
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
        // A zero id is ignored; otherwise the drawable goes through super, bypassing this class's
        // setBackgroundDrawable, so only methodSetBackgroundResource records this change.
        if (resId != 0) {
            super.setBackgroundDrawable(getResources().getDrawable(resId));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resId);
        }
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
    }
}
