/*
 * Turns a check in the weekly pick'em sub-tab radio group into a pager page change plus an
 * analytics event. The fragment passes itself in, and the listener reads the fragment's pager
 * field directly, so that field must be set before any button is checked; initComponent sets the
 * pager before binding this listener.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

import android.widget.RadioGroup;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.assist.GameTypeCheckedChangedListener;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventFantasyParams;
import com.garlavo.android.nfl.library.tracker.adobe.type.FantasyPageName;

class FantasyTabWeeklyPickEmFragment$1 extends GameTypeCheckedChangedListener {

    FantasyTabWeeklyPickEmFragment$1(FantasyTabWeeklyPickEmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId, int lastCheckedId, int selectedIndex) {
        // Reacts only to the weekly pick'em sub-tab group, so binding this listener to another
        // radio group has no effect.
        if(group.getId() == R.id.fantasy_tab_weeklypickem_sub_tab_btn_radiogroup) {
            // The buttons map to pager positions 0, 1 and 2, the same order the fragment's
            // onPageSelected uses to check them back after a swipe.
            switch(checkedId) {
                case R.id.fantasy_tab_weeklypickem_sub_tab_btn_my_picks:
                    this.fragment.mWeekPickEmSubTabsPager.setCurrentItem(0);
                    // An event is tracked each time this branch runs, whether the user tapped the
                    // button or code checked it, as showContent does with My Picks.
                    AdobeAnalyticsTrackerImpl.getInstance().trackFantasyevent(EventFantasyParams.newInstance(FantasyPageName.FANTASYPICKEM_MYPICKS));
                    break;
                case R.id.fantasy_tab_weeklypickem_sub_tab_btn_groups:
                    this.fragment.mWeekPickEmSubTabsPager.setCurrentItem(1);
                    AdobeAnalyticsTrackerImpl.getInstance().trackFantasyevent(EventFantasyParams.newInstance(FantasyPageName.FANTASYPICKEM_GROUPS));
                    break;
                case R.id.fantasy_tab_weeklypickem_sub_tab_btn_leaderboard:
                    this.fragment.mWeekPickEmSubTabsPager.setCurrentItem(2);
                    AdobeAnalyticsTrackerImpl.getInstance().trackFantasyevent(EventFantasyParams.newInstance(FantasyPageName.FANTASYPICKEM_LEADERBOARD));
            }
        }

    }

    /**
     * Host fragment whose pager this listener drives; set once in the constructor.
     */
    final FantasyTabWeeklyPickEmFragment fragment;
}
