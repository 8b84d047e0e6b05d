// Stand-in for the cast companion library's mini controller (obfuscated name widgets.a_2). The
// app never makes one (its screens hand the cast manager none), so it only keeps the cast manager
// that it is added to.
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.sample.castcompanionlibrary.cast.j;

public class a_2 extends RelativeLayout {

    /** The cast manager that this controller is added to, or null. */
    protected j mCastManager;

    public a_2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the cast manager that this controller is added to. */
    public void a(j castManager) {
        mCastManager = castManager;
    }
}
