// Stand-in for the Facebook SDK's session states.
package com.facebook;

public enum SessionState {
    /**
     * The SDK also has OPENED_TOKEN_UPDATED.
     */
    CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }

    public boolean isClosed() {
        return this == CLOSED_LOGIN_FAILED || this == CLOSED;
    }
}
