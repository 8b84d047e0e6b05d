/*
 * Holds a label and an id with no setters; the int id passed to the constructor is widened and
 * stored as a long.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

class FantasySubTab {
    private String lable;
    private long id;

    public FantasySubTab(String lable, int id) {
        this.lable = lable;
        this.id = id;
    }

    public String getLable() {
        return lable;
    }

    public long getId() {
        return id;
    }
}
