package com.garlavo.android.chromecast.widget;

import android.graphics.Point;
import android.view.View;

import com.github.amlcurran.showcaseview.a.h;
import com.github.amlcurran.showcaseview.a.j;

/**
 * Supplies the on-screen point of a given view to the showcase guide by building a j from that
 * view for each getPoint call.
 */
public class NLCastTarget implements h {

    private final View mCastView;
    public NLCastTarget(View castView){
        mCastView = castView;
    }

    @Override
    public Point getPoint() {
        return new j(mCastView).getPoint();
    }
}
