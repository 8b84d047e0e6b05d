/*
 * Maps a game day to the label returned by getValue.
 */
package com.garlavo.android.nfl.library.tracker.adobe.type;

public enum GameDay
{
    /**
     * Only four days have constants. TUESDAY maps to no game.
     */
    MONDAY("mnf"), TUESDAY("no game"), THURSDAY("tnf"), SUNDAY("sunday");

    private String value;

    private GameDay(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
