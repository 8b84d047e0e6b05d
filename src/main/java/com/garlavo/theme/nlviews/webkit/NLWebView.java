/*
 * WebView whose background is mirrored in an NLViewResHolder so that ViewUtil.refreshViewRes can
 * re-apply it on refresh(). With attributes, ViewUtil.skinResetRes creates the holder, and with
 * only a context, an empty one is used. Both background setters set the background through super
 * and then report it to ViewUtil.
 */
package com.garlavo.theme.nlviews.webkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLWebView extends WebView implements NLReadableView {

    /**
     * Written after super(...) completes, so it reads null during any override called from the
     * WebView constructor.
     */
    private NLViewResHolder mViewResHolder;

    public NLWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLWebView(Context context) {
        super(context);

        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundResource(int resid) {
        // A zero id returns without effect, so the old background and holder stay as they were.
        if (resid != 0) {
            // The super call skips this class's drawable override, so the holder sees only the
            // resource id.
            super.setBackgroundDrawable(getResources().getDrawable(resid));

            ViewUtil.methodSetBackgroundResource(mViewResHolder, resid);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);

        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }

}
