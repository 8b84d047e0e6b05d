/*
 * AbsSeekBar that keeps its background in an NLViewResHolder so that ViewUtil can restore it on
 * refresh(). Constructors with attributes let ViewUtil.skinResetRes build the holder, and the
 * context-only one starts from an empty holder. Background setters first change the view through
 * super, then pass the new value to ViewUtil.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsSeekBar;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLAbsSeekBar extends AbsSeekBar implements NLReadableView {

    /**
     * Set after super(...), so overrides invoked from the AbsSeekBar constructor find it null.
     */
    private NLViewResHolder mViewResHolder;

    public NLAbsSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLAbsSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        mViewResHolder = ViewUtil.skinResetRes(this, attrs);

    }

    public NLAbsSeekBar(Context context) {
        super(context);

        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public NLViewResHolder getResHolder() {
        return mViewResHolder;
    }

    /**
     * Re-applies whatever the holder currently records, through ViewUtil.refreshViewRes.
     */
    @Override
    public void refresh() {
        ViewUtil.refreshViewRes(this, mViewResHolder);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundResource(int resid) {
        // A zero id leaves the view and the holder unchanged.
        if (resid != 0) {
            // Calling super avoids this class's override, so the drawable is not recorded in
            // addition to the id.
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
