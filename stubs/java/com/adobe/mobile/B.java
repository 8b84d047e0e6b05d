// Stand-in for the analytics SDK's media settings, known to the app only by its obfuscated name:
// the public fields the media tracker sets, and what the settings were created with.
package com.adobe.mobile;

public class B {
    /** Media name, length in seconds, player name and player id. */
    public final String a;
    public final double b;
    public final String c;
    public final String d;

    /** Flags and an interval in seconds that the tracker sets; kept as given. */
    public boolean h;
    public boolean p;
    public int j;
    /** Milestones in percent of the length, comma separated, e.g. "25,50,75". */
    public String f;

    B(String name, double length, String playerName, String playerId) {
        a = name;
        b = length;
        c = playerName;
        d = playerId;
    }
}
