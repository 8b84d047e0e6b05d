/*
 * Each of the two constants carries a fixed lowercase string, returned unchanged by getValue,
 * which the tracker reports.
 */
package com.garlavo.android.nfl.library.tracker.adobe.type;

/**
 * The display-scores setting; the tracker reads it back from "on" or "off".
 */
public enum Scores
{
    ON("on"), OFF("off");

    private String value;

    private Scores(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
