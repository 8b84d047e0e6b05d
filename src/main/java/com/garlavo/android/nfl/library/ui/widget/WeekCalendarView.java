/*
 * Shows a season-and-week picker: a ViewPager holds one page per season, and each page is a
 * ListView of that season's weeks. A single global week index (mCurrentWeekPosition) counts weeks
 * across all seasons laid end to end. WeekPagerAdapter.getSeasonPosition turns that index into a
 * season page and a row, and each WeekListAdapter keeps its season's starting offset to turn it
 * back. Tapping a row updates the global index, calls OnWeekChangedListener and records an
 * analytics action. setSeasons or setSeason must run after inflation and before
 * notifyDatasetChanged, because those paths use mViewPager, mTopContainer and mWeekPagerAdapter
 * without null checks.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.bean.season.Seasons;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.util.WeeksUtil;

import java.util.Arrays;
import java.util.Locale;

public class WeekCalendarView extends LinearLayout {
    private final LayoutInflater mInflater;

    ViewPager mViewPager;
    TextView mSeasonView;
    View mLeftArrow;
    View mRightArrow;
    WeekPagerAdapter mWeekPagerAdapter;

    /**
     * Index of the visible season page, or -1 until a page is set; the arrow buttons step from it.
     */
    int mCurrentPagePosition = -1;
    /**
     * Global week index across all seasons. For example, with seasons of 4 and 17 weeks, 5 means
     * the second season's row 1; -1 until set.
     */
    int mCurrentWeekPosition = -1;
    /**
     * Set only when a page is selected; while it is empty, getWeekDescription returns null.
     */
    String mSeasonName;

    OnWeekChangedListener mOnWeekChangedListener;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The arrows only move one page either way, and onPageSelected disables an arrow
                // on the first or last page.
                case R.id.week_calendar_arrow_left: mViewPager.setCurrentItem(mCurrentPagePosition - 1, true); break;
                case R.id.week_calendar_arrow_right: mViewPager.setCurrentItem(mCurrentPagePosition + 1, true); break;
            }
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Scrolls so the tapped row sits one row below the top; row 0 stays at 0.
            parent.setSelection(Math.max(position - 1, 0));
            WeekListAdapter adapter = (WeekListAdapter) parent.getAdapter();
            // Adds the season's offset to the row to get the global index, e.g. offset 4 plus row
            // 2 gives 6.
            int newPosition = adapter.getSeasonWeekIndex() + position;
            // Tapping the already current week does nothing, and the analytics action is sent only
            // when a listener is set.
            if (mCurrentWeekPosition != newPosition) {
                mCurrentWeekPosition = newPosition;
                if (mOnWeekChangedListener != null) {
                    Season season = adapter.getSeason();
                    Week week = adapter.getItem(position);
                    mOnWeekChangedListener.onWeekChanged(season, week, mCurrentWeekPosition);
                    AdobeAnalyticsTrackerImpl.getInstance().trackAction(
                            TrackerActionType.WEEKSELECT, getWeekDescription(week));
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mCurrentPagePosition = position;

            // With 3 pages, page 0 disables the left arrow and page 2 disables the right arrow.
            int count = mWeekPagerAdapter.getCount();
            boolean enabled = mCurrentPagePosition < count - 1;
            mRightArrow.setEnabled(enabled);

            enabled = mCurrentPagePosition > 0;
            mLeftArrow.setEnabled(enabled);

            Season season = mWeekPagerAdapter.getItem(position);
            mSeasonName = season.getSeason();
            mSeasonView.setText(season.getSeason());
        }
    };

    private View mTopContainer;


    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(getContext());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTopContainer = findViewById(R.id.week_calendar_top_container);

        View view = findViewById(R.id.week_calendar_season);
        // The instanceof test already rejects null, so the null check adds nothing.
        if (view != null && view instanceof TextView){
            mSeasonView = (TextView) view;
        }

        view = findViewById(R.id.week_calendar_viewpager);
        // Other methods use mViewPager without a null check, so the layout must contain this
        // ViewPager.
        if (view instanceof ViewPager) {
            mViewPager = (ViewPager) view;
            mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        }

        mLeftArrow = bindViewClickListener(R.id.week_calendar_arrow_left);
        mRightArrow = bindViewClickListener(R.id.week_calendar_arrow_right);
    }

    public void notifyDatasetChanged() {
        // Returns null once the index is at or beyond the total week count. A negative index maps
        // to season 0 with a negative row, which Math.max below clamps to row 0.
        int[] position = mWeekPagerAdapter.getSeasonPosition(mCurrentWeekPosition);
        if (position == null) {
            return;
        }

        int seasonIndex = position[0];
        int weekIndex = position[1];

        // The page changes only when the current week lies in another season.
        if (seasonIndex != mViewPager.getCurrentItem()) {
            mViewPager.setCurrentItem(seasonIndex);
        }

        // Only pages the ViewPager currently holds as children are refreshed; pages built later
        // take their selection in instantiateItem.
        int count = mViewPager.getChildCount();
        for (int index = 0; index < count; index++) {
            View view = mViewPager.getChildAt(index);
            ViewGroup group = (ViewGroup) view;
            ListView listView = (ListView) group.findViewById(R.id.listview);
            WeekListAdapter adapter = (WeekListAdapter) listView.getAdapter();
            adapter.notifyDataSetChanged();

            if (adapter.getSeasonIndex() == seasonIndex) {
                // The season that holds the current week scrolls it to one row below the top;
                // every other page scrolls back to its first row.
                listView.setSelection(Math.max(weekIndex - 1, 0));
            } else {
                listView.setSelection(0);
            }
        }
    }

    /**
     * 根据seasons设定WeekCalendar。
     *
     * @param seasons
     * @param currentWeek 实际的week index
     */
    public void setSeasons(Seasons seasons, int currentWeek) {
        // currentWeek is the global week index. The first call builds the adapter and jumps to the
        // default season; later calls replace the data, refresh live pages and keep the current
        // page.
        int selectedWeek;
        Season[] seasonArray = seasons.getSeason();

        selectedWeek = currentWeek;
        mCurrentWeekPosition = selectedWeek;

        if (mWeekPagerAdapter == null) {
            mWeekPagerAdapter = new WeekPagerAdapter(getContext(), seasonArray);
            mViewPager.setAdapter(mWeekPagerAdapter);

            int currentSeason = seasons.getDefaultSeasonIndex();
            // Set directly so the arrow buttons have a base page before any page-change callback
            // arrives.
            mCurrentPagePosition = currentSeason;

            mViewPager.setCurrentItem(currentSeason);

        } else {
            mWeekPagerAdapter.setSeasons(seasonArray);
            mWeekPagerAdapter.notifyDataSetChanged();
            mWeekPagerAdapter.notifyChildDatasetChanged();
        }

        // The top container is shown in multi-season mode and hidden by setSeason.
        mTopContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 根据指定season显示week列表。
     * @param season
     * @param weekInSeason season中week的position。
     * @param is17Weeks 转换Season用到的参数。
     */
    public void setSeason(Season season, int weekInSeason, boolean is17Weeks) {
        Season[] seasons = WeeksUtil.newSeasons(season, is17Weeks);
        // The index is shifted by one when is17Weeks is set, e.g. weekInSeason 3 becomes 4.
        mCurrentWeekPosition = is17Weeks ? weekInSeason + 1 : weekInSeason;

        // Unlike setSeasons, this path never calls setCurrentItem, so the page position is left
        // unchanged.
        if (mWeekPagerAdapter == null) {
            mWeekPagerAdapter = new WeekPagerAdapter(getContext(), seasons);
            mViewPager.setAdapter(mWeekPagerAdapter);

        } else {
            mWeekPagerAdapter.setSeasons(seasons);
            mWeekPagerAdapter.notifyDataSetChanged();
            mWeekPagerAdapter.notifyChildDatasetChanged();
        }

        mTopContainer.setVisibility(View.GONE);
    }

    public void setWeekPosition(int weekPosition) {
        mCurrentWeekPosition = weekPosition;
    }

    public void setOnWeekChangedListener(OnWeekChangedListener listener) {
        mOnWeekChangedListener = listener;
    }

    private View bindViewClickListener(int viewId) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(mOnClickListener);
        }
        return view;
    }

    public interface OnWeekChangedListener {
        void onWeekChanged(Season season, Week week, int weekPosition);
    }

    class WeekPagerAdapter extends PagerAdapter {

        private Season[] mSeason;

        public WeekPagerAdapter(Context context, Season[] seasons) {
            super();
            mSeason = seasons;
        }

        public void setSeasons(Season[] seasons) {
            // The array is replaced only when its contents differ by element equals; either way
            // the refresh calls that follow read mSeason.
            if (mSeason == null || !Arrays.equals(mSeason, seasons)) {
                mSeason = seasons;
            }
        }

        /**
         * Walks the running total of week counts. With lengths [4,17,5], position 20 gives {1,16}:
         * 20 is not below 4, so offset becomes 4; 20 is below 21, and 20-4=16. Position 26 reaches
         * the total of 26 and returns null.
         */
        public int[] getSeasonPosition(int position) {
            int size = mSeason.length;
            for (int index = 0, weekPosition = 0, offset = 0; index < size; index++) {
                weekPosition += mSeason[index].getWeek().length;
                if (position < weekPosition) {
                    return new int[]{index, position - offset};
                }
                offset = weekPosition;
            }
            return null;
        }

        public Season getItem(int position) {
            return mSeason!= null ? mSeason[position] : null;
        }

        @Override
        public int getCount() {
            return mSeason != null ? mSeason.length : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the root view that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = mInflater.inflate(R.layout.nl_week_calendar_listview, container, false);
            ListView listView = (ListView) root.findViewById(R.id.listview);
            listView.setOnItemClickListener(mOnItemClickListener);
            // Each list gets the whole array and its own index so it can work out its season's
            // week offset.
            listView.setAdapter(new WeekListAdapter(mSeason, position));

            int[] currentPosition = mWeekPagerAdapter.getSeasonPosition(mCurrentWeekPosition);
            // When the current index lies beyond all seasons, the list keeps its default scroll
            // position.
            if (currentPosition != null) {
                if (position == currentPosition[0]) {
                    listView.setSelection(Math.max(currentPosition[1] - 1, 0));
                } else {
                    listView.setSelection(0);
                }
            }

            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Gives each live page the current mSeason while keeping the page's season index, then
         * redraws it.
         */
        private void notifyChildDatasetChanged() {
            int count = mViewPager.getChildCount();
            for (int index = 0; index < count; index++) {
                View view = mViewPager.getChildAt(index);
                ViewGroup group = (ViewGroup) view;
                ListView listView = (ListView) group.findViewById(R.id.listview);
                WeekListAdapter adapter = (WeekListAdapter) listView.getAdapter();
                adapter.setSeasons(mSeason, adapter.getSeasonIndex());
                adapter.notifyDataSetChanged();
            }
        }
    }

    class WeekListAdapter extends BaseAdapter {
        private final Resources mResources;
        private Season mSeason;
        private Week[] mWeeks;
        private int mSeasonIndex;
        private int mSeasonWeekIndex;

        private WeekListAdapter(Season[] seasons, int seasonIndex) {
            mResources = getResources();
            setSeasons(seasons, seasonIndex);
        }

        public void setSeasons(Season[] seasons,int seasonIndex) {
            // Entries before seasonIndex must be non-null, because the loop below reads their
            // weeks. The entry itself may be null, which leaves the list empty.
            Season season = seasons[seasonIndex];
            mSeasonIndex = seasonIndex;
            mSeason =season;
            mWeeks = season != null? season.getWeek() : null;

            // Number of weeks in all preceding seasons
            int weekIndex = 0;
            for (int index = 0; index < seasonIndex; index++) {
                weekIndex += seasons[index].getWeek().length;
            }
            // For lengths [4,17] and seasonIndex 1, this is 4.
            mSeasonWeekIndex = weekIndex;
        }


        public Season getSeason() {
            return mSeason;
        }

        @Override
        public int getCount() {
            return mWeeks != null ? mWeeks.length : 0;
        }

        @Override
        public Week getItem(int position) {
            return mWeeks != null ? mWeeks[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.nl_comp_week_calendar_list, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // A row is highlighted when its global index equals the current one, e.g. offset 4
            // plus row 2 matches 6.
            boolean selected = (mSeasonWeekIndex + position == mCurrentWeekPosition);
            Week week = getItem(position);
            holder.setWeek(week.getLabel());
            holder.setWeekSelected(selected);
            // The section header shows on row 0 and wherever the section differs, ignoring case,
            // from the row above. Sections [pre, pre, reg] show headers on rows 0 and 2.
            holder.setWeekTypeVisibile(isTypeChanged(position));
            // This runs after the visibility call, so a null section label hides the header even
            // at a section change.
            holder.setWeekType(WeeksUtil.getSection(mResources, week.getSection()));

            return convertView;
        }

        public int getSeasonIndex() {
            return mSeasonIndex;
        }

        public int getSeasonWeekIndex() {
            return mSeasonWeekIndex;
        }

        private boolean isTypeChanged(int position) {
            return position == 0 || !getItem(position).getSection().equalsIgnoreCase(getItem(position - 1).getSection());
        }

        private class Holder {
            private TextView weekType;
            private TextView week;

            private Holder(View itemView) {
                weekType = (TextView) itemView.findViewById(R.id.week_calendar_list_week_type);
                week = (TextView) itemView.findViewById(R.id.week_calendar_list_week);
            }

            public void setWeek(String weekName) {
                week.setText(weekName);
            }

            public void setWeekSelected(boolean selected){
                if (selected) {
                    // A selected week gets a solid colour background; other weeks use a drawable
                    // that can react to view state.
                    week.setBackgroundResource(R.color.nl_week_calendar_backgroud_light);
                } else {
                    week.setBackgroundResource(R.drawable.nl_week_calendar_list_bg_state);
                }
            }

            public void setWeekType(String weekTypeName) {
                weekType.setText(weekTypeName);
                // Only hides the header; showing it again is left to setWeekTypeVisibile on the
                // next bind.
                if (weekTypeName == null) {
                    weekType.setVisibility(View.GONE);
                }
            }

            public void setWeekTypeVisibile(boolean visible) {
                weekType.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Builds the analytics label from the season name and the week label, e.g. "2014" with "Pre
     * Week 2" gives "2014-pre2", "Week 5" gives "2014-week5", and "Wild Card" gives "2014-wild
     * card". An empty week label gives just "2014"; an empty season name gives null. The starting
     * capacity of 18 grows as needed.
     */
    final String getWeekDescription(Week week){
        StringBuffer buffer = new StringBuffer(18);
        String weekName = week != null ? week.getLabel() : "";
        if (!TextUtils.isEmpty(mSeasonName)) {
            buffer.append(mSeasonName);
            if (!TextUtils.isEmpty(weekName)) {
                buffer.append("-");
                // Lowercasing with Locale.US gives the same result on any device locale, so the
                // prefix checks below behave the same everywhere.
                weekName = weekName.toLowerCase(Locale.US);
                if (weekName.startsWith("pre")) {
                    // Keeps only the digits, so "pre week 2" becomes "2".
                    String number = !TextUtils.isEmpty(weekName) ? weekName.replaceAll("[^0-9]", "") : "";
                    buffer.append("pre");
                    buffer.append(number);

                } else if (weekName.startsWith("week")) {
                    // Removes the spaces, so "week 5" becomes "week5".
                    String number = weekName.replaceAll(" ", "");
                    buffer.append(number);

                } else {
                    buffer.append(weekName);
                }
            }

            return buffer.toString();
        }

        return null;
    }
}
