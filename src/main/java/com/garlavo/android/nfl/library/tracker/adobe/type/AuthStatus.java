/*
 * Each constant carries the exact text sent for tracking; getValue returns that text, not the
 * constant's name.
 */
package com.garlavo.android.nfl.library.tracker.adobe.type;

/**
 * Whether a user is signed in when an event is tracked.
 */
public enum AuthStatus
{
    LOGGED_IN("logged in"), LOGGED_OUT("logged out");

    private String value;

    private AuthStatus(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
