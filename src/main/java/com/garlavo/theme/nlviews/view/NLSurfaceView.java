/*
 * Wraps SurfaceView so that its background is tracked in an NLViewResHolder, which
 * ViewUtil.refreshViewRes re-applies on refresh(). The holder comes from ViewUtil.skinResetRes
 * when attributes are given and starts empty otherwise. Both background setters apply the change
 * through super first, then report it to ViewUtil.
 */
package com.garlavo.theme.nlviews.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLSurfaceView extends SurfaceView implements NLReadableView {

    /**
     * Assigned only after super(...) returns, so any override that the superclass constructor
     * triggers sees null here.
     */
    private NLViewResHolder mViewResHolder;

    public NLSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLSurfaceView(Context context) {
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
        // A zero id does nothing: neither the background nor the holder changes.
        if (resid != 0) {
            // Calls super directly, so this class's setBackgroundDrawable does not also record the
            // drawable.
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
