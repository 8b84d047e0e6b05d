/*
 * Immutable pair of a state attribute name and its value, both strings. Nothing checks that the
 * value is true or false; readers interpret it.
 */
package com.garlavo.theme.skin.bean;

/**
 * One state attribute of a selector item, e.g. "android:state_pressed" with "true".
 */
public class StatesParam {

    /** state */
    private String mState;

    /** on or off */
    private String mSwitcher;

    public StatesParam(String state, String switcher) {
        mState = state;
        mSwitcher = switcher;
    }

    public String getState() {
        return mState;
    }

    public String getSwitcher() {
        return mSwitcher;
    }
}
