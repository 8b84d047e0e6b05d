// Stand-in for ShowcaseView (the builder's obfuscated name ShowcaseView.a_2): a dimmed overlay on
// the activity's window with a guide text just under the target's point, styled with the text
// appearance given; a touch anywhere takes it away.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.a.h;

public class ShowcaseView extends FrameLayout {

    ShowcaseView(Activity activity, Point point, String text, int style) {
        super(activity);
        // The ShowcaseView library cuts a lit circle round the target out of its dimmed overlay;
        // this stub only dims the whole window and sets the text at the target's height.
        setBackgroundColor(Color.argb(0xb0, 0, 0, 0));
        final TextView guide = new TextView(activity);
        guide.setTextColor(Color.WHITE);
        if (style != 0) {
            guide.setTextAppearance(activity, style);
        }
        guide.setText(text);
        guide.setTranslationY(point.y);
        addView(guide, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(view -> ((ViewGroup) getParent()).removeView(this));
    }

    /** Builds a showcase and shows it. */
    public static class a_2 {
        private final Activity mActivity;
        private h mTarget;
        private String mText;
        private int mStyle;

        public a_2(Activity activity) {
            mActivity = activity;
        }

        /** Sets the target. */
        public a_2 a(h target) {
            mTarget = target;
            return this;
        }

        /** Sets the guide text. */
        public a_2 a(String text) {
            mText = text;
            return this;
        }

        /** Sets the style, a text appearance. */
        public a_2 a(int style) {
            mStyle = style;
            return this;
        }

        /** Shows the showcase over the activity's window. */
        public ShowcaseView a() {
            final Point point = mTarget.getPoint();
            if (point == null) {
                throw new IllegalStateException("the target is not on the screen");
            }
            final ShowcaseView view = new ShowcaseView(mActivity, point, mText, mStyle);
            ((ViewGroup) mActivity.getWindow().getDecorView()).addView(view,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }
    }
}
