// Stand-in for the cast companion library's failure for a call that needs a connected cast device
// while there is none (obfuscated name cast.b.d).
package com.google.sample.castcompanionlibrary.cast.b;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
