/*
 * Subclass of the cast library's mini controller widget that only adds a guarded way to detach a
 * cast manager, matched by identity.
 */
package com.garlavo.android.chromecast.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.sample.castcompanionlibrary.cast.j;
import com.google.sample.castcompanionlibrary.widgets.a_2;

/**
 * The cast library's mini controller, as a screen hands it to the cast manager.
 */
public class NLMiniController extends a_2 {

    public NLMiniController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stops the given cast manager from hearing this controller's clicks. Another manager stays.
     */
    public void removeOnMiniControllerChangedListener(j castManager) {
        // Compares by reference, so a null argument or a different manager instance leaves the
        // current one in place; only an exact match leads to the call with null.
        if (castManager != null && mCastManager == castManager) {
            a((j) null);
        }
    }
}
