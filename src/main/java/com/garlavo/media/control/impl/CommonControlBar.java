/*
 * Lets a plain layout act as a controller bar by handing every call to a VirtualControlBar, whose
 * show and hide callbacks switch this view between visible and gone.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garlavo.media.control.VideoController;

/**
 * A bar of controls shown while it is supported, requested visible and showing; it starts
 * supported and shown.
 */
public class CommonControlBar extends LinearLayout implements VideoController.ControlBar {

    /**
     * Holds the supported and requested-visible flags; the animation argument is passed along but
     * ignored, so changes take effect at once.
     */
    private final VideoController.VirtualControlBar mState = new VideoController.VirtualControlBar() {
        @Override
        protected void onShow(boolean animation) {
            setVisibility(VISIBLE);
        }

        @Override
        protected void onHide(boolean animation) {
            setVisibility(GONE);
        }
    };

    public CommonControlBar(Context context) {
        super(context);
        // Shown without animation during construction; the other constructor does the same, so
        // every instance starts in the same state.
        mState.show(false);
    }

    public CommonControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mState.show(false);
    }

    @Override
    public boolean isSupported() {
        return mState.isSupported();
    }

    @Override
    public boolean isShowable() {
        return mState.isShowable();
    }

    @Override
    public void setSupported(boolean supported) {
        mState.setSupported(supported);
    }

    @Override
    public void setRequestedVisible(boolean visible) {
        mState.setRequestedVisible(visible);
    }

    @Override
    public void show(boolean animation) {
        mState.show(animation);
    }

    @Override
    public void hide(boolean animation) {
        mState.hide(animation);
    }
}
