/*
 * AbsoluteLayout that tracks its background in an NLViewResHolder, which ViewUtil.refreshViewRes
 * re-applies on refresh(). With layout attributes the holder comes from ViewUtil.skinResetRes, and
 * with a bare context it starts empty. Each background setter updates the layout through super and
 * then reports the change to ViewUtil.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLAbsoluteLayout extends AbsoluteLayout implements NLReadableView {

    /**
     * Assigned after super(...), so it is null during any override the superclass constructor
     * calls.
     */
    private NLViewResHolder mViewResHolder;

    public NLAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLAbsoluteLayout(Context context) {
        super(context);

        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public NLViewResHolder getResHolder() {
        // Returns the same instance that refresh() reads, so edits made through it take effect on
        // the next refresh.
        return mViewResHolder;
    }

    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundResource(int resid) {
        // A zero id returns at once without clearing or recording anything.
        if (resid != 0) {
            // Super's drawable setter avoids this class's override and its extra record.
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
