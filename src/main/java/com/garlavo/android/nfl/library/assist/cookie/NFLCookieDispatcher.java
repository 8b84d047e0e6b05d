/*
 * Sorts a cookie into 2 when it is persistent and 1 otherwise. NFLCookie uses its own flag for
 * this, and any other cookie uses isPersistent.
 */
package com.garlavo.android.nfl.library.assist.cookie;

import com.garlavo.common.connection.cookie.CookieDispatcher;

import org.apache.http.cookie.Cookie;

public class NFLCookieDispatcher implements CookieDispatcher {

    @Override
    public int dispatch(Cookie cookie) {
        if (cookie instanceof NFLCookie) {
            if (((NFLCookie) cookie).persistent) {
                return 2;
            }
            return 1;
        }
        if (cookie.isPersistent()) {
            return 2;
        }
        return 1;
    }
}
