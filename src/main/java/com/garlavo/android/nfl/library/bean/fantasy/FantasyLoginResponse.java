/*
 * Holds a parsed login reply: an auth token plus a nested User that carries only an id. getUserId
 * reaches through the optional User, so callers get null instead of an exception when no user was
 * parsed.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

public class FantasyLoginResponse extends FantasyXmlBaseBean implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = -8179468558189751995L;
    private String authToken;
    private User user;

    public String getAuthToken() {
        return authToken;
    }

    public User getUser() {
        return user;
    }

    /**
     * Both getUser calls read the same field, so the null check on the first covers the second.
     */
    public String getUserId() {
        return getUser() == null ? null : getUser().getId();
    }

    @Override
    public String toString() {
        return "FantasyLoginResponse [authToken=" + authToken + ", user=" + user + ", toString()=" + super.toString() + "]";
    }

    public static class User implements Serializable {

        private static final long serialVersionUID = 3653057962590061222L;

        private String id;

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "User [id=" + id + "]";
        }

    }

}
