/*
 * A pull-to-refresh list that replaces the library's default loading texts with the app's string
 * resources. The library builds its loading layouts through createLoadingLayout, which this class
 * intercepts to set the pull, release and refreshing labels for the direction that layout serves.
 * The constructors only forward to the matching library constructors.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.garlavo.android.nfl.gamepass.R;

public class NFLPullToRefreshListView extends PullToRefreshListView {
    public NFLPullToRefreshListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NFLPullToRefreshListView(final Context context, final PullToRefreshBase.Mode mode,
            final PullToRefreshBase.AnimationStyle style) {
        super(context, mode, style);
    }

    public NFLPullToRefreshListView(final Context context, final PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public NFLPullToRefreshListView(final Context context) {
        super(context);
    }

    @Override
    protected LoadingLayout createLoadingLayout(final Context context, final PullToRefreshBase.Mode mode,
            final TypedArray attrs) {
        // The library's layout is kept as it is; only its three labels are overwritten after it is
        // created.
        LoadingLayout layout = super.createLoadingLayout(context, mode, attrs);
        initPullRefreshLabels(layout, mode);
        return layout;
    }

    /**
     * Public, so a layout created elsewhere can be relabelled the same way; a null layout or mode
     * leaves everything unchanged.
     */
    public void initPullRefreshLabels(LoadingLayout layout, PullToRefreshBase.Mode mode) {
        if (layout != null && mode != null) {
            switch (mode) {
                // A layout serving a pull from the start of the list gets the pull-down texts.
                case PULL_FROM_START:
                    layout.setPullLabel(getContext().getString(R.string.COMP_PULL_TO_REFRESH_PULL_DOWN_REFRESH));
                    layout.setReleaseLabel(getContext().getString(R.string.COMP_PULL_TO_REFRESH_PULL_DOWN_RELEASE));
                    layout.setRefreshingLabel(getContext().getString(R.string.COMP_PULL_TO_REFRESH_PULL_DOWN_REFRESHING));
                    break;
                // A layout serving a pull from the end of the list gets the pull-up texts.
                case PULL_FROM_END:
                    layout.setPullLabel(getContext().getString(R.string.COMP_PULL_TO_REFRESH_PULL_UP_REFRESH));
                    layout.setReleaseLabel(getContext().getString(R.string.COMP_PULL_TO_REFRESH_PULL_UP_RELEASE));
                    layout.setRefreshingLabel(getContext().getString(R.string.COMP_PULL_TO_REFRESH_PULL_UP_REFRESHING));
                    break;
                // Any other mode keeps the labels the library set.
                default:
                    break;
            }
        }
    }
}
