/*
 * Abstract navigation bar for red-zone content. It reads the season list and an auto-play config
 * flag once, when it is constructed. It keeps a watch-live button whose enabled state and label it
 * switches together, and it reports navigation events to one listener. Subclasses must assign
 * mWatchLive before resetRedZoneLive is called. They also decide how a week's live state and a
 * selected page are shown.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.bean.RedZoneSeasons;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

public abstract class BaseRedzoneNavigation extends LinearLayout implements View.OnClickListener {

    protected Button mWatchLive;

    protected IRedzoneNavigationListener mRedzoneNavigationListener;

    protected final RedZoneSeasons.RedZoneSeason[] mSeasons;
    protected final boolean mAutoPlayLive;


    public BaseRedzoneNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        RedZoneSeasons seasons = CustomData.getCurrentInstance().getRedZoneSeasons();
        // mSeasons is null when CustomData has no season data, so subclasses must check it before
        // use.
        mSeasons = (seasons != null) ? seasons.getRedZoneSeasons() : null;
        // Read only here, so later config changes are not seen by an existing view.
        mAutoPlayLive = ParseUtil.parseBoolean(ConfigManager.getValue("isAutoPlayRedZoneLive"));
    }

    /**
     * Holds one listener; a new call replaces the previous one, and null is allowed.
     */
    public void setOnRedzoneNavigationListener(IRedzoneNavigationListener listener) {
        mRedzoneNavigationListener = listener;
    }

    public void resetRedZoneLive(boolean enabled) {
        Resources resources = getResources();
        mWatchLive.setEnabled(enabled);
        // Enabling shows the watch-live label, and disabling swaps it for the no-subscription
        // text.
        mWatchLive.setText(enabled ? resources.getString(R.string.WATCH_LIVE) : resources.getString(R.string.VIDEO_NO_SUBSCRIPTION_CONTENT));
        // Selection is cleared only when disabling; enabling leaves the selected state as it was.
        if (!enabled) {
            mWatchLive.setSelected(false);
        }
    }

    public void setWatchLivesetSelected(boolean selected) {
    }

    public interface IRedzoneNavigationListener {
        void onWatchLive(boolean watch);

        void onDenyToLive();

        void onPageChenged(int page);
    }

    public abstract void setRedzoneLive(RedZoneWeeks.RedZoneWeek week);

    public abstract void setPageSelected(int page);
}
