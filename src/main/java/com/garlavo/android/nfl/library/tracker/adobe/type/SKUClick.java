/*
 * Maps a clicked SKU to the lowercase label returned by getValue.
 */
package com.garlavo.android.nfl.library.tracker.adobe.type;

public enum SKUClick
{
    SEASONPLUS("seasonplus"), SEASON("season"), FYT("fyt");

    private String value;

    private SKUClick(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
