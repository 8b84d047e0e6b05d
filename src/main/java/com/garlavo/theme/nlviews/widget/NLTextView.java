/*
 * TextView whose background and text colour changes are copied into an NLTextViewResHolder, the
 * text-specific holder type that getResHolder also returns. The constructors fill the holder from
 * layout attributes through ViewUtil.skinResetRes or start it empty. The setters report each
 * change to ViewUtil with it, and refresh passes the view and holder to ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLTextView extends TextView implements NLReadableTextView {
    /**
     * Holder shared by the setters, refresh and getResHolder; it is the text variant so that
     * methodSetTextColor can take it.
     */
    private NLTextViewResHolder mViewResHolder;

    public NLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLTextView(Context context) {
        super(context);
        mViewResHolder = new NLTextViewResHolder();
    }

    @Override public void setBackgroundResource(int resId) {
        if (resId != 0) {
            super.setBackgroundDrawable(getResources().getDrawable(resId));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resId);
        }
    }

    @Override public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override public NLTextViewResHolder getResHolder() {
        return mViewResHolder;
    }

    /**
     * Only this ColorStateList overload reports to ViewUtil; the int overload is not overridden
     * here.
     */
    @Override public void setTextColor(ColorStateList colors) {
        super.setTextColor(colors);
        ViewUtil.methodSetTextColor(mViewResHolder, colors);
    }

    @Override public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }
}
