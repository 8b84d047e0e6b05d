/*
 * A title bar that shows either a header text or a logo for the current tab, plus one menu button
 * whose look and click meaning depend on a three-valued state. After inflation it fills itself
 * from a layout resource and wires the button to an internal click listener. Callers drive the
 * state with setMenuOn, setMenuOff and setBack. The click listener reads mBackState and mMenuOn to
 * decide whether to report a back press, or to toggle the menu and then report a menu click to the
 * registered INavigationBarChangedListener.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.util.ViewUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.Tab;

public class NFLNavigationBar extends RelativeLayout {

    private TextView mHeaderName;

    private ImageView mMenu;

    private ImageView mHeaderIcon;

    /**
     * Receives back and menu clicks; while it is null, clicks on the menu button do nothing at
     * all, not even the toggle.
     */
    INavigationBarChangedListener mNavigationBarChangedListener;

    /**
     * Written only by setBack; when true, the click listener reports onBack instead of a menu
     * click.
     */
    boolean mBackState;

    // image level of the menu: 0 = menu, 1 = menu on, 2 = back
    int mMenuOn = 0;

    public NFLNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The children come from this layout rather than from the XML that declared the bar, so
        // the lookups below only work after this inflate; a field stays null if its id is missing
        // or has another view type.
        inflate(getContext(), R.layout.nl_navigation_bar, this);

        View view = findViewById(R.id.main_page_name);
        if (view != null && view instanceof TextView) {
            mHeaderName = (TextView) view;
        }
        view = findViewById(R.id.main_page_icon);
        if (view != null && view instanceof ImageView) {
            mHeaderIcon = (ImageView) view;
        }
        view = findViewById(R.id.main_menu);
        if (view != null && view instanceof ImageView) {
            mMenu = (ImageView) view;
            mMenu.setOnClickListener(mClickListener);
        }
    }

    public void setMenuOn() {
        Drawable drawable = mMenu.getDrawable();
        // A drawable level of 2 marks the back state, so while it is set this call leaves the
        // button and mMenuOn unchanged; with no drawable, mMenuOn is not updated either.
        if (drawable != null && drawable.getLevel() != 2) {
            ViewUtil.setImageLevel(mMenu, mMenuOn = 1);
        }
    }

    public void setMenuOff() {
        Drawable drawable = mMenu.getDrawable();
        if (drawable != null && drawable.getLevel() != 2) {
            ViewUtil.setImageLevel(mMenu, mMenuOn = 0);
        }
    }

    public boolean isBackState() {
        return mBackState;
    }

    /**
     * Unlike setMenuOn and setMenuOff, this writes the level without any check, so setBack(false)
     * is the way out of the back state and resets the level to 0.
     */
    public void setBack(boolean isBack) {
        mBackState = isBack;
        if (mBackState) {
            ViewUtil.setImageLevel(mMenu, mMenuOn = 2);
        } else {
            ViewUtil.setImageLevel(mMenu, mMenuOn = 0);
        }
    }

    public void setTab(Tab tab) {
        String text = null;
        if (tab != null) {
            text = tab.getText();
        }
        // Blank or missing text hides the name but leaves the icon alone; the icon block below
        // decides its visibility.
        if (StringUtil.isAllBlankSpace(text)) {
            mHeaderName.setVisibility(GONE);
        } else {
            mHeaderName.setText(text);
            mHeaderName.setVisibility(VISIBLE);
            mHeaderIcon.setVisibility(GONE);
        }

        // -1 means no logo. The default page is compared without regard to case, so "networkpage"
        // matches the first branch.
        int iconId = -1;
        if (tab != null) {
            if (tab.getDefaultPage().equalsIgnoreCase("NetworkPage")) {
                iconId = R.drawable.nl_common_network_logo;
            } else if (tab.getDefaultPage().equalsIgnoreCase("RedzonePage")) {
                iconId = R.drawable.nl_common_redzone_logo;
            } else if (tab.getDefaultPage().equalsIgnoreCase("FantasyPage")) {
                iconId = R.drawable.nl_common_fantasy_logo;
            }
        }
        // Generated resource ids are positive, so any matched logo passes and wins over the text:
        // for a tab with text "Live" and default page "RedzonePage", the name shown above is
        // hidden again and only the logo remains.
        if (iconId > 0) {
            mHeaderIcon.setImageResource(iconId);
            mHeaderIcon.setVisibility(VISIBLE);
            mHeaderName.setVisibility(GONE);
        } else {
            mHeaderIcon.setVisibility(GONE);
        }
    }

    /**
     * Same rule as the text part of setTab: blank text hides the name, any other text is shown and
     * hides the logo.
     */
    public void setText(String text) {
        if (StringUtil.isAllBlankSpace(text)) {
            mHeaderName.setVisibility(GONE);
        } else {
            mHeaderName.setText(text);
            mHeaderName.setVisibility(VISIBLE);
            mHeaderIcon.setVisibility(GONE);
        }
    }

    public void setOnNavigationBarChangedListener(INavigationBarChangedListener listener) {
        mNavigationBarChangedListener = listener;
    }

    public interface INavigationBarChangedListener {
        public void onBack();

        public void onNavigationBarMenuClick();
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mNavigationBarChangedListener != null) {
                if (mBackState) {
                    mNavigationBarChangedListener.onBack();
                } else {
                    // Only levels 0 and 1 toggle; level 2 is left as is. The toggle runs before
                    // onNavigationBarMenuClick, so the button already shows the new state when the
                    // listener is called.
                    if (mMenuOn == 1) {
                        setMenuOff();
                    } else if (mMenuOn == 0) {
                        setMenuOn();
                    }
                    mNavigationBarChangedListener.onNavigationBarMenuClick();
                }
            }
        }
    };
}
