// Stand-in for the analytics SDK's media state, known to the app only by its obfuscated name: the
// public fields the media tracker reads.
package com.adobe.mobile;

public class C {
    /** The last milestone reached, in percent (0 before the first). */
    public int h;
    /** Seconds played so far. */
    public double l;
    /** True once the media completed. */
    public boolean n;
}
