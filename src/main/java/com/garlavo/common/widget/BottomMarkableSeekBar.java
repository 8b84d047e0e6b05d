/*
 * Seek bar that hands the superclass an invisible wrapper of the thumb and draws the real thumb
 * itself after super.onDraw, so the thumb paints over everything the superclass draws. setThumb,
 * getThumb, verifyDrawable and drawableStateChanged keep the real drawable acting as the thumb for
 * state, invalidation and callers.
 */
package com.garlavo.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;

public class BottomMarkableSeekBar extends MarkableSeekBar {
    public BottomMarkableSeekBar(Context context) {
        super(context);
    }

    public BottomMarkableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomMarkableSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Drawable thumb = getThumb();
        if (mHackThumb != null && thumb != null) {
            canvas.save();
            // Translate the padding. For the x, we need to allow the thumb to
            // draw in its extra space
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            mHackThumb.setBounds(thumb.getBounds());
            mHackThumb.draw(canvas);
            canvas.restore();
        }
    }

    @Override public void setThumb(Drawable thumb) {
        mHackThumb = thumb;
        // The superclass keeps the wrapper for layout and bounds, but the wrapper draws nothing.
        super.setThumb(mHackThumb != null ? new EmptyDrawable(mHackThumb) : null);
    }

    @Override protected boolean verifyDrawable(Drawable who) {
        // Accepts invalidation from the real thumb, which the superclass doesn't hold itself.
        return who == mHackThumb || super.verifyDrawable(who);
    }

    @Override protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mHackThumb != null && mHackThumb.isStateful()) mHackThumb.setState(getDrawableState());
    }

    @Override public Drawable getThumb() {
        return mHackThumb;
    }

    private class EmptyDrawable extends InsetDrawable {
        public EmptyDrawable(Drawable drawable) {
            super(drawable, 0);
        }

        @Override public void draw(Canvas canvas) {
            // do nothing
        }
    }

    /**
     * Declared without an initializer, so a thumb set during superclass construction is not reset
     * afterwards.
     */
    private Drawable mHackThumb;
}
