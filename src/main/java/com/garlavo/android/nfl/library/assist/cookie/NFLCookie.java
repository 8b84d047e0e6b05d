/*
 * Apache client cookie with its own persistent flag, which NFLCookieDispatcher reads instead of
 * the expiry-based isPersistent result.
 */
package com.garlavo.android.nfl.library.assist.cookie;

import org.apache.http.impl.cookie.BasicClientCookie;

public class NFLCookie extends BasicClientCookie {

    boolean persistent;

    public NFLCookie(String name, String value) {
        super(name, value);
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }
}
