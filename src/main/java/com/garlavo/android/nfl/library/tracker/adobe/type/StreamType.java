/*
 * Each constant holds the lowercase text that is reported for it, set once by the private
 * constructor and returned by getValue.
 */
package com.garlavo.android.nfl.library.tracker.adobe.type;

/**
 * Live or on-demand playback, as reported to analytics; not the stream request's StreamType.
 */
public enum StreamType
{
    LIVE("live"), VOD("vod");

    private String value;

    private StreamType(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
