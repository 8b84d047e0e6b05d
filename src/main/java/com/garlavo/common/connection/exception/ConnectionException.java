package com.garlavo.common.connection.exception;

/**
 * The connection exception.
 */
public class ConnectionException extends RuntimeException {

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class's fields stay
     * unchanged.
     */
    private static final long serialVersionUID = -8457929466715754693L;

    /** Constructs an ConnectionException with null as its error detail message. */
    public ConnectionException() {
        // Both the message and the cause stay null.
        super();
    }

    /**
     * Constructs a ConnectionException with the given detail message and cause.
     *
     * @param message
     *            The detail message (which is saved for later retrieval by the getMessage() method)
     * @param cause
     *            The cause (which is saved for later retrieval by the getCause() method). (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public ConnectionException(String message, Throwable cause) {
        // Unchecked: callers catch it where they can handle it; the others let it pass.
        super(message, cause);
    }

    /**
     * Constructs a ConnectionException with the given detail message.
     *
     * @param message
     *            The detail message (which is saved for later retrieval by the getMessage() method)
     */
    public ConnectionException(String message) {
        super(message);
    }

    /**
     * Constructs a ConnectionException with the given cause.
     *
     * @param cause
     *            The cause (which is saved for later retrieval by the getCause() method). (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public ConnectionException(Throwable cause) {
        super(cause);
    }

}
