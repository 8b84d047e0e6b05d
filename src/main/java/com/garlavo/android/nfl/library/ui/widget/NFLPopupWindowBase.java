/*
 * A focusable popup with a fixed size, animation and background taken from resources, whose
 * content is inflated once from the layout id given to the constructor and then handed to
 * subclasses along with the inflater and resources it was built with.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.garlavo.android.nfl.gamepass.R;

public class NFLPopupWindowBase extends PopupWindow {

    private final LayoutInflater mLayoutInflater;

    private final Resources mResources;

    private final View mContentView;

    public NFLPopupWindowBase(final Context context, int layoutID) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
        mResources = context.getResources();
        setFocusable(true);
        setAnimationStyle(R.style.nl_popup_animation);
        // Width and height are fixed dimensions here; subclasses such as the seasons selector
        // replace the height later through setHeight.
        setWidth(mResources.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_w));
        setHeight(mResources.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_h));
        setBackgroundDrawable(mResources.getDrawable(R.drawable.nl_common_pop_bg));
        // Inflated with no parent, so the root's layout params from XML are not applied; the same
        // view is kept and returned by getContentView.
        mContentView = LayoutInflater.from(context).inflate(layoutID, null, false);
        setContentView(mContentView);
    }

    protected LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    public Resources getResources() {
        return mResources;
    }

}
