/*
 * A plain holder of the last error's codes and message, formatted by append.
 */
package com.garlavo.media.control;

/**
 * The last error the player reported: its codes and its message.
 */
public class MediaError {

    public int what;
    public int extra;
    public String message;

    /**
     * Appends "Media error (what, extra): message" and returns the buffer.
     */
    public CharSequence append(StringBuffer buffer) {
        // what 1, extra -5 and no message give "Media error (1, -5)".
        buffer.append("Media error (").append(what).append(", ").append(extra).append(')');
        if (message != null)
            buffer.append(": ").append(message);
        return buffer;
    }
}
