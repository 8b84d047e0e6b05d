// Stand-in for ShowcaseView's target (obfuscated name a.h): the point on the screen that a
// showcase highlights. The library's published names differ from the ones this code was built
// against, so it gets a stand-in.
package com.github.amlcurran.showcaseview.a;

import android.graphics.Point;

public interface h {
    /** Returns the point in window coordinates, or null when there is nothing to point at. */
    Point getPoint();
}
