/*
 * Keyboard view that records its background in an NLViewResHolder so refresh can reapply it
 * through ViewUtil. Both constructors take an AttributeSet, so the holder always comes from
 * ViewUtil.skinResetRes and never starts empty; background setters update the framework view
 * first, then the holder.
 */
package com.garlavo.theme.nlviews.inputmethodservice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLKeyboardView extends KeyboardView implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLKeyboardView(Context context, AttributeSet attribute, int defStyle){
        super(context, attribute, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attribute);
    }

    public NLKeyboardView(Context context, AttributeSet attribute){
        super(context, attribute);
        mViewResHolder = ViewUtil.skinResetRes(this, attribute);
    }

    @Override
    public void setBackgroundResource(int resId) {
        // A zero id is ignored; calling super directly keeps setBackgroundDrawable below from also
        // recording a drawable.
        if (resId != 0) {
            super.setBackgroundDrawable(getResources().getDrawable(resId));
            ViewUtil.methodSetBackgroundResource(mViewResHolder, resId);
        }
    }

    @Override
    public void refresh() {
        // Reapplies whatever the holder has recorded to this view.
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
