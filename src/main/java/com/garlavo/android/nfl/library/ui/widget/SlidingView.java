/*
 * Places the bottom panel by its top margin inside the frame: mMaxH when closed and mMinH when
 * open, animating between the two in toggle. initialize must supply both views before anything is
 * laid out, and the bottom view's params must be MarginLayoutParams. setScroll and setFullscreen
 * cancel any running slide and snap to the resting position, and full screen blocks toggling.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Game details frame: the bottom panel (the stats) slides up over the top part (the video). The
 * top part is maxH tall; closed, the panel starts below it, open it starts minH from the top. In
 * full screen the top part fills the frame and the panel is gone.
 */
public class SlidingView extends FrameLayout {

    /**
     * Length of one slide in milliseconds.
     */
    private static final long DURATION = 300L;

    private View mTop;
    private View mBottom;
    private int mMaxH;
    private int mMinH;
    /**
     * The state being moved to; it flips when a slide starts, not when it ends.
     */
    private boolean mOpened;
    private boolean mFullscreen;
    private ValueAnimator mAnimator;
    private SlidingViewChangedListener mEventsListener;

    public SlidingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventsListener(SlidingViewChangedListener listener) {
        mEventsListener = listener;
    }

    public void initialize(View top, View bottom) {
        mTop = top;
        mBottom = bottom;
    }

    /**
     * Sets the video part's height and how far the open panel leaves it showing, and closes the
     * panel.
     */
    public void setScroll(int maxH, int minH) {
        mMaxH = maxH;
        mMinH = minH;
        // New heights always start closed. For example, setScroll(400, 100) puts the panel's top
        // at 400.
        mOpened = false;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        layoutParts();
    }

    /**
     * Closes the panel if it is open.
     */
    public void hide() {
        if (mOpened) {
            // Going through toggle makes closing animate and tell the listener. In full screen
            // nothing happens and mOpened stays true.
            toggle();
        }
    }

    /**
     * Opens a closed panel or closes an open one, telling the listener which it starts doing.
     * Nothing moves in full screen.
     */
    public void toggle() {
        if (mFullscreen) {
            return;
        }
        mOpened = !mOpened;
        if (mEventsListener != null) {
            mEventsListener.onToggleStart(mOpened);
        }
        if (mAnimator != null) {
            // A cancelled slide leaves the margin where it stopped.
            mAnimator.cancel();
        }
        // The slide starts from the current margin, so a reversed slide carries on from there. For
        // example, with minH 100 and maxH 400, a slide that is reversed at margin 250 closes from
        // 250 to 400.
        mAnimator = ValueAnimator.ofInt(getPanelTop(), mOpened ? mMinH : mMaxH);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setPanelTop((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    public void setFullscreen(boolean fullscreen) {
        mFullscreen = fullscreen;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        layoutParts();
    }

    private void layoutParts() {
        // Before initialize there is nothing to lay out.
        if (mTop == null || mBottom == null) {
            return;
        }
        ViewGroup.LayoutParams params = mTop.getLayoutParams();
        // In full screen the panel is hidden, but its margin is still set for when full screen
        // ends.
        params.height = mFullscreen ? ViewGroup.LayoutParams.MATCH_PARENT : mMaxH;
        mTop.setLayoutParams(params);
        mBottom.setVisibility(mFullscreen ? GONE : VISIBLE);
        setPanelTop(mOpened ? mMinH : mMaxH);
    }

    private int getPanelTop() {
        // Casting to MarginLayoutParams throws if the bottom view has other params.
        return ((MarginLayoutParams) mBottom.getLayoutParams()).topMargin;
    }

    private void setPanelTop(int top) {
        MarginLayoutParams params = (MarginLayoutParams) mBottom.getLayoutParams();
        params.topMargin = top;
        // Setting the params again makes the view lay out with the new margin.
        mBottom.setLayoutParams(params);
    }

    public interface SlidingViewChangedListener {
        void onToggleStart(boolean isOpening);
    }
}
