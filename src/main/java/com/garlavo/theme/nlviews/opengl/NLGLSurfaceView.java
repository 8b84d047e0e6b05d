/*
 * GL surface view that records background changes in an NLViewResHolder so refresh can reapply
 * them through ViewUtil. The AttributeSet constructor fills the holder from ViewUtil.skinResetRes,
 * the plain one starts empty, and both background setters update the view before recording.
 */
package com.garlavo.theme.nlviews.opengl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLGLSurfaceView extends GLSurfaceView implements NLReadableView {
    private NLViewResHolder mViewResHolder;

    public NLGLSurfaceView(Context context, AttributeSet attribute){
        super(context, attribute);
        mViewResHolder = ViewUtil.skinResetRes(this, attribute);
    }

    public NLGLSurfaceView(Context context){
        super(context);
        // No layout attributes exist here, so nothing is preloaded into the holder.
        mViewResHolder = new NLViewResHolder();
    }

    @Override
    public void setBackgroundResource(int resId) {
        // Zero is ignored; super is called directly so the holder records the resource id through
        // methodSetBackgroundResource alone.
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
