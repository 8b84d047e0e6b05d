/*
 * One callback, refresh, with no arguments or result.
 */
package com.garlavo.theme.nlviews.tools.actions;

/**
 * A view that SkinManager.refresh can ask to reapply its skin resources.
 */
public interface NLActionRefresh {
    void refresh();
}
