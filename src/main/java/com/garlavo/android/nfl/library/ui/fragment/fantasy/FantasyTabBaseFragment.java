/*
 * Base for the screens shown inside the fantasy host. On attach it takes the parent fragment as
 * its FactasyListener, so subclasses can request tab switches through getListener until detach.
 * When its view is created, it sets the activity's navigation-bar back icon and title from the
 * isEnableBackIcon and getTabName overrides. It locks the left drawer while the back icon shows
 * and unlocks it when the view is destroyed. Clicks on views bound with bindClickListener go to
 * its onClick, which subclasses override.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garlavo.android.nfl.basename.activity.MainActivity_Base;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.NFLNavigationBar;

public abstract class FantasyTabBaseFragment extends NFLBaseFragment implements View.OnClickListener {

    private FactasyListener mFactasyListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires the parent fragment to implement FactasyListener; otherwise the cast throws.
        mFactasyListener = (FactasyListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFactasyListener =null;
    }

    protected FactasyListener getListener() {
        return mFactasyListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateNavigationBar();
    }

    /**
     * update navigation bar according to configuration
     */
    private void updateNavigationBar() {
        MainActivity_Base mainActivity_base = (MainActivity_Base) getActivity();
        NFLNavigationBar navigationBar = mainActivity_base.getNavigationBar();
        navigationBar.setBack(isEnableBackIcon());
        // The title is changed only when a subclass supplies a name; otherwise the bar keeps its
        // current text.
        if (getTabName() != null) {
            navigationBar.setText(getTabName());
        }



        mainActivity_base.setLeftDrawerLayoutEnabled(!isEnableBackIcon());
    }

    @Override
    public void onDestroyView() {
        /**
         * Always enable the left navigation while leaving the tab fragment,
         */
        ((MainActivity_Base) getActivity()).setLeftDrawerLayoutEnabled(true);
        super.onDestroyView();
    }

    protected String getTabName() {
        return null;
    }

    protected boolean isEnableBackIcon() {
        return false;
    }


    /**
     * bind click listener to view
     *
     * @param view
     */
    protected void bindClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * bind click listener to view
     *
     * @param id
     */
    protected void bindClickListener(int id) {
        // Only positive ids are looked up, and this works only after the view exists, since
        // getView() is used.
        if (id > 0) {
            bindClickListener(getView().findViewById(id));
        }
    }

    @Override
    public void onClick(View v) {
    }
}
