// Stand-in for ShowcaseView's view target (obfuscated name a.j): the centre of a view.
package com.github.amlcurran.showcaseview.a;

import android.graphics.Point;
import android.view.View;

public class j implements h {
    private final View mView;

    public j(View view) {
        mView = view;
    }

    @Override
    public Point getPoint() {
        final int[] location = new int[2];
        mView.getLocationInWindow(location);
        return new Point(location[0] + mView.getWidth() / 2, location[1] + mView.getHeight() / 2);
    }
}
