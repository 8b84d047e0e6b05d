/*
 * Games page that hosts a single GamesScheduleFragment in its container and relays that schedule's
 * game selections to the host activity. The fragment's own arguments are passed straight to the
 * schedule fragment. refreshImmediately forwards to the schedule fragment once one exists.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;

/**
 * Fragment which holds the games schedule
 */
public class GamesFragment extends NFLBaseFragment implements GamesScheduleFragment.GamesScheduleEventsListener
{

    private GamesScheduleFragment mScheduleFragment;
    private GamesScheduleFragment.GamesScheduleEventsListener mEventsListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host activity must implement the schedule listener; if it does not, the cast throws
        // ClassCastException at attach.
        mEventsListener = (GamesScheduleFragment.GamesScheduleEventsListener) activity;
    }

    @Override
    public void onDetach()
    {
        mEventsListener = null;

        super.onDetach();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.nl_fragment_games, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        initComponent(view);
    }

    @Override
    public void onGameSelected(String season, String week, Game game, boolean withAnimation)
    {
        // Pass-through: this fragment is the schedule's listener and hands every selection to the
        // activity unchanged.
        mEventsListener.onGameSelected(season, week, game, withAnimation);
    }

    public void refreshImmediately()
    {
        // Null until the view has been created, so an early refresh does nothing.
        if (mScheduleFragment != null)
        {
            mScheduleFragment.refreshImmediately();
        }
    }

    /**
     * Init components and the like
     */
    private void initComponent(View view)
    {
        // The tablet page passes true, true here instead of false, false. commitAllowingStateLoss
        // avoids an exception if the fragment's state has already been saved, at the cost of
        // possibly losing this transaction.
        mScheduleFragment = GamesScheduleFragment.newInstance(getArguments(), false, false);

        // Show schedule fragment
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, mScheduleFragment).commitAllowingStateLoss();
    }
}
