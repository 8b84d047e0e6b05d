/*
 * Hands out ints in order from min to max inclusive, then wraps back to min; for example, (0, 2)
 * yields 0, 1, 2, 0. Default range is 0..65535.
 */
package com.garlavo.media.control.assist;

public class IDGenerator {

    private final int mMin;
    private final int mMax;
    private int mNext;

    public IDGenerator() {
        this(0, 65535);
    }

    public IDGenerator(int min, int max) {
        if (min >= max) throw new IllegalArgumentException("Illegal min/max value.");
        mMin = min;
        mMax = max;
        mNext = min;
    }

    public int next() {
        final int next = mNext;
        if (next >= mMax) {
            mNext = mMin;
        } else {
            mNext = next + 1;
        }
        return next;
    }
}
