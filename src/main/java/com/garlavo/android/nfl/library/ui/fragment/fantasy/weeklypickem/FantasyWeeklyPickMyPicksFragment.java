/*
 * Shows a fantasy entry's weekly picks as a swipeable ViewPager with one page per week of the
 * season filtered to the user's games, kept in step with a GamesNavigation header. onViewCreated
 * loads the season and the starting week, creates a picks executor for the entry and auth token,
 * then wires the header and the pager so that events on either one move the other. Each page's
 * PicksHolder sends pick changes back here to be executed. It also sends score changes, which are
 * passed to the parent fragment only for the week on screen.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy.weeklypickem;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.fantasy.NFLFantasyAccount;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.assist.FantasyPicksExecutorService;
import com.garlavo.android.nfl.library.assist.NFLMyPicksImageManager;
import com.garlavo.android.nfl.library.assist.PicksHolder;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.android.nfl.library.ui.adapter.PicksAdapter;
import com.garlavo.android.nfl.library.ui.widget.GamesNavigation;

import java.util.Arrays;
import java.util.List;

public class FantasyWeeklyPickMyPicksFragment extends FantasyWeeklyPickBaseFragment implements
        PicksHolder.IPickChangedListener {

    GamesNavigation mNavigation;

    ViewPager mViewPager;

    PicksPagerAdapter mPagerAdapter;

    List<Week> mWeeks;

    /**
     * Position of the selected week in both mWeeks and the pager. onPageSelected keeps it current,
     * and onPtsChanged uses it to drop score updates from weeks that are off screen.
     */
    int mCurrWeekIndex;

    private IFantasyMyPicksEventListener mPicksEventListener;

    private FantasyPicksExecutorService sPicksExecutorService;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement IFantasyMyPicksEventListener, or this cast throws
        // ClassCastException at attach time.
        Object parent = getParentFragment();
        mPicksEventListener = (IFantasyMyPicksEventListener) parent;
    }

    @Override
    public void onDetach() {
        // Released on detach so this fragment no longer holds the parent fragment.
        mPicksEventListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        return inflater.inflate(R.layout.fantasy_fragment_tab_weekly_pick_em_sub_my_picks, parent, false);
    }

    private Season mSeason;

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with destory in onDestroyView, so the image manager lives only as long as this
        // view.
        NFLMyPicksImageManager.createInstace();

        NFLSeasonManager sm = NFLSeasonManager.getInstance();
        // The filtered season must be set before the default season and week index below are read
        // from the manager.
        sm.setFilteredSeason(getUserGames());
        mSeason = sm.getDefaultFilteredSeason();
        mWeeks = Arrays.asList(mSeason.getWeek());
        mCurrWeekIndex = sm.getDefaultFilteredWeekIndex();
        // Created again for each view. onPickChanged depends on it, so picks can only be sent
        // after this has run.
        sPicksExecutorService = FantasyPicksExecutorService.newInstance(getEntryId(), NFLFantasyAccount.getInstance().getAuthToken());
        initComponent(view);
    }

    @Override
    public void onDestroyView() {
        NFLMyPicksImageManager.destory();
        super.onDestroyView();
    }

    @Override
    public void onPickChanged(String entryId, String weekId, String gameId,
                              PicksAdapter.IMakePicksEventListener picksEventListener) {
        sPicksExecutorService.execute(entryId, weekId, gameId, picksEventListener);
    }

    @Override
    public void onPtsChanged(int week, String scores, String weekpts) {
        // Only the visible week updates the parent's score display. For example, a late update for
        // week 3 while week 5 is shown is dropped.
        if (mCurrWeekIndex == week) {
            mPicksEventListener.onPicksScoreChanged(scores, weekpts);
        }
    }

    private void initComponent(View view) {
        mNavigation = (GamesNavigation) view.findViewById(R.id.navigation);
        mNavigation.setOnGamesNavigationListener(mNavigationListener);
        mNavigation.setSeason(mSeason, mSeason.getDefaultWeekIndex(), false);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        mViewPager.setAdapter(mPagerAdapter = new PicksPagerAdapter(mSeason, mWeeks));

        // Moves the pager to the start week, then calls onPageSelected directly. This fills the
        // header labels, arrow states and scores even when the pager stays on its current page and
        // reports no selection.
        mNavigationListener.onWeekChanged(mCurrWeekIndex);
        mPageChangeListener.onPageSelected(mCurrWeekIndex);
    }

    /**
     * Created when the fragment is constructed, so it exists before initComponent registers it.
     * Arrow moves step one page with animation, while picking a week jumps straight there without
     * it.
     */
    private GamesNavigation.OnGameNavigationListener mNavigationListener =
            new GamesNavigation.OnGameNavigationListener() {
                @Override
                public void onWeekChanged(int positon) {
                    mViewPager.setCurrentItem(positon, false);
                }

                @Override
                public void onMovedToRight() {
                    // At the last week onPageSelected disables the right arrow, and ViewPager
                    // clamps positions past either end.
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                }

                @Override
                public void onMovedToLeft() {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                }
            };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mCurrWeekIndex = position;
            Week week = mWeeks.get(mCurrWeekIndex);
            // With 17 weeks, index 0 disables the left arrow and index 16 disables the right one.
            mNavigation.setLeftButtonEnabled(mCurrWeekIndex > 0);
            mNavigation.setRightButtonEnabled(mCurrWeekIndex < (mWeeks.size() - 1));

            mNavigation.setWeek(week.getLabel(), week.getDateRange(), mCurrWeekIndex);
            // Null when this page has not been instantiated yet, in which case no score is
            // forwarded here.
            PicksHolder holder = mPagerAdapter.getPicksHolder(position);
            if (holder != null) {
                onPtsChanged(position, holder.getOverallScore(), holder.getWeekScore());
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Builds one list page per week and keeps each page's PicksHolder in mSparseArray by position.
     * This lets the fragment read the scores of the selected week.
     */
    public class PicksPagerAdapter extends PagerAdapter {
        private final Season mSeason;

        private final List<Week> mNFLWeeks;

        private final LayoutInflater mInflater;

        private SparseArray<PicksHolder> mSparseArray;

        public PicksPagerAdapter(Season season, List<Week> nflWeeks) {
            mSeason = season;
            mNFLWeeks = nflWeeks;
            mInflater = LayoutInflater.from(getActivity());
            // The week count is only an initial capacity; holders are added as pages are
            // instantiated.
            mSparseArray = new SparseArray<>(getCount());
        }

        public PicksHolder getPicksHolder(int postion) {
            return mSparseArray.get(postion);
        }

        @Override
        public int getCount() {
            return (mNFLWeeks != null) ? mNFLWeeks.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            View view = mInflater.inflate(R.layout.nl_common_listview, parent, false);
            PicksHolder holder = new PicksHolder(FantasyWeeklyPickMyPicksFragment.this, view, position, mSeason,
                    mNFLWeeks.get(position), getEntryId(), FantasyWeeklyPickMyPicksFragment.this);
            // Stored before the view is added, so getPicksHolder finds it as soon as the page
            // exists.
            mSparseArray.put(position, holder);
            parent.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            View view = (View) object;
            // Releases the holder before removing it from the map. This expects instantiateItem to
            // have stored a holder for this position.
            mSparseArray.get(position).destory();
            mSparseArray.remove(position);
            parent.removeView(view);
        }
    }
}
