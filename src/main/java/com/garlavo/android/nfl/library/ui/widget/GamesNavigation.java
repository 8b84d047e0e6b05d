/*
 * Week-navigation bar for a game schedule, made of left and right arrows and a week-picker popup,
 * all reporting to one OnGameNavigationListener. Arrow taps are forwarded as move events. The
 * calendar icon opens an NFLWeekCalendar popup aligned under it, and a week picked there closes
 * the popup and is forwarded as a week position. The icon's image level marks the popup as open
 * (1) or closed (0), and the dismiss listener resets it. Views and the popup are built in
 * onFinishInflate, so the setters need inflation to have finished.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.bean.season.Seasons;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.util.ViewUtil;

public class GamesNavigation extends LinearLayout {

    private View mLeftBtn;
    private View mRightBtn;

    private TextView mWeek;
    private TextView mDateRange;
    ImageView mCalendar;


    NFLWeekCalendar mWeekCalendar;
    /**
     * Reused buffer for the icon's screen coordinates, refilled on each calendar tap.
     */
    final int[] mLocation = new int[2];
    /**
     * Optional; each forward checks for null, so the bar works without a listener.
     */
    OnGameNavigationListener mOnGameScheduleChangedListener;

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.games_calender_left:
                    if (mOnGameScheduleChangedListener != null) {
                        mOnGameScheduleChangedListener.onMovedToLeft();
                    }
                    break;
                case R.id.games_calender_right:
                    if (mOnGameScheduleChangedListener != null) {
                        mOnGameScheduleChangedListener.onMovedToRight();
                    }
                    break;
                case R.id.games_calender:
                    mCalendar.getLocationOnScreen(mLocation);
                    // Right-aligns the popup with the icon: with the icon at x 600 and 48 wide,
                    // and a popup 400 wide, xpos is 600 - 400 + 48 = 248. ypos puts the popup's
                    // top at the icon's bottom edge.
                    int xpos = mLocation[0] - mWeekCalendar.getWidth() + mCalendar.getWidth();
                    int ypos = mLocation[1] + mCalendar.getHeight();
                    mWeekCalendar.showAtLocation(mCalendar, Gravity.TOP | Gravity.LEFT, xpos, ypos);
                    // Level 1 shows the icon as open; mOnDismissListener sets it back to 0 however
                    // the popup closes.
                    ViewUtil.setImageLevel(mCalendar, 1);
                    AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.CALENDARCLICK, "calendar");
                    break;
            }
        }
    };

    private WeekCalendarView.OnWeekChangedListener mOnWeekChangedListener = new WeekCalendarView.OnWeekChangedListener() {
        @Override
        public void onWeekChanged(Season season, Week week, int position) {

            // Closes the picker once a week is chosen; only the position is forwarded, the season
            // and week objects are dropped.
            if (mWeekCalendar.isShowing()) {
                mWeekCalendar.dismiss();
            }
            if (mOnGameScheduleChangedListener != null) {
                mOnGameScheduleChangedListener.onWeekChanged(position);
            }
        }
    };
    private PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {

            ViewUtil.setImageLevel(mCalendar, 0);
        }
    };

    public GamesNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Inflates with attachToRoot false and then adds the result, so the layout's root becomes
        // one child of this LinearLayout.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.nl_comp_games_navigation, this, false));

        // The arrows are kept as returned, null when absent, for the enable setters below.
        mLeftBtn = bindViewClickListener(R.id.games_calender_left);
        mRightBtn = bindViewClickListener(R.id.games_calender_right);
        mWeek = (TextView) findViewById(R.id.games_week);
        mDateRange = (TextView) findViewById(R.id.games_week_time);
        mCalendar = (ImageView) findViewById(R.id.games_calender);
        // Bound directly rather than through bindViewClickListener, so the icon must exist in the
        // layout.
        mCalendar.setOnClickListener(mOnClickListener);

        mWeekCalendar = new NFLWeekCalendar(getContext());
        mWeekCalendar.setOnWeekChangedListener(mOnWeekChangedListener);
        mWeekCalendar.setOnDismissListener(mOnDismissListener);
    }

    public void setLeftButtonEnabled(boolean enabled) {

        mLeftBtn.setEnabled(enabled);
    }

    public void setRightButtonEnabled(boolean enabled) {

        mRightBtn.setEnabled(enabled);
    }

    /**
     * Updates both labels and moves the popup's selection to weekPosition, so the bar and the
     * popup show the same week.
     */
    public void setWeek(String weekStr, String date, int weekPosition) {

        mWeek.setText(weekStr);
        mDateRange.setText(date);
        mWeekCalendar.setWeekPosition(weekPosition);
    }

    public void setSeasons(Seasons mySeasons, int currentSeason) {

        mWeekCalendar.setSeasons(mySeasons, currentSeason);
    }

    public void setSeason(Season season, int position, boolean force) {
        // Passed straight through; what force does is decided by NFLWeekCalendar.
        mWeekCalendar.setSeason(season, position, force);
    }

    public void setOnGamesNavigationListener(OnGameNavigationListener listener) {

        this.mOnGameScheduleChangedListener = listener;
    }

    private View bindViewClickListener(int resId) {

        View view = findViewById(resId);
        if (view != null) {
            view.setOnClickListener(mOnClickListener);
        }
        return view;
    }

    public interface OnGameNavigationListener {
        void onMovedToLeft();

        void onWeekChanged(int weekPosition);

        void onMovedToRight();
    }
}
