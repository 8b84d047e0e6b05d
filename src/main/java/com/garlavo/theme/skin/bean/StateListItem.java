/*
 * Pairs one drawable or colour name with the state attributes that select it. Both are stored as
 * given, with no copy or check, so a null states array passes through to whatever builds the state
 * list.
 */
package com.garlavo.theme.skin.bean;

/**
 * One selector item: the drawable or colour it names and the states it is used in.
 */
public class StateListItem {

    /** drawable or colour */
    private String mDrawableName;

    /** states */
    private StatesParam[] mStates;

    public StateListItem(String drawableName, StatesParam[] states) {
        mDrawableName = drawableName;
        mStates = states;
    }

    public String getDrawableName() {
        return mDrawableName;
    }

    public StatesParam[] getStates() {
        return mStates;
    }
}
