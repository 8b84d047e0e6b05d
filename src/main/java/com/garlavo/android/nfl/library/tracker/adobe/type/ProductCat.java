/*
 * Maps product categories to the lowercase labels returned by getValue.
 */
package com.garlavo.android.nfl.library.tracker.adobe.type;

public enum ProductCat
{
    /**
     * NETWORK maps to network online, which contains a space.
     */
    GAMEPASS("gamepass"), AUDIOPASS("audiopass"), PRESEASON("preseason"), NETWORK("network online"), GAMEREWIND("gamerewind");

    private String value;

    private ProductCat(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
