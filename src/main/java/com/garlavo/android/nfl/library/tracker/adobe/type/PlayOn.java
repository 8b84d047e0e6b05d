/*
 * Maps where a video is played to the internal or external label returned by getValue.
 */
package com.garlavo.android.nfl.library.tracker.adobe.type;

public enum PlayOn
{
    INTERNAL("internal"), EXTERNAL("external");
    
    private String value;
    
    private PlayOn(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
