package com.garlavo.media.core;

/**
 * Shows caption text at the stream time it belongs to.
 */
public interface ClosedCaptionRender {

    /**
     * Queues text that is due at the given stream position in milliseconds.
     */
    void postSample(long timeMs, String text);

    /**
     * Drops queued and shown text.
     */
    void reset();

    /**
     * Tells the current stream position in milliseconds, so due text is shown.
     */
    void updatePosition(long positionMs);
}
