/*
 * Holds view helpers. getTypeface turns a layout attribute into a typeface, and createView builds
 * a few widget types from a tag name and applies that typeface to each one. Other helpers set
 * drawable levels, change the visibility of groups of views and test game-detail tab ids.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garlavo.android.nfl.library.application.manager.FontManager;
import com.garlavo.android.tablet.nfl.gamerewind.R;
import com.garlavo.media.control.widget.WaitingView;

import java.util.List;

public class ViewUtil {

    /**
     * Drawable levels meant for setImageLevel.
     */
    public static final int LEVEL_OFF = 0;

    public static final int LEVEL_ON = 1;

    public static final int LEVEL_MENU_BACK = 2;

    /**
     * Only ImageViews are changed and other views are ignored. The level picks among the
     * drawable's level-based states.
     */
    public static void setImageLevel(View view, int level) {
        if (view instanceof ImageView) {
            ((ImageView) view).getDrawable().setLevel(level);
        }
    }

    /**
     * Reads the attribute at index 0 of the NeuRes styleable as an integer font code. Codes 1 to 7
     * each map to a FontManager face. A missing attribute reads as 5, and any other code gets the
     * same medium face as 5.
     */
    public static Typeface getTypeface(Context context, AttributeSet attrs) {
        TypedArray a = null;
        Typeface tf = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.NeuRes);
            int sizeId = 0;

            // font type attribute, defaults to EndzoneSans Medium
            switch (a.getInt(sizeId, 5)) {
            case 2:
                tf = FontManager.getInstance().getArialMedium();
                break;
            case 3:
                tf = FontManager.getInstance().getEndzoneSansBold();
                break;
            case 4:
                tf = FontManager.getInstance().getEndzoneSansLight();
                break;
            case 5:
                tf = FontManager.getInstance().getEndzoneSansMedium();
                break;
            case 6:
                tf = FontManager.getInstance().getEndzoneSansCondMedium();
                break;
            case 7:
                tf = FontManager.getInstance().getHelveticaNeueMedium();
                break;
            case 1:
                tf = FontManager.getInstance().getArialBold();
                break;
            default:
                tf = FontManager.getInstance().getEndzoneSansMedium();
                break;
            }

        } finally {
            // The TypedArray is recycled in finally, so it is released even if a FontManager call
            // throws.
            if (a != null) {
                a.recycle();
            }
        }
        return tf;
    }

    /**
     * Builds a widget for a tag name, matched ignoring case, and applies the attribute-chosen
     * typeface. Names not listed give null, though the attributes are still read first.
     * WaitingView is built from the context alone, so the XML attributes reach it only through the
     * typeface.
     */
    public static View createView(String name, Context context, AttributeSet attrs) {
        Typeface tf = getTypeface(context, attrs);

        View view = null;
        if ("TextView".equalsIgnoreCase(name)) {
            view = new TextView(context, attrs);
            ((TextView) view).setTypeface(tf);
        }
        else if ("Button".equalsIgnoreCase(name)) {
            view = new Button(context, attrs);
            ((Button) view).setTypeface(tf);
        } else if ("EditText".equalsIgnoreCase(name)) {
            view = new EditText(context, attrs);
            ((EditText) view).setTypeface(tf);
        } else if ("RadioButton".equalsIgnoreCase(name)) {
            view = new RadioButton(context, attrs);
            ((RadioButton) view).setTypeface(tf);
        } else if ("CheckBox".equalsIgnoreCase(name)) {
            view = new CheckBox(context, attrs);
            ((CheckBox) view).setTypeface(tf);
        } else if ("WaitingView".equalsIgnoreCase(name)) {
            view = new WaitingView(context);
            ((WaitingView) view).setTypeface(tf);
        }

        return view;
    }

    /**
     * Changes only the direct children; the group itself and deeper descendants keep their
     * visibility.
     */
    public static void setViewGroupChildrenVisibile(ViewGroup view, int visibility) {
        int size = view.getChildCount();
        for (int i = 0; i < size; i++) {
            View child = view.getChildAt(i);
            child.setVisibility(visibility);
        }
    }

    /**
     * The id must name a TextView, or a subclass of it, under parent. Otherwise the cast throws,
     * and an id that is not found gives a NullPointerException.
     */
    public static void setTypeface(View parent, int resId, Typeface typeface) {
        ((TextView) parent.findViewById(resId)).setTypeface(typeface);
    }

    /**
     * A null list does nothing. The views are set to GONE, so they also take no layout space.
     */
    public static void hideViews(List<View> views) {
        if (views == null) {
            return;
        }
        for (View v : views) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * These tab ids come from the gamepass R class, not the R class imported at the top of this
     * file.
     */
    public static boolean isBroadcast(int id) {
        return id == com.garlavo.android.nfl.gamepass.R.id.nl_gamedetails_tab_broadcast;
    }

    public static boolean isCondensed(int id) {
        return id == com.garlavo.android.nfl.gamepass.R.id.nl_gamedetails_tab_condensed;
    }

    public static boolean isCoachFilm(int id) {
        return id == com.garlavo.android.nfl.gamepass.R.id.nl_gamedetails_tab_coach;
    }
}
