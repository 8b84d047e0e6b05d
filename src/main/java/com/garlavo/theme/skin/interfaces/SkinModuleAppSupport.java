package com.garlavo.theme.skin.interfaces;

/**
 * The Application that SkinManager.initSkinModule requires.
 */
public interface SkinModuleAppSupport {
    /**
     * Marks every screen as due for a skin refresh.
     */
    void setAllRefreshFlagOpen();
}
