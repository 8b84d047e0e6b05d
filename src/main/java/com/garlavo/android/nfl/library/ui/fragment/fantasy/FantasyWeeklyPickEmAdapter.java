/*
 * Supplies the three weekly pick'em pages, My Picks, Groups and Leaderboard, at positions 0, 1 and
 * 2. Each page gets its own argument Bundle holding the same user-game object. References to the
 * created fragments are kept so notifyScoreSetChanged can pass an edit-mode change on to them.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickUserGame;
import com.garlavo.android.nfl.library.ui.fragment.fantasy.weeklypickem.FantasyWeeklyPickBaseFragment;
import com.garlavo.android.nfl.library.ui.fragment.fantasy.weeklypickem.FantasyWeeklyPickGroupsFragment;
import com.garlavo.android.nfl.library.ui.fragment.fantasy.weeklypickem.FantasyWeeklyPickLeaderboardFragment;
import com.garlavo.android.nfl.library.ui.fragment.fantasy.weeklypickem.FantasyWeeklyPickMyPicksFragment;
import com.garlavo.common.application.extra.Extras;

class FantasyWeeklyPickEmAdapter extends FragmentPagerAdapter {
    private static final int S_PAGER_COUNT = 3;
    /**
     * Shared by all three pages through their arguments; fixed for this adapter's lifetime.
     */
    private final FantasyWeeklyPickUserGame mUserGames;
    private FantasyWeeklyPickBaseFragment mMyPickFragment;
    private FantasyWeeklyPickBaseFragment mGroupsFragment;
    private FantasyWeeklyPickBaseFragment mLeaderboardFragment;


    public FantasyWeeklyPickEmAdapter(FantasyWeeklyPickUserGame userGames, FragmentManager fm) {
        super(fm);
        mUserGames = userGames;
    }

    /**
     * Skips pages never created through getItem and pages not currently added, so only attached
     * fragments receive the flag.
     */
    public void notifyScoreSetChanged(boolean isUserPickEditMode) {
        if (mMyPickFragment != null && mMyPickFragment.isAdded()) {
            mMyPickFragment.notifyDataSetChanged(isUserPickEditMode);
        }
        if (mGroupsFragment != null && mGroupsFragment.isAdded()) {
            mGroupsFragment.notifyDataSetChanged(isUserPickEditMode);
        }
        if (mLeaderboardFragment != null && mLeaderboardFragment.isAdded()) {
            mLeaderboardFragment.notifyDataSetChanged(isUserPickEditMode);
        }
    }
    /**
     * A new Bundle per page, because each fragment takes its own arguments object.
     */
    private Bundle getArguments() {
        Bundle args = new Bundle();
        args.putSerializable(Extras.key(K.FANTASY.USER_GAMES), mUserGames);
        return args;
    }

    /**
     * Records each new fragment in its field before returning it; the field stays null until
     * getItem runs for that position.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                mMyPickFragment = new FantasyWeeklyPickMyPicksFragment();
                mMyPickFragment.setArguments(getArguments());
                return mMyPickFragment;
            case 1:
                mGroupsFragment = new FantasyWeeklyPickGroupsFragment();
                mGroupsFragment.setArguments(getArguments());
                return mGroupsFragment;
            case 2:
                mLeaderboardFragment = new FantasyWeeklyPickLeaderboardFragment();
                mLeaderboardFragment.setArguments(getArguments());
                return mLeaderboardFragment;
        }
        // Any position outside 0–2 yields no page; getCount returns 3, so the pager does not
        // request one.
        return null;
    }

    @Override
    public int getCount() {
        return S_PAGER_COUNT;
    }
}
