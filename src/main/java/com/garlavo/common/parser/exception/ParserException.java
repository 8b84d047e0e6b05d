/*
 * An unchecked parse failure. The constructors take a message, a message and a cause, or a cause
 * alone, in which case the cause's toString becomes the message.
 */
package com.garlavo.common.parser.exception;

/**
 * Thrown when data cannot be parsed. It is unchecked.
 */
public class ParserException extends RuntimeException {

    private static final long serialVersionUID = -3095112432473911856L;

    public ParserException(String message) {
        super(message);
    }

    public ParserException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
