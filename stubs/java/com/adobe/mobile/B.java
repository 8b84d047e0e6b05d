// Stand-in for the analytics SDK's media settings, known to the app only by its obfuscated name:
// the public fields the media tracker sets, and the media's name and length.
package com.adobe.mobile;

public class B {
    /** Media name and length in seconds. */
    public final String a;
    public final double b;

    /** Flags and an interval in seconds that the tracker sets; kept as given. */
    public boolean h;
    public boolean p;
    public int j;
    /** Milestones in percent of the length, comma separated, e.g. "25,50,75". */
    public String f;

    B(String name, double length) {
        a = name;
        b = length;
    }
}
