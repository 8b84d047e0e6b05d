// Stand-in for ShowcaseView's action-bar target (obfuscated name a.c): the centre of an action
// bar item of the activity; of its kinds, the media route button.
package com.github.amlcurran.showcaseview.a;

import android.app.Activity;
import android.graphics.Point;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.view.ViewGroup;

public class c implements h {
    private final Activity mActivity;

    public c(Activity activity, a_2 type) {
        mActivity = activity;
    }

    @Override
    public Point getPoint() {
        final View button = find(mActivity.getWindow().getDecorView());
        return button == null ? null : new j(button).getPoint();
    }

    private static View find(View view) {
        if (view instanceof MediaRouteButton) {
            return view;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The kinds of action bar item. */
    public enum a_2 {
        MEDIA_ROUTE_BUTTON
    }
}
