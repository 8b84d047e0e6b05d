/*
 * Plain View that keeps an NLViewResHolder of its background so that ViewUtil can re-apply it when
 * refresh() is called. Inflated instances get a holder built by ViewUtil.skinResetRes from their
 * attributes, and code-built ones get an empty one. The background setters update the view through
 * super and then pass the change to ViewUtil.
 */
package com.garlavo.theme.nlviews.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLView extends View implements NLReadableView {

    private NLViewResHolder mViewResHolder;

    public NLView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLView(Context context) {
        super(context);

        mViewResHolder = new NLViewResHolder();
    }

    /**
     * Returns the live holder, not a copy, so a caller's edits change what refresh() applies.
     */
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
        // For id 0 the method returns without touching the background or the holder.
        if (resid != 0) {
            // Goes to super's drawable setter, so the override below does not record this drawable
            // as well.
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
