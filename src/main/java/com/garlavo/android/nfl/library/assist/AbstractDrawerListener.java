package com.garlavo.android.nfl.library.assist;

import android.support.v4.widget.DrawerLayout;

/**
 * Drawer listener for the menu drawer; subclasses override only the events they need.
 */
public abstract class AbstractDrawerListener extends DrawerLayout.SimpleDrawerListener {
}
