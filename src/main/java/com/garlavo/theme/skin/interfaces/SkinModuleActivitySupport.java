/*
 * Single-method hook an activity implements to redraw itself under the current skin.
 */
package com.garlavo.theme.skin.interfaces;

/**
 * An activity that refreshes its own views when SkinManager.refreshViews is called for it.
 */
public interface SkinModuleActivitySupport {
    void refresh();
}
