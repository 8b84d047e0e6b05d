/*
 * A focusable popup window that hosts a WeekCalendarView, with its size, background and animation
 * taken from resources. Season and week setters pass straight through to the calendar view. Each
 * of the three show methods refreshes the view just after showing, so data set while the popup was
 * hidden shows up when it opens.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.bean.season.Seasons;

public class NFLWeekCalendar extends PopupWindow {

    private WeekCalendarView mCalendarView;

    public NFLWeekCalendar(Context context) {
        super(context);
        Resources resource = context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        setFocusable(true);
        setAnimationStyle(R.style.nl_popup_animation);
        setWidth(resource.getDimensionPixelSize(R.dimen.nl_week_chooser_popup_w));
        setHeight(resource.getDimensionPixelSize(R.dimen.nl_searach_team_play_type_window_height));
        setBackgroundDrawable(resource.getDrawable(R.drawable.nl_common_pop_bg));
        // Inflated with no parent, so the popup's size comes from the setWidth and setHeight calls
        // above.
        mCalendarView = (WeekCalendarView) inflater.inflate(R.layout.nl_comp_week_calender, null, false);
        setContentView(mCalendarView);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // Refreshing after super shows the popup makes it open with the latest seasons and week.
        mCalendarView.notifyDatasetChanged();
    }

    /**
     * The four-argument showAsDropDown exists only from API level 19, which is why the lint check
     * is suppressed.
     */
    @SuppressLint("NewApi")
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        mCalendarView.notifyDatasetChanged();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        mCalendarView.notifyDatasetChanged();
    }

    public void setSeasons(Seasons seasons, int initPageIndex) {
        mCalendarView.setSeasons(seasons, initPageIndex);
    }

    public void setSeason(Season season, int weekPosition, boolean matching) {
        mCalendarView.setSeason(season, weekPosition, matching);
    }

    public void setWeekPosition(int weekPosition) {
        mCalendarView.setWeekPosition(weekPosition);
    }

    public void setOnWeekChangedListener(WeekCalendarView.OnWeekChangedListener onWeekChangedListener) {
        mCalendarView.setOnWeekChangedListener(onWeekChangedListener);
    }

}
