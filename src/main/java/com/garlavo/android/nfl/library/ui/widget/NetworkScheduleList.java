/*
 * A container that builds its schedule list lazily on the first show. That call inflates the
 * layout, creates a GuideListAdapter for the given Epgs with the local-time choice, and marks the
 * current schedule entry. Later show calls only make the list visible and ignore their arguments.
 * hideAllViews drops the list so the next show rebuilds it with fresh data.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.network.Epgs;
import com.garlavo.android.nfl.library.ui.adapter.GuideListAdapter;

public class NetworkScheduleList extends LinearLayout {

    private AdapterLinearLayout mListView;

    private GuideListAdapter mGuideListAdapter;

    public NetworkScheduleList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isScheduleVisibile() {
        return mListView != null && mListView.isShown();
    }

    public void setListVisibile(boolean isListVisible) {
        if (mListView != null) {
            mListView.setVisibility(isListVisible ? VISIBLE : GONE);
        }
    }

    public void show(Epgs epgs, boolean showLocalTime) {
        // Only the first show, or the first after hideAllViews, uses epgs and showLocalTime.
        if (mListView == null) {
            inflate(getContext(), R.layout.nl_comp_container, this);
            mListView = (AdapterLinearLayout) findViewById(R.id.container);
            mGuideListAdapter = new GuideListAdapter(getContext(), epgs);
            mGuideListAdapter.setLocalTime(showLocalTime);
            // The adapter finds the entry that is on now and is then told to mark that same
            // position.
            int current = mGuideListAdapter.getCurrentSchedulePosition();
            mGuideListAdapter.setCurrentPosition(current);
            mListView.setAdapter(mGuideListAdapter);
        }
        mListView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }
    }

    public void hideAllViews() {
        // With the reference cleared, isScheduleVisibile returns false and the next show inflates
        // a new list.
        mListView = null;
        int count = getChildCount();
        // remove every child except the first, from the end so indices stay valid
        for (int i = count - 1; i >= 1; i--) {
            removeViewAt(i);
        }
    }
}
