/*
 * Hosts the network screen: it shows NetworkScheduleFragment in its container and, when that child
 * reports an archive show, adds a NetworkArchiveFragment on the child back stack and switches the
 * navigation bar to a back button with the show's name. Play events from both child fragments are
 * forwarded to mEventsListener, taken in onAttach from the activity or else the parent fragment.
 * Back presses pop the child stack and reset the main activity's navigation before falling back to
 * the base handling. Account broadcasts make the schedule fragment refresh its data.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.basename.activity.MainActivity;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.bean.arguments.NetworkArguments;
import com.garlavo.android.nfl.library.bean.network.Epgs;
import com.garlavo.android.nfl.library.bean.network.Program;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.NFLNavigationBar;
import com.garlavo.common.application.extra.Extras;

public class NetworkFragment extends NFLBaseFragment implements
        NetworkArchiveFragment.INetworkArchiveEvetnListener,
        NetworkScheduleFragment.INetworkScheduleEvetnsListener {

    /**
     * Kept so the account broadcast receiver can notify the schedule list.
     */
    NetworkScheduleFragment mScheduleFragment;
    /**
     * The activity is checked first, so it wins over a parent fragment that also implements the
     * interface.
     */
    private INetworkEventsListener mEventsListener;

    public static interface INetworkEventsListener extends
            NetworkArchiveFragment.INetworkArchiveEvetnListener,
            NetworkScheduleFragment.INetworkLiveEventListener {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof INetworkEventsListener) {
            mEventsListener = (INetworkEventsListener) activity;
        } else if (getParentFragment() instanceof INetworkEventsListener) {
            mEventsListener = (INetworkEventsListener) getParentFragment();
        } else {
            // Attaching fails immediately when neither the activity nor the parent fragment can
            // receive play events.
            throw new NullPointerException(
                    "the parent or activity should implement INetworkEventsListener");
        }

    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_network, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        initComponent(view);
    }

    @Override
    public boolean onBackPressed() {

        // While an archive page is stacked, back pops it and restores the main navigation bar,
        // consuming the press; with an empty child stack the base class decides.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.resetNavigation();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onPlayNetworkLive(boolean isLive) {
        mEventsListener.onPlayNetworkLive(isLive);
    }

    @Override
    public void onPlayNetworkArchive(AppConfig.AppConfig_Shows.Show.Season show, Program model) {
        mEventsListener.onPlayNetworkArchive(show, model);
    }

    /**
     * The navigation bar is only changed when hosted by MainActivity, but the archive fragment is
     * added in every case.
     */
    @Override
    public void onNetwrokArchiveSelected(AppConfig.AppConfig_Shows.Show archive) {
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) activity;
            NFLNavigationBar navigationBar = mainActivity.getNavigationBar();
            navigationBar.setBack(true);
            navigationBar.setText(archive.getName());
        }
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        Fragment fragment = new NetworkArchiveFragment();
        // The bundle carries the selected show and no program.
        fragment.setArguments(NetworkArguments.createNetworkArchiveBundle(archive, null));
        // Adding rather than replacing keeps the schedule fragment underneath, so popping the back
        // stack shows it again.
        trans.add(R.id.fragments_container, fragment);
        trans.addToBackStack("NetworkArchiveFragment");
        trans.commit();
    }

    @Override
    public boolean onNetworkGuideSelected(Epgs guise) {
        // Guide selections are not handled by this fragment.
        return false;
    }

    private void initComponent(View view) {
        mScheduleFragment = new NetworkScheduleFragment();
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        // Replace removes any fragment already in the container, so the container holds a single
        // schedule fragment.
        trans.replace(R.id.fragments_container, mScheduleFragment);
        trans.commit();
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // mScheduleFragment is assigned in initComponent right after the receiver is
            // registered, within the same onViewCreated call.
            mScheduleFragment.notifyDataSetChanged();
        }
    };
}
