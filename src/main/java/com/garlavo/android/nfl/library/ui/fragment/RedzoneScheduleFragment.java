/*
 * Shows the redzone schedule as a swipeable list of seasons, with a navigation widget for choosing
 * a page or watching live. The pager, with one RedzoneListFragment per season, is only built when
 * the config value "supportArchiveRedzone" parses true. Pager swipes update the navigation's
 * selected index, and the navigation's page callback moves the pager, so the two stay in step. The
 * adapter records each page fragment by position, so this fragment can push permission,
 * selectability and cleared selections to every recorded page. Archive and live play requests go
 * to a listener taken in onAttach, while two receivers refresh the live week and account
 * permission.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.bean.RedZoneSeasons;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.BaseRedzoneNavigation;
import com.garlavo.android.nfl.library.util.PermissionUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class RedzoneScheduleFragment extends NFLBaseFragment implements RedzoneListFragment.IRedzoneEventListener {

    /**
     * Live week handed to the navigation and to live play requests. It starts from CustomData in
     * initComponent and is later replaced by onRedzoneLiveChanged or the live-data broadcast.
     */
    RedZoneWeeks.RedZoneWeek mRedzoneLive;
    /**
     * Season compared case-insensitively to pick the default page, and used as the season for live
     * playback.
     */
    String mDefaultSeason;
    ViewPager mViewPager;
    BaseRedzoneNavigation mNavigation;

    IRedzoneScheduleEventsListener mScheduleEventsListener;
    /**
     * Page fragments keyed by pager position. The adapter fills it as pages are instantiated, and
     * onDestroyView empties it.
     */
    SparseArray<RedzoneListFragment> mRedzoneListFragments;
    /**
     * Set true after a live play request is accepted and false after an archive play. The account
     * receiver uses it to decide whether the live button's selection must follow the new
     * permission.
     */
    boolean mWatchLive;

    public RedzoneScheduleFragment() {
        mWatchLive = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity takes precedence; the parent fragment is used only if it implements the
        // tablet variant. Otherwise the listener stays null.
        if (activity instanceof IRedzoneScheduleEventsListener) {
            mScheduleEventsListener = (IRedzoneScheduleEventsListener) activity;
        } else if (getParentFragment() instanceof IRedzoneScheduleEventsListener_Tablet) {
            mScheduleEventsListener = (IRedzoneScheduleEventsListener_Tablet) getParentFragment();
        }
    }

    @Override
    public void onDetach() {
        mScheduleEventsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_redzone_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDefaultSeason = NFLSeasonManager.getInstance().getDefaultSeason().getSeason();

        if (!NFLManager.getInstance().isPhone()) {
            // The account receiver is registered only off phone, and the live-data receiver only
            // when Adobepass is in use.
            registerReceiver(mRedzoneReceiver, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        }
        if (NFLManager.getInstance().isUsingAdobepass()) {
            registerReceiver(mRedzoneLiveBroadcast, new IntentFilter(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED)));
        }

        // Runs after mDefaultSeason is set, because the adapter's default-index search and getItem
        // compare against it.
        initComponent(view);
    }

    @Override
    public void onDestroyView() {
        // Drops references to pages whose views are gone; instantiateItem records them again when
        // the pager is rebuilt.
        mRedzoneListFragments.clear();
        super.onDestroyView();
    }

    @Override
    public void onPlayRedzoneArchive(String season, RedZoneWeeks.RedZoneWeek week) {
        mWatchLive = false;
        // Archive playback always requests DVR loading. The played season is passed as the
        // exclusion so its page keeps its selection while every other page is cleared.
        mScheduleEventsListener.onPlayRedzoneVideo(season, week, true);
        clearRedzoneViewFragments(season);
        mNavigation.setWatchLivesetSelected(false);
    }

    @Override
    public void onRedzoneLiveChanged(String season, RedZoneWeeks.RedZoneWeek redzoneLive) {
        mRedzoneLive = redzoneLive;
        mNavigation.setRedzoneLive(mRedzoneLive);
    }

    public void setVideoPermission(boolean permission) {
        // Only pages already recorded are reached; pages the pager has not instantiated yet get
        // nothing.
        int count = mRedzoneListFragments.size();
        for(int i = 0; i < count; i++) {
            mRedzoneListFragments.valueAt(i).setVideoPermission(permission);
        }
    }

    private void initComponent(View rootView) {
        // Without archive support no adapter or pager is set up, so the navigation receives -1 as
        // its page and the map is sized for zero.
        int defaultIndex = -1;
        int count = 0;

        if (ParseUtil.parseBoolean(ConfigManager.getValue("supportArchiveRedzone"))) {
            RedzoneAdapter adapter = new RedzoneAdapter(getChildFragmentManager());

            defaultIndex = adapter.getDefaultSeasonIndex();
            count = adapter.getCount();

            mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
            // Keeps up to three pages on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(3);
            mViewPager.setOnPageChangeListener(mPageChangeListener);
            mViewPager.setAdapter(adapter);
        }

        mRedzoneListFragments = new SparseArray<>(count);
        mRedzoneLive = CustomData.getCurrentInstance().getRedZoneLive();
        mNavigation = (BaseRedzoneNavigation) rootView.findViewById(R.id.redzone_navigation);
        mNavigation.setOnRedzoneNavigationListener(mRedzoneNavigationListener);
        mNavigation.setPageSelected(defaultIndex);
        mNavigation.setRedzoneLive(mRedzoneLive);
    }

    /**
     * A null exclusion clears every page. Otherwise pages whose season equals it, ignoring case,
     * keep their selection. For example, with "2014" excluded, the 2013 and 2015 pages are cleared
     * and 2014 is kept.
     */
    final void clearRedzoneViewFragments(String exclude) {
        int count = mRedzoneListFragments.size();
        for(int i = 0; i < count; i++) {
            RedzoneListFragment fragment = mRedzoneListFragments.valueAt(i);
            if(null == exclude || !fragment.getSeason().equalsIgnoreCase(exclude)) {
                fragment.clearSelectedView();
            }
        }
    }

    /**
     * One page per season from CustomData's RedZoneSeasons, with the page count fixed when the
     * adapter is built.
     */
    private class RedzoneAdapter extends FragmentPagerAdapter {
        private final RedZoneSeasons mRedZoneSeasons;
        private final int mCount;

        public RedzoneAdapter(FragmentManager fm) {
            super(fm);
            mRedZoneSeasons = CustomData.getCurrentInstance().getRedZoneSeasons();
            // Yields zero pages when either the seasons object or its array is null.
            mCount = (null == mRedZoneSeasons || null == mRedZoneSeasons.getRedZoneSeasons()) ?
                    0 : mRedZoneSeasons.getRedZoneSeasons().length;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public Fragment getItem(int position) {
            String season = mRedZoneSeasons.getRedZoneSeason(position).getSeason();
            // The second argument is true only for the page whose season matches the default
            // season, ignoring case.
            RedzoneListFragment fragment = RedzoneListFragment.newInstance(season, mDefaultSeason.equalsIgnoreCase(season));
            mRedzoneListFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also records fragments the manager restores without calling getItem.
            Object item = super.instantiateItem(container, position);
            mRedzoneListFragments.put(position, (RedzoneListFragment) item);
            return item;
        }

        /**
         * Returns the position of the first season equal to the default, or 0 when none matches or
         * the seasons are null. For example, with seasons "2015","2014" and default "2014", it
         * returns 1.
         */
        public int getDefaultSeasonIndex() {
            if(null != mRedZoneSeasons) {
                RedZoneSeasons.RedZoneSeason section;
                int count = mCount;
                for (int i = 0; i < count; i++) {
                    section = mRedZoneSeasons.getRedZoneSeason(i);
                    if (mDefaultSeason.equalsIgnoreCase(section.getSeason()))
                        return i;
                }
            }
            return 0;
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {}

        @Override
        public void onPageSelected(int index) {
            mNavigation.setPageSelected(index);
        }

        @Override
        public void onPageScrollStateChanged(int i) {}
    };

    private BaseRedzoneNavigation.IRedzoneNavigationListener mRedzoneNavigationListener = new BaseRedzoneNavigation.IRedzoneNavigationListener() {

        @Override
        public void onWatchLive(boolean loadDvr) {
            // The flag, the selection and the clearing apply only when the listener accepts the
            // request. All pages are cleared because live is not tied to any season's list.
            if(mScheduleEventsListener.onPlayRedzoneVideo(mDefaultSeason, mRedzoneLive, loadDvr)) {
                mWatchLive = true;
                mNavigation.setWatchLivesetSelected(true);
                clearRedzoneViewFragments(null);
            }
        }

        @Override
        public void onDenyToLive() {
            // Only a tablet listener is told of the denial; any other listener ignores it.
            if(mScheduleEventsListener instanceof IRedzoneScheduleEventsListener_Tablet) ((IRedzoneScheduleEventsListener_Tablet)mScheduleEventsListener).onDenyToLive();
        }

        @Override
        public void onPageChenged(int index) {
            mViewPager.setCurrentItem(index, true);
        }
    };

    private BroadcastReceiver mRedzoneLiveBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED))) {
                RedZoneWeeks redzoneLiveWeek = (RedZoneWeeks) intent.getSerializableExtra(Extras.key(K.GAMES_SCHEDULE.KEY_REDZONE));
                // Broadcasts without the extra or without a live week leave the current live week
                // unchanged.
                if((null != redzoneLiveWeek) && (null != redzoneLiveWeek.getLive())) {
                    mRedzoneLive = redzoneLiveWeek.getLive();
                    mNavigation.setRedzoneLive(mRedzoneLive);
                }
            }
        }
    };

    private BroadcastReceiver mRedzoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(Extras.key(K.ACCOUNT_RECEIVER.ACTION))) {
                // The account's permission sets the selectability of every recorded page. If live
                // was being watched, the live button's selected state follows the same permission.
                boolean selectable = CustomData.getCurrentInstance().getAccount().hasPermission();
                int count = mRedzoneListFragments.size();
                for(int i = 0; i < count; i++) {
                    mRedzoneListFragments.valueAt(i).setSelectedable(selectable);
                }
                mNavigation.resetRedZoneLive(PermissionUtil.checkPermissionAccess(2, true));
                if(mWatchLive)mNavigation.setWatchLivesetSelected(selectable);
            }
        }
    };

    /**
     * The result is checked only for live requests; true marks live watching as started.
     */
    public interface IRedzoneScheduleEventsListener {
        boolean onPlayRedzoneVideo(String season, RedZoneWeeks.RedZoneWeek week, boolean loadDvr);
    }

    public interface IRedzoneScheduleEventsListener_Tablet extends IRedzoneScheduleEventsListener {
        void onDenyToLive();
    }
}
