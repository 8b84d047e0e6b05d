/*
 * ZoomButton that tracks its background and its image in an NLImageViewResHolder, the image-aware
 * holder type that getResHolder returns. The constructors get the holder from
 * ViewUtil.skinResetRes or create it empty. Each setter applies its value through the superclass
 * and then reports it to ViewUtil, and refresh passes the view and holder to
 * ViewUtil.refreshViewRes.
 */
package com.garlavo.theme.nlviews.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ZoomButton;

import com.garlavo.theme.nlviews.tools.NLReadableImageView;
import com.garlavo.theme.nlviews.tools.holder.NLImageViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLZoomButton extends ZoomButton implements NLReadableImageView {
    private NLImageViewResHolder mViewResHolder;

    public NLZoomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLZoomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewResHolder = ViewUtil.skinResetRes(this, attrs);
    }

    public NLZoomButton(Context context) {
        super(context);
        mViewResHolder = new NLImageViewResHolder();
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

    @Override public NLImageViewResHolder getResHolder() {
        return mViewResHolder;
    }

    /**
     * Unlike setBackgroundResource, a zero id is not filtered here; it reaches both the superclass
     * and ViewUtil.methodSetImageResource.
     */
    @Override public void setImageResource(int resId) {
        super.setImageResource(resId);
        ViewUtil.methodSetImageResource(mViewResHolder, resId);
    }

    @Override public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        ViewUtil.methodSetBackgroundDrawable(mViewResHolder, d);
    }

    /**
     * Records the image as a drawable, whereas setImageResource records it as an id.
     */
    @Override public void setImageDrawable(Drawable d) {
        super.setImageDrawable(d);
        ViewUtil.methodSetImageDrawable(mViewResHolder, d);
    }
}
