// Stand-in for the cast companion library's general cast failure (obfuscated name cast.b.a_2): a
// cast operation that cannot be done, such as using the cast manager before it is made.
package com.google.sample.castcompanionlibrary.cast.b;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
