// Stand-in for the pull-to-refresh library's LoadingLayout (the library is not served by Maven
// Central): the row over or under the list that tells to pull, to release, or that it is
// refreshing. Its height follows the pull; it is collapsed while nothing happens.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Only a text label shows, where the library's LoadingLayout, which is abstract, adds an image and
 * a spinner.
 */
public class LoadingLayout extends FrameLayout {

    private final TextView mLabel;

    /**
     * The labels start as fixed English text here; the library reads them from its string
     * resources.
     */
    private CharSequence mPullLabel = "Pull to refresh";
    private CharSequence mReleaseLabel = "Release to refresh";
    private CharSequence mRefreshingLabel = "Loading…";

    public LoadingLayout(Context context) {
        super(context);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setText(mPullLabel);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void setPullLabel(CharSequence label) {
        mPullLabel = label;
        mLabel.setText(label);
    }

    public void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label;
    }

    public void setRefreshingLabel(CharSequence label) {
        mRefreshingLabel = label;
    }

    /**
     * Shows this much of the row, 0 collapses it. The label says whether letting go refreshes.
     */
    public void setPulled(int height, boolean releaseToRefresh) {
        setHeight(height);
        mLabel.setText(releaseToRefresh ? mReleaseLabel : mPullLabel);
    }

    public void refreshing(int height) {
        setHeight(height);
        mLabel.setText(mRefreshingLabel);
    }

    public void reset() {
        setPulled(0, false);
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        setLayoutParams(params);
    }
}
