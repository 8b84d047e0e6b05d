/*
 * Implements every AnimationListener callback as empty, so a subclass or anonymous class overrides
 * only the events it handles, such as the end.
 */
package com.garlavo.common.component;

import android.view.animation.Animation;

/**
 * An animation listener whose callbacks do nothing, so subclasses override only what they need.
 */
public abstract class AbstractAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
