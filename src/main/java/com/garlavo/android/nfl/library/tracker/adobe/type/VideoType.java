package com.garlavo.android.nfl.library.tracker.adobe.type;

/**
 * Maps a video type to the label returned by getValue.
 */
public enum VideoType
{

    /**
     * COACH maps to coachesfilm, so this value cannot be derived from the name.
     */
    BROADCAST("broadcast"), CONDENSED("condensed"), COACH("coachesfilm");

    private String value;

    private VideoType(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
