/*
 * Maps each device kind to the lower-case text that is reported; getValue returns that text, not
 * name().
 */
package com.garlavo.android.nfl.library.tracker.adobe.type;

/**
 * Device kind reported with every tracked event.
 */
public enum Platform
{
    /**
     * Only the two mobile-web kinds exist here.
     */
    MOBILE_WEB_PHONE("mobile web phone"), MOBILE_WEB_TABLET("mobile web tablet");

    private String value;

    private Platform(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
