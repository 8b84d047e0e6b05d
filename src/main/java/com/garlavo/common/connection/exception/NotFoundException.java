/*
 * Being unchecked, it passes through methods without throws clauses. Both constructors go straight
 * to RuntimeException, and the second keeps the message.
 */
package com.garlavo.common.connection.exception;

/**
 * Thrown when the requested data does not exist, such as an HTTP 404 or an empty reply. It is
 * unchecked and is not a ConnectionException, so callers can tell the two apart.
 */
public class NotFoundException extends RuntimeException {

    private static final long serialVersionUID = 2873960134421557604L;

    public NotFoundException() {
        super();
    }

    public NotFoundException(String message) {
        super(message);
    }
}
