/*
 * Shows the tablet settings layout, records a settings-menu analytics action each time its view is
 * created, and passes the SettingsView's change events to the hosting activity. The activity is
 * captured as the events listener in onAttach and cleared in onDetach, so the listener handed to
 * the SettingsView in onViewCreated is always the currently attached activity.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.SettingsView;

public class SettingsFragmentTablet extends NFLBaseFragment {

    private SettingsView.ISettingsEventsListener mEventsListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ISettingsEventsListener, otherwise this cast throws
        // ClassCastException at attach time.
        mEventsListener = (SettingsView.ISettingsEventsListener)activity;
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so the fragment stops referring to an activity it is no
        // longer attached to.
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_settings_tablet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, so each re-creation of the view records another
        // settings-menu action.
        AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.SETTINGSMENU, "settings");
        initComponent(view);
    }

    private void initComponent(View rootView){
        SettingsView settingsView = (SettingsView)rootView.findViewById(R.id.settings);
        // The layout must contain a SettingsView with id settings; the listener wired here was set
        // in onAttach, which the fragment lifecycle runs before onViewCreated.
        settingsView.setOnSettingsChangedListener(mEventsListener);
    }
}
