/*
 * Tablet counterpart of BigPlayBar: it differs only in returning
 * m_player_bigplay_background_tablet as the tile image the base class loads during construction,
 * so all drawing, touch and popup behaviour is the base class's.
 */
package com.garlavo.media.nfl.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garlavo.media.nfl.R;

public class BigPlayBar_Tablet extends BigPlayBar_Base {
    public BigPlayBar_Tablet(Context context) {
        super(context);
    }

    public BigPlayBar_Tablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigPlayBar_Tablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getBarBackgroundResource() {
        return R.drawable.m_player_bigplay_background_tablet;
    }
}
