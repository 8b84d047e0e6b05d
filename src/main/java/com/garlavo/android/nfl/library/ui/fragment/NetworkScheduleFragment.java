/*
 * A fragment that shows a broadcast schedule. It has a live button, an archive list built from
 * configured shows and a guide list loaded from an EPG feed, with the two lists held in a
 * ViewPager behind two tabs. onViewCreated reads the arguments, the time setting and the config,
 * then initComponent wires the buttons and the pager. The pager adapter builds each list page, and
 * a background task fills the guide adapter. Row clicks record the current archive or guide
 * position and pass the choice to the parent-fragment listener; each handler that sets one
 * position resets the other to -1. notifyDataSetChanged refreshes the live button and both
 * adapters, so highlights follow those positions.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.bean.NetworkSchedule;
import com.garlavo.android.nfl.library.bean.arguments.NetworkArguments;
import com.garlavo.android.nfl.library.bean.network.Epgs;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.android.nfl.library.ui.widget.NetworkScheduleList;
import com.garlavo.android.nfl.library.util.PermissionUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

/**
 * Broadcast Schedule. Include the network live button
 *
 */
public class NetworkScheduleFragment extends NFLBaseFragment {

    /**
     * Created in initComponent before the pager adapter is set, because both instantiateItem and
     * the row adapter inflate with it.
     */
    private LayoutInflater mInflater;

    private View mNetworkArchive;
    private View mNetworkGuide;
    Button mNetworkLive;

    private NetworkScheduleAdapter mArchiveAdapter;
    private NetworkScheduleAdapter mGuideAdapter;

    private ViewPager mSchedulePager;

    /**
     * The parent fragment, cast in onAttach; it receives live, archive and guide choices and is
     * cleared on detach.
     */
    INetworkScheduleEvetnsListener mEventsListener;

    /**
     * True when guide times should be shown in local time; re-read whenever the locale-time
     * broadcast arrives and passed to expanded guide rows.
     */
    boolean mLocalTime;
    /**
     * Starts true; together with mArguments.autoPlay it decides whether resetLiveButton leaves the
     * live button selected.
     */
    boolean mLiveSelected = true;
    /**
     * Comes from the "defaultToGuide" config value; cleared once the user picks an archive row, so
     * a later guide load does not auto-select.
     */
    boolean mDefaultToGuide;

    /**
     * Selected row in each list, with -1 meaning none.
     */
    int mCurrArchivePosition = -1;
    int mCurrGuidePosition = -1;
    NetworkArguments mArguments;

    /**
     * Pager indices of the two pages, fixed once for the whole class at load time.
     */
    static int S_POS_ARCHIVE;
    static int S_POS_GUIDE;

