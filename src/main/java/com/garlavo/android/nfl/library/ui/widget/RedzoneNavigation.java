/*
 * Navigation bar with a season button that opens a popup of seasons, and a watch-live button. The
 * base class's mSeasons are converted to plain Season objects once, in the constructor. Picking a
 * season sets the button text and reports the position to the navigation listener. setPageSelected
 * syncs the button and popup with a position chosen elsewhere. setRedzoneLive turns watch-live on
 * only when the permission check passes and the week is live and available.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.RedZoneSeasons;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.util.PermissionUtil;

public class RedzoneNavigation extends BaseRedzoneNavigation {

    Button mSeasonSelector;

    private NFLSeasonsSelectorPopupWindow<Season> mSeasonSelectorWindow;

    public RedzoneNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads mSeasons as left by the base constructor. A null array gives the popup a null
        // list, and later changes to mSeasons are not copied into it.
        mSeasonSelectorWindow = new NFLSeasonsSelectorPopupWindow<>(context, convertSeasons(mSeasons), null);
        mSeasonSelectorWindow.setOnSelectorItemSelectedListener(mSeasonSelectorListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The buttons exist only after this inflation, and onClick and setPageSelected dereference
        // them.
        View.inflate(getContext(), R.layout.nl_comp_redzone_navigation, this);

        mSeasonSelector = (Button) findViewById(R.id.redzone_season_spinner);
        mSeasonSelector.setOnClickListener(this);

        mWatchLive = (Button) findViewById(R.id.redzone_watch_live);
        mWatchLive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redzone_season_spinner:
                // Opens the season list as a drop-down under the season button.
                mSeasonSelectorWindow.showAsDropDown(v);
                break;
            case R.id.redzone_watch_live:
                if (mRedzoneNavigationListener != null) {
                    mRedzoneNavigationListener.onWatchLive(true);
                }
                break;
        }
    }

    @Override
    public void setPageSelected(int position) {
        // Negative positions are ignored, and so is every position while no seasons are loaded (a
        // TV-provider user has none). Any other position must be below mSeasons.length.
        if (position >= 0 && mSeasons != null) {
            mSeasonSelector.setText(mSeasons[position].getSeason());
            mSeasonSelectorWindow.setSelect(position);
        }
    }

    @Override
    public void setRedzoneLive(RedZoneWeeks.RedZoneWeek week) {
        // When the permission check fails, resetRedZoneLive(false) from the base class decides the
        // button state instead.
        if (PermissionUtil.checkPermissionAccess(2, true)) {
            if (week != null && week.isLive() && week.isAvailable()) {
                mWatchLive.setEnabled(true);
            } else {
                mWatchLive.setEnabled(false);
            }
        } else {
            resetRedZoneLive(false);
        }
    }

    private NFLSelectorPopupWindow.OnSelectorItemSelectedListener<Season> mSeasonSelectorListener = new NFLSelectorPopupWindow.OnSelectorItemSelectedListener<Season>() {
        @Override
        public void onSelected(Season item, int position) {
            // Updates the button text from the chosen item before the listener hears of the new
            // position.
            mSeasonSelector.setText(item.getSeason());
            if (mRedzoneNavigationListener != null) {
                mRedzoneNavigationListener.onPageChenged(position);
            }
        }
    };

    /**
     * Maps each red-zone season to a Season holding the same season value, in the same order. A
     * null input returns null and an empty input returns an empty array.
     */
    private static Season[] convertSeasons(RedZoneSeasons.RedZoneSeason[] seasons) {
        if (seasons == null) {
            return null;
        }
        Season[] season = new Season[seasons.length];
        for (int i = 0, size = season.length; i < size; i++) {
            season[i] = new Season(seasons[i].getSeason());
        }
        return season;
    }
}
