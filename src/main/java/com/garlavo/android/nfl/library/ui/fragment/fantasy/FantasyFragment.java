/*
 * Supplies the fantasy_fragment layout to the base fragment that hosts the fantasy tabs.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

import com.garlavo.android.nfl.gamepass.R;

public class FantasyFragment extends FantasyBaseFragment {

    @Override
    protected int getLayout() {
        return R.layout.fantasy_fragment;
    }

}