    static {
        // In network mode the guide takes index 0; since the pager then has one page, the guide is
        // the only page built.
        if (NFLManager.getInstance().isNetwork()) {
            S_POS_ARCHIVE = 1;
            S_POS_GUIDE = 0;
        } else {
            S_POS_ARCHIVE = 0;
            S_POS_GUIDE = 1;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement the listener interface or this cast throws.
        mEventsListener = (INetworkScheduleEvetnsListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_network_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listens for the locale-time setting key so the lists can redraw their times when it
        // changes.
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.SETTINGS.LOCALE_TIME)));
        // These three fields must be set before initComponent, which reads mArguments and
        // mDefaultToGuide and may build pages that use them; parseBoolean yields false for null or
        // any text other than "true".
        mArguments = NetworkArguments.newInstance(getArguments());
        mLocalTime = SettingsUtil.isLocaleTime(getActivity());
        mDefaultToGuide = Boolean.parseBoolean(ConfigManager.getValue("defaultToGuide"));
        initComponent(view);
    }

    /**
     * Marks the archive tab and moves the pager only when it is elsewhere; the check stops the
     * loop from onPageSelected calling back into here.
     */
    final void showArchive() {
        mNetworkArchive.setSelected(true);
        mNetworkGuide.setSelected(false);
        if (mSchedulePager.getCurrentItem() != S_POS_ARCHIVE) {
            mSchedulePager.setCurrentItem(S_POS_ARCHIVE, true);
        }
    }

    final void showGuide() {
        mNetworkArchive.setSelected(false);
        mNetworkGuide.setSelected(true);
        if (mSchedulePager.getCurrentItem() != S_POS_GUIDE) {
            mSchedulePager.setCurrentItem(S_POS_GUIDE, true);
        }
    }

    /**
     * Called from outside when archive content plays, so the live button no longer shows as
     * selected.
     */
    public void onPlayNetworkArchive() {
        mLiveSelected = false;
        if (mNetworkLive != null) {
            mNetworkLive.setSelected(false);
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.network_live:
                    // The button is highlighted only when the arguments allow selection, but
                    // playback is requested with needResume true either way.
                    mLiveSelected = mArguments.selectable;
                    mNetworkLive.setSelected(mLiveSelected);
                    mEventsListener.onPlayNetworkLive(true);
                    break;
                case R.id.network_archive:
                    showArchive();
                    break;
                case R.id.network_guide:
                    showGuide();
                    break;
                default:
                    break;
            }
        }
    };

    public void notifyDataSetChanged() {
        resetLiveButton();
        if (mArchiveAdapter != null) {
            mArchiveAdapter.notifyDataSetChanged();
        }
        if (mGuideAdapter != null) {
            mGuideAdapter.notifyDataSetChanged();
        }
    }

    private void initComponent(View rootView) {
        mInflater = LayoutInflater.from(getActivity());

        mNetworkLive = (Button) rootView.findViewById(R.id.network_live);
        mNetworkLive.setOnClickListener(mClickListener);

        mNetworkArchive = rootView.findViewById(R.id.network_archive);
        mNetworkArchive.setOnClickListener(mClickListener);
        // The archive tab starts selected unless the guide is the default.
        mNetworkArchive.setSelected(!mDefaultToGuide);

        mNetworkGuide = rootView.findViewById(R.id.network_guide);
        mNetworkGuide.setOnClickListener(mClickListener);

        mSchedulePager = (ViewPager) rootView.findViewById(R.id.view_pager);
        mSchedulePager.setAdapter(new NetworkPagerAdapter());
        // The listener is attached before setCurrentItem so that a change of the starting page
        // updates the tabs.
        mSchedulePager.setOnPageChangeListener(mPageChangeListener);
        mSchedulePager.setCurrentItem(mDefaultToGuide ? S_POS_GUIDE : S_POS_ARCHIVE);

        // Game-rewind mode hides the tabs and the live button and skips auto-play; network mode
        // shows the live button with no tabs.
        if (NFLManager.getInstance().isGameRewind()) {
            rootView.findViewById(R.id.network_tabs_container).setVisibility(View.GONE);
            mNetworkLive.setVisibility(View.GONE);
        } else {
            if (NFLManager.getInstance().isNetwork()) {
                rootView.findViewById(R.id.network_tabs_container).setVisibility(View.GONE);
                mNetworkLive.setVisibility(View.VISIBLE);
            }
            if (mArguments.autoPlay) {
                // A zero result from checkPermission(1, true) is the case resetLiveButton treats
                // as subscribed; when it is not zero the listener is still called, with needResume
                // false.
                if (PermissionUtil.checkPermission(1, true) == 0) {
                    if (mArguments.selectable) {
                        mLiveSelected = true;
                        mNetworkLive.setSelected(true);
                    }
                    mEventsListener.onPlayNetworkLive(true);
                } else {
                    mEventsListener.onPlayNetworkLive(false);
                }
            }
        }

        // Runs last, so its rule for text, enabled state and selection wins over the states set
        // above.
        resetLiveButton();
    }

    private void resetLiveButton() {
        // Without a subscription the button shows the no-subscription text and is disabled and
        // unselected.
        if (PermissionUtil.checkPermission(1, true) != 0) {// no subscription
            mNetworkLive.setText(getString(R.string.VIDEO_NO_SUBSCRIPTION_CONTENT));
            mNetworkLive.setEnabled(false);
            mNetworkLive.setSelected(false);
        } else {
            mNetworkLive.setText(getString(R.string.WATCH_LIVE));
            mNetworkLive.setEnabled(true);
            // Selected only when autoPlay and mLiveSelected are both true. For example, with
            // autoPlay false this clears any highlight a live click set, the next time
            // notifyDataSetChanged runs.
            mNetworkLive.setSelected(!mArguments.autoPlay || !mLiveSelected ? false : true);
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab highlight in step with swipes.
            if (position == S_POS_ARCHIVE) {
                showArchive();
            } else if (position == S_POS_GUIDE) {
                showGuide();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private class NetworkPagerAdapter extends PagerAdapter {

        /**
         * One page in game-rewind or network mode, otherwise two; with one page only position 0
         * exists, which is the guide in network mode and the archive otherwise.
         */
        private final int count = NFLManager.getInstance().isGameRewind()
                ||NFLManager.getInstance().isNetwork() ? 1 : 2;

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page inflates its own list, and the adapter fields are replaced each time a
            // page is built, so they always point at the latest page's adapter.
            View view = mInflater.inflate(R.layout.nl_common_listview, container, false);

            NFLProgressView progressView = (NFLProgressView) view.findViewById(R.id.nl_nfl_progress);
            progressView.setErrorBackgroundColorID(R.color.nl_common_gary);

            ListView list = (ListView) view.findViewById(R.id.nl_listview);
            Resources res = getResources();
            list.setDividerHeight(res.getDimensionPixelSize(R.dimen.nl_network_archive_list_divider_height));

            // The archive needs no loading, since its shows come from CustomData, so its progress
            // view is hidden at once.
            if (position == S_POS_ARCHIVE) {
                progressView.hide();
                AppConfig.AppConfig_Shows.Show[] networks = CustomData.getCurrentInstance().getShows();
                list.setOnItemClickListener(mNetworkArchiveClickListener);
                list.setAdapter(mArchiveAdapter = new NetworkScheduleAdapter(networks, true));

                // play the first network if autoPlay.
                if (mArguments.autoPlay && !mDefaultToGuide) {
                    // Auto-play with the archive as default picks the first show straight away and
                    // reports it, just as a click on row 0 would.
                    mCurrArchivePosition = 0;
                    mCurrGuidePosition = -1;
                    AppConfig.AppConfig_Shows.Show show = (AppConfig.AppConfig_Shows.Show) mArchiveAdapter.getItem(mCurrArchivePosition);
                    mEventsListener.onNetwrokArchiveSelected(show);
                    notifyDataSetChanged();
                }
            } else {
                // The guide adapter starts with a null array, so it has zero rows until
                // NetworkGuideTask passes in the parsed EPG entries.
                new NetworkGuideTask(getTaskContext(), progressView).execute();
                list.setOnItemClickListener(mNetworkGuideClickListener);
                list.setAdapter(mGuideAdapter = new NetworkScheduleAdapter(null, false));
            }

            // The inflated view is its own key, which isViewFromObject matches by identity.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private AdapterView.OnItemClickListener mNetworkArchiveClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A user archive pick stops the guide default from auto-selecting later.
            mDefaultToGuide = false;
            mCurrArchivePosition = position;
            mCurrGuidePosition = -1;

            // The adapter is taken from the clicked list, so this works for whichever page built
            // it.
            NetworkScheduleAdapter adapter = (NetworkScheduleAdapter) parent.getAdapter();
            AppConfig.AppConfig_Shows.Show show = (AppConfig.AppConfig_Shows.Show) adapter.getItem(position);

            mEventsListener.onNetwrokArchiveSelected(show);
            notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener mNetworkGuideClickListener = new AdapterView.OnItemClickListener() {
        // The row whose inline schedule was last opened, so that opening another row can close it
        // first.
        private NetworkScheduleList mLastSelectedView;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mCurrGuidePosition = position;
            mCurrArchivePosition = -1;

            NetworkScheduleAdapter adapter = (NetworkScheduleAdapter) parent.getAdapter();
            Epgs epgs = (Epgs) adapter.getItem(position);

            // When the listener returns true it has taken the entry and only the highlight
            // refreshes; on false the row's inline schedule toggles open or closed instead.
            if (mEventsListener.onNetworkGuideSelected(epgs)) {
                notifyDataSetChanged();
            } else {
                NetworkScheduleList listView = (NetworkScheduleList) view;
                if (mLastSelectedView != null && mLastSelectedView != listView) {
                    mLastSelectedView.hideAllViews();
                }

                if (listView.isScheduleVisibile()) {
                    listView.hideAllViews();
                } else {
                    listView.show(epgs, mLocalTime);
                }
                mLastSelectedView = listView;
            }
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshing rebinds every row; getView hides each row's inline schedule, so open
            // guide rows collapse and reopen with the new time setting.
            mLocalTime = SettingsUtil.isLocaleTime(getActivity());
            notifyDataSetChanged();
        }
    };

    class NetworkScheduleAdapter extends BaseAdapter {

        /**
         * Row count cached from the array length; both the constructor and setSchedule set it, and
         * a null array gives 0.
         */
        private int mCount;
        private INetworkAdapter[] mNetworkShows;
        public final boolean mIsArchive;

        public NetworkScheduleAdapter(INetworkAdapter[] shows, boolean archive) {
            mIsArchive = archive;
            mNetworkShows = shows;
            mCount = shows != null ? shows.length : 0;
        }

        public void setSchedule(INetworkAdapter[] shows) {
            mNetworkShows = shows;
            mCount = shows != null ? shows.length : 0;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public INetworkAdapter getItem(int i) {
            // Only a null array is guarded; the index is used as given.
            return mNetworkShows != null ? mNetworkShows[i] : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = mInflater.inflate(R.layout.nl_comp_network_schedule_list, viewGroup, false);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // Rows are reused, so a row is collapsed before binding or it could keep another
            // entry's open schedule.
            holder.hide();
            holder.setText(getItem(position).getTitleName());
            // A row is highlighted when selection is allowed and its position equals the current
            // position for this adapter's kind. For example, with mCurrArchivePosition 2 only
            // archive row 2 is marked, and every guide row stays plain because mCurrGuidePosition
            // is -1.
            holder.setSelected(mArguments.selectable
                        && (mIsArchive && mCurrArchivePosition == position || !mIsArchive && mCurrGuidePosition == position));
            return view;
        }

        private class Holder {
            private TextView title;
            private NetworkScheduleList mList;

            public Holder(View view) {
                // The row root is itself the NetworkScheduleList; the title is found by the
                // media-router title id.
                mList = (NetworkScheduleList) view;
                title = (TextView) view.findViewById(android.support.v7.mediarouter.R.id.title);
            }

            public void setText(String text) {
                title.setText(text);
            }

            public void setSelected(boolean selected) {
                title.setSelected(selected);
            }

            public void hide() {
                mList.hide();
            }
        }

    }

    private class NetworkGuideTask extends Task<NetworkSchedule> {
        private final NFLProgressView mLoadingView;

        public NetworkGuideTask(final TaskContext taskContext, final NFLProgressView loadingView) {
            super(taskContext);
            mLoadingView = loadingView;
        }

        @Override
        protected boolean onPreExecute(boolean cacheExecuted) {
            // Shows the loading view before the feed is fetched.
            mLoadingView.show();
            return true;
        }

        @Override
        protected NetworkSchedule doInBackground() {
            // The feed address comes from config and is parsed into a new NetworkSchedule.
            final String url = ConfigManager.getValue("networkEpgFeedUrl");
            return CommonParser.parse(url, new NetworkSchedule());
        }

        @Override
        protected void onError(TaskError error, boolean cacheExecuted) {
            String message;
            // Connection errors show the offline string; other errors use the panel-specific
            // config message, falling back to the general "noDataMessage" when that is null.
            if (error != TaskError.CONNECTION_ERROR) {
                message = ConfigManager.getValue("noDataMessage_Network_Panel");
                if (message == null) {
                    message = ConfigManager.getValue("noDataMessage");
                }
            } else {
                message = getResources().getString(R.string.APP_OFF_LINE_ERROR);
            }
            mLoadingView.showErrorMsg(message);
        }

        @Override
        protected void onPostExecute(final NetworkSchedule result, boolean cacheExecuted) {
            ArrayList<Epgs> epgsList = result.getEpgList();
            // A missing or empty EPG list is treated as DATA_NOT_FOUND, so it shows the config
            // no-data message.
            if (epgsList == null || epgsList.size() == 0) {
                onError(TaskError.DATA_NOT_FOUND, cacheExecuted);
            } else {
                mLoadingView.hide();
                // The array is sized to the list so toArray fills it in place; the same array goes
                // to the adapter, so index 0 here is the first guide row.
                final Epgs[] epgses = new Epgs[epgsList.size()];
                mGuideAdapter.setSchedule(epgsList.toArray(epgses));
                mGuideAdapter.notifyDataSetChanged();

                // Play the first network if autoPlay and default open guide.
                if (mArguments.autoPlay && mDefaultToGuide) {
                    // Auto-play with the guide as default selects the first entry; the listener's
                    // boolean result is not used here.
                    mCurrArchivePosition = -1;
                    mCurrGuidePosition = 0;
                    mEventsListener.onNetworkGuideSelected(epgses[mCurrGuidePosition]);
                }
            }
        }
    }

    /**
     * Row items for both lists; Show and Epgs arrays are both passed in as this type, so both
     * supply a title this way.
     */
    public interface INetworkAdapter {
        String getTitleName();
    }

    public interface INetworkLiveEventListener {
        /**
         * needResume is true from a live click and from auto-play with a subscription, and false
         * from auto-play without one.
         */
        void onPlayNetworkLive(boolean needResume);
    }

    /**
     * Implemented by the parent fragment; onNetworkGuideSelected returns true when it has taken
     * the entry itself.
     */
    public interface INetworkScheduleEvetnsListener extends INetworkLiveEventListener {
        void onNetwrokArchiveSelected(AppConfig.AppConfig_Shows.Show show);
        boolean onNetworkGuideSelected(Epgs epgs);
    }
}
