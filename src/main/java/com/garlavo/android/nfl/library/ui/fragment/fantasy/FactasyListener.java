/*
 * Callback through which a tab screen asks its parent to show one of five fantasy screens.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

interface FactasyListener {
    enum FantasyTab {
        NO_TEAM_TAB,
        LOGIN_TAB,
        SELECTOR_TAB,
        FANTASY_FOOTBALL_TAB,
        WEEKLY_PICK_EM_TAB,
    }
    void tabTo(FantasyTab tab);
}
