/*
 * Adds one integer id to a ColorStateList's state-to-color mapping. The id is 0 unless it is given
 * to the three-argument constructor or set later.
 */
package com.garlavo.theme.skin.widget;

import android.content.res.ColorStateList;

/**
 * ColorStateList use for context the attrs resource id.
 * <p/>
 * <li>reserved variable
 *
 */
public class NLColorStateList extends ColorStateList {

    private int mStateId;

    public NLColorStateList(int[][] states, int[] colors) {
        super(states, colors);
    }

    public NLColorStateList(int[][] states, int[] colors, int id) {
        this(states, colors);
        mStateId = id;
    }

    public int getStateId() {
        return mStateId;
    }

    public void setStateId(int id) {
        mStateId = id;
    }
}
