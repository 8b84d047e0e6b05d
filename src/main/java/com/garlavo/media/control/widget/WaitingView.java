/*
 * A centered text view that supplies its waiting text by itself, so layouts can use it without
 * setting any.
 */
package com.garlavo.media.control.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.garlavo.media.R;

/**
 * The waiting notice shown while media loads.
 */
public class WaitingView extends TextView {

    public WaitingView(Context context) {
        this(context, null);
    }

    public WaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Text given in the layout's attributes wins; only an empty text is replaced.
        if (getText().length() == 0)
            setText(R.string.m_waiting);
    }
}
