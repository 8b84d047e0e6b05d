/*
 * Shows the program guide for one Epgs object taken from the fragment arguments, highlighting and
 * scrolling to the entry the adapter reports as current. Two broadcasts keep it up to date: a
 * locale-time setting change re-renders the times, and the per-minute time tick rechecks the
 * current entry. mCurrentPosition is shared by initComponent and the receiver, so the highlight
 * and scroll move only when the current index actually changes.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.arguments.NetworkArguments;
import com.garlavo.android.nfl.library.ui.adapter.GuideListAdapter;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;

public class NetworkGuideFragment extends NFLBaseFragment {

    ListView mListView;
    GuideListAdapter mGuideListAdapter;
    /**
     * -1 means nothing has been recorded yet, so the first check applies whenever the adapter
     * returns any other index.
     */
    int mCurrentPosition = -1;
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase(Extras.key(K.SETTINGS.LOCALE_TIME))) {
                if (mGuideListAdapter != null) {
                    // The setting is re-read on every broadcast rather than cached.
                    mGuideListAdapter.setLocalTime(SettingsUtil.isLocaleTime(getActivity()));
                    mGuideListAdapter.notifyDataSetChanged();
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_TIME_TICK)) {
                // ACTION_TIME_TICK arrives once a minute, and comparing against the stored index
                // keeps the user's scroll untouched while the current program stays the same.
                int currentPosition = mGuideListAdapter.getCurrentSchedulePosition();
                if (currentPosition != mCurrentPosition) {
                    mCurrentPosition = currentPosition;
                    mGuideListAdapter.setCurrentPosition(currentPosition);
                    // For example, index 5 selects row 4 and index 0 stays at row 0.
                    mListView.setSelection(Math.max(currentPosition - 1, 0));
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nl_common_listview, container, false);
        // The loading indicator is hidden at once because the list data is already in the
        // arguments and is bound in initComponent.
        view.findViewById(R.id.nl_loading_container).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.SETTINGS.LOCALE_TIME)));
        registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        initComponent(view);
    }

    private void initComponent(View parent) {
        NetworkArguments arguments = NetworkArguments.newInstance(getArguments());
        mListView = (ListView) parent.findViewById(R.id.nl_listview);
        // The adapter is built from the epg carried in the parsed arguments.
        mGuideListAdapter = new GuideListAdapter(getActivity(), arguments.epg);
        mGuideListAdapter.setLocalTime(SettingsUtil.isLocaleTime(getActivity()));
        mListView.setAdapter(mGuideListAdapter);
        int currentPosition = mGuideListAdapter.getCurrentSchedulePosition();
        if (mCurrentPosition != currentPosition) {
            mCurrentPosition = currentPosition;
            mGuideListAdapter.setCurrentPosition(currentPosition);
            // Keep one entry above the current program visible
            mListView.setSelection(Math.max(currentPosition - 1, 0));
        }
    }
}
