/*
 * Keeps one message for later display; set replaces any earlier message, and getMessage returns
 * null until set is first called.
 */
package com.garlavo.media.control.assist;

/**
 * Holds the message of an error found before the player reports anything.
 */
public class ErrorBuilder {

    private CharSequence mMessage;

    public void set(String message) {
        mMessage = message;
    }

    public CharSequence getMessage() {
        return mMessage;
    }
}
