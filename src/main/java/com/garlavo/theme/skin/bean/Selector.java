/*
 * Wraps the item array of one parsed selector. The constructor and getItems hand over the same
 * array, so a change made through either is shared.
 */
package com.garlavo.theme.skin.bean;

/**
 * A parsed selector file: its items in file order.
 */
public class Selector {

    /** items */
    private StateListItem[] mItems;

    public Selector(StateListItem[] items) {
        mItems = items;
    }

    /**
     * A selector without items gives nothing to build.
     */
    public boolean isValid() {
        return mItems != null && mItems.length > 0;
    }

    public StateListItem[] getItems() {
        return mItems;
    }
}
