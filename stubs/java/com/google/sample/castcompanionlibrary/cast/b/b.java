// Stand-in for the cast companion library's failure for a connection to the cast device that is
// lost for a while (obfuscated name cast.b.b). The stand-in device's connection is never lost, so
// the stand-in never throws it; the calls only declare it.
package com.google.sample.castcompanionlibrary.cast.b;

public class b extends Exception {
}
