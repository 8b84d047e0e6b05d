/*
 * Hosts the fantasy screens as child fragments in one container and switches between them through
 * tabTo. Once the view is created, the initComponent hook runs first. The first screen is then
 * chosen from the account's login state: the selector when logged in, the login screen otherwise.
 * Login and selector replace the container's content without a back-stack entry. Fantasy football,
 * weekly pick'em and no-team first clear any stacked tabs, then are added on top with a tagged
 * back-stack entry. Back presses pop those stacked entries first and reach the base behaviour only
 * when none remain.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garlavo.android.nfl.basename.activity.MainActivity_Base;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.fantasy.NFLFantasyAccount;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;

public class FantasyBaseFragment extends NFLBaseFragment implements FactasyListener {

    private FantasyTabBaseFragment mLoginFragment;
    private FantasyTabBaseFragment mSelectorFragment;

    /**
     * Stacked tabs, kept so removedAllSubTabs can find and remove any that are still added.
     */
    private FantasyTabBaseFragment mNoTeamFragment;
    private FantasyTabBaseFragment mFantasyFootballFragment;
    private FantasyTabBaseFragment mWeeklyPickEmFragment;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
        // Runs after initComponent, so subclass setup is finished before the first tab is shown.
        setDefault();
    }

    private void setDefault() {
        if (isLogin()) {
            tabTo(FantasyTab.SELECTOR_TAB);
        } else {
            tabTo(FantasyTab.LOGIN_TAB);
        }
    }

    /**
     * The commit runs asynchronously; a null fragment is ignored.
     */
    protected void removeFragment(NFLBaseFragment fragment) {
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * No back-stack entry is recorded, so Back cannot return to whatever was replaced.
     */
    protected void replaceFragment(NFLBaseFragment fragment) {
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.left_fragment_container2, fragment).commit();
        }
    }

    /**
     * The tag names both the fragment and its back-stack entry, so each added tab takes exactly
     * one Back press to undo.
     */
    protected void addFragment(NFLBaseFragment fragment, String tag) {
        if (fragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.left_fragment_container2, fragment, tag);
            ft.addToBackStack(tag);
            ft.commit();
        }
    }

    /**
     * Hook for subclasses, called from onViewCreated before the first tab is chosen; empty by
     * default.
     */
    protected void initComponent(View view) {
    }

    @Override
    public void tabTo(FantasyTab tab) {
        // Each of the five FantasyTab values has a case, and the default branch does nothing.
        switch (tab) {
            case FANTASY_FOOTBALL_TAB:
                tabToFantasyFootball();
                break;
            case WEEKLY_PICK_EM_TAB:
                tabToWeeklyPickEm();
                break;
            case LOGIN_TAB:
                tabToLogin();
                break;
            case NO_TEAM_TAB:
                tabToNoTeam();
                break;
            case SELECTOR_TAB:
                tabToSelector();
                break;
            default:
                break;
        }
    }

    private boolean isLogin() {
        // Reads the shared fantasy account's login flag on every call, so the result reflects the
        // current state.
        return NFLFantasyAccount.getInstance().isLogin();
    }

    private void tabToFantasyFootball() {
        removedAllSubTabs();
        mFantasyFootballFragment = new FantasyTabFantasyFootballFragment();
        addFragment(mFantasyFootballFragment, "FantasyFootballTab");
    }

    private void tabToWeeklyPickEm() {
        removedAllSubTabs();
        mWeeklyPickEmFragment = new FantasyTabWeeklyPickEmFragment();
        addFragment(mWeeklyPickEmFragment, "WeeklyPickEmTab");
    }

    private void tabToLogin() {
        // The replace below can leave a stacked tab behind, so after a sign-out its content
        // would still show.
        removedAllSubTabs();
        mLoginFragment = new FantasyTabLoginFragment();
        replaceFragment(mLoginFragment);
    }

    private void tabToNoTeam() {
        removedAllSubTabs();
        mNoTeamFragment = new FantasyTabNoTeamFragment();
        addFragment(mNoTeamFragment, "NoTeamTab");

    }

    private void tabToSelector() {
        // Replaces the container's current fragment; unlike the other switches, it does not clear
        // the child back stack first.
        mSelectorFragment = new FantasyTabSelectorFragment();
        replaceFragment(mSelectorFragment);
    }

    private void removedAllSubTabs() {
        // Stacked tabs own every child back-stack entry; drop them along with the tabs.
        getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // The null check skips tabs that were never created, and isAdded skips tabs that are
        // already gone.
        if (mFantasyFootballFragment != null && mFantasyFootballFragment.isAdded()) {
            removeFragment(mFantasyFootballFragment);
        }

        if (mWeeklyPickEmFragment != null && mWeeklyPickEmFragment.isAdded()) {
            removeFragment(mWeeklyPickEmFragment);
        }

        if (mNoTeamFragment != null && mNoTeamFragment.isAdded()) {
            removeFragment(mNoTeamFragment);
        }

    }

    @Override
    public boolean onBackPressed() {
        // Each Back press pops one stacked tab and resets the activity's navigation, which
        // requires the host activity to be a MainActivity_Base. With an empty child back stack,
        // the press goes to the base class.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            ((MainActivity_Base) getActivity()).resetNavigation();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

}
