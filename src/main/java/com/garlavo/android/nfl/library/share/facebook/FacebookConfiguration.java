/*
 * Immutable, serializable pair of flags. isEnable gates FacebookAccount's login, logout and login
 * check, and isLogging is only stored and exposed.
 */
package com.garlavo.android.nfl.library.share.facebook;

import java.io.Serializable;

public class FacebookConfiguration implements Serializable{
    private static final long serialVersionUID = 1463771370698527897L;

    private final boolean isEnable;
    private final boolean isLogging;

    public FacebookConfiguration(boolean isEnable, boolean isLogging) {
        this.isEnable = isEnable;
        this.isLogging = isLogging;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isLogging() {
        return isLogging;
    }
}
