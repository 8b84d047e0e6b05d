package com.garlavo.common.connection.cookie;

import org.apache.http.cookie.Cookie;

/**
 * Decides how a received cookie is stored.
 */
public interface CookieDispatcher {

    /**
     * @return 0 not to store the cookie, 1 to store it for the session, 2 to store it persistently.
     */
    int dispatch(Cookie cookie);
}
