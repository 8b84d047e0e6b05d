/*
 * Inflates the red zone layout and, once its view exists, puts a new RedzoneScheduleFragment into
 * fragments_container through the child fragment manager.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;

public class RedzoneFragment extends NFLBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_redzone, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle args) {
        super.onViewCreated(v, args);

        initComponent(v);
    }

    private void initComponent(View rootView) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // replace drops any fragment already in the container, so recreating the view does not
        // stack schedule fragments.
        transaction.replace(R.id.fragments_container, new RedzoneScheduleFragment());
        transaction.commit();
    }
}
