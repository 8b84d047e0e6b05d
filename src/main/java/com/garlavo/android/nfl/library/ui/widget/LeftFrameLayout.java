/*
 * Frame layout that, on non-phone devices, pads its top by one value shared by every instance and
 * seeded from the main menu height.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLManager;

public class LeftFrameLayout extends FrameLayout {

    /**
     * False when NFLManager has no instance, in which case the padding is applied.
     */
    private final boolean isPhone;
    private final int paddingTop;
    /**
     * Public and static, so a value set anywhere reaches every instance on its next fixPadding
     * call; 0 means not yet seeded.
     */
    public static int sPaddingTop = 0;

    public LeftFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        NFLManager lm = NFLManager.getInstance();
        isPhone = lm != null ? lm.isPhone() : false;
        paddingTop = getResources().getDimensionPixelSize(R.dimen.nl_main_menu_height);
        fixPadding();

    }


    public void fixPadding() {
        // On phones the padding from the layout is left untouched.
        if (!isPhone) {
            /**
             * first time taken from the main menu height
             */
            if (sPaddingTop == 0) {
                sPaddingTop = paddingTop;
            }
            setPadding(0, sPaddingTop, 0, 0);
        }
    }
}
