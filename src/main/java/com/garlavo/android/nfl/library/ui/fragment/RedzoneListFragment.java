/*
 * Shows one season's RedZone weekly episodes in a list and reports user choices to the parent
 * fragment, which has to implement IRedzoneEventListener. newInstance stores the season and a
 * current-season flag in the arguments, and onViewCreated reads them back, builds the list and
 * starts a RedZoneTask that fills the adapter in the background. For the current season a
 * broadcast receiver is registered and the task refreshes on an interval; other seasons load once.
 * mCurrentPosition is shared by the click listener, the adapter and clearSelectedView, and it
 * marks the highlighted row. A row is drawn as selected only when mSelectedable is also true.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLDialogManager;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.bean.RedZoneEpisodes;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.dao.parser.NFLConfigParser;
import com.garlavo.android.nfl.library.dao.parser.RedZoneWeeksParser;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.android.nfl.library.util.PermissionUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class RedzoneListFragment extends NFLBaseFragment {

    /**
     * Argument keys written by newInstance and read back in onViewCreated, so both sides must use
     * these same constants.
     */
    private static final String KEY_SEASON = "season";
    private static final String KEY_SEASON_CURRENT = "current_season";

    public static RedzoneListFragment newInstance(String season, boolean isCurrentSeason) {
        RedzoneListFragment fragment = new RedzoneListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_SEASON, season);
        args.putBoolean(KEY_SEASON_CURRENT, isCurrentSeason);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Season identifier, later mapped to a season ID to build the feed URL and passed back with
     * every listener callback.
     */
    String mSeason;
    private boolean mCurrentSeason;
    /**
     * Starts true on any device that is not a phone; setSelectedable or the account broadcast can
     * change it later. When false, no row is ever highlighted.
     */
    boolean mSelectedable;
    /**
     * Gates the "playing now" marker on the selected row; a successful click sets it to true.
     */
    boolean mVideoPermission;
    RedzoneAdapter mRedzoneAdapter;
    private NFLProgressView mLoadingView;
    /**
     * Index of the highlighted row, with -1 meaning no row is selected.
     */
    int mCurrentPosition = -1;
    IRedzoneEventListener mRedzoneEventListener;

    public interface IRedzoneEventListener {
        void onRedzoneLiveChanged(String season, RedZoneWeeks.RedZoneWeek week);

        void onPlayRedzoneArchive(String season, RedZoneWeeks.RedZoneWeek week);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement IRedzoneEventListener, or this cast fails with a
        // ClassCastException; later callbacks call it without a null check.
        mRedzoneEventListener = (IRedzoneEventListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        // Cleared before super.onDetach so the fragment keeps no reference to the parent after
        // detaching.
        mRedzoneEventListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_common_listview, container, false);
    }

    private RedZoneTask mRedZoneTask;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        mSeason = arguments.getString(KEY_SEASON);
        mCurrentSeason = arguments.getBoolean(KEY_SEASON_CURRENT);
        // Selection highlighting is turned on for every device except phones.
        mSelectedable = !NFLManager.getInstance().isPhone();

        // Only the current season listens for schedule updates, because only its live week can
        // change.
        if (mCurrentSeason) {
            registerReceiver(mRedzoneReceiver, new IntentFilter(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED)));
        }

        initComponent(view);

        //Start loading data
        mRedZoneTask = new RedZoneTask();
        mRedZoneTask.refresh();
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view that was torn down before onViewCreated created the task;
        // the task is ended together with the view it draws into.
        if(mRedZoneTask != null) {
            mRedZoneTask.destroy();
        }
        super.onDestroyView();
    }

    public void setSelectedable(boolean selectedable) {
        mSelectedable = selectedable;
    }

    public String getSeason() {
        return mSeason;
    }

    public void clearSelectedView() {
        mCurrentPosition = -1;
        if (mRedzoneAdapter != null) {
            mRedzoneAdapter.notifyDataSetChanged();
        }
    }

    public void setVideoPermission(boolean hasPermission) {
        // The list is redrawn only when the value actually changes, so repeated calls with the
        // same value cost nothing.
        if (mVideoPermission != hasPermission) {
            mVideoPermission = hasPermission;
            if (mRedzoneAdapter != null) {
                mRedzoneAdapter.notifyDataSetChanged();
            }
        }
    }

    private void initComponent(View view) {
        mLoadingView = (NFLProgressView) view.findViewById(R.id.nl_nfl_progress);
        mLoadingView.setBackgroundColorID(R.color.nl_common_gary);
        mLoadingView.setErrorBackgroundColorID(R.color.nl_common_gary);

        ListView listView = (ListView) view.findViewById(R.id.nl_listview);
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.nl_redzone_list_divider_height));
        listView.setOnItemClickListener(mItemClickListener);
        // The adapter starts empty (count 0) until RedZoneTask hands it results.
        listView.setAdapter(mRedzoneAdapter = new RedzoneAdapter());
    }

    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // On a tablet, tapping the row that is already selected does nothing. Example: on a
            // tablet with row 3 selected, tapping 3 is ignored and tapping 5 goes on. On other
            // devices every tap goes on.
            if (mCurrentPosition != position || !NFLManager.getInstance().isTablet()) {
                // Set before the access check, so the marker flag stays true even when the check
                // fails.
                mVideoPermission = true;
                if (!PermissionUtil.checkPermissionAccess(2, false)) {
                    // On denied access the selection is dropped and the method returns without
                    // calling notifyDataSetChanged, so any old highlight stays until the next
                    // redraw.
                    if (mCurrentPosition != -1) {
                        mCurrentPosition = -1;
                    }
                    NFLDialogManager.showNoAccessAlert(getActivity());
                    return;
                }

                // The week is read from the clicked adapter. The selection then moves to the row
                // and the list is redrawn to move the highlight.
                RedzoneAdapter adapter = (RedzoneAdapter) parent.getAdapter();
                mRedzoneEventListener.onPlayRedzoneArchive(mSeason, adapter.getItem(position));
                mCurrentPosition = position;
                mRedzoneAdapter.notifyDataSetChanged();
            }
        }
    };

    class RedzoneAdapter extends BaseAdapter {

        /**
         * Cached in setResult so getCount always matches the array that is stored; a null array
         * gives zero rows.
         */
        private int mCount = 0;
        private RedZoneWeeks.RedZoneWeek[] mRedZones = null;
        private final LayoutInflater mInflater = getInflater();

        public RedzoneAdapter() {
        }

        public void setResult(RedZoneWeeks.RedZoneWeek[] results) {
            this.mRedZones = results;
            mCount = mRedZones == null ? 0 : mRedZones.length;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public RedZoneWeeks.RedZoneWeek getItem(int position) {
            // Only called for positions below mCount, so the index stays within the array set by
            // setResult.
            return mRedZones == null ? null : mRedZones[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Reuses recycled rows through their Holder, so findViewById runs only once for each
            // inflated row.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.nl_comp_redzone_schedule_list, parent, false);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else holder = (Holder) convertView.getTag();

            RedZoneWeeks.RedZoneWeek bean = getItem(position);

            boolean isSelected = false;

            // Example: on a phone mSelectedable is false, so no row is ever highlighted even after
            // a click sets mCurrentPosition.
            if (mSelectedable && mCurrentPosition == position) {
                isSelected = true;
            }

            String title = bean.getDescription();
            String video_info = bean.getReleaseDate();

            holder.title.setText(title);
            holder.description.setText(video_info);

            // The marker needs both the selection and the permission flag; a selected row with no
            // permission gets only the highlight background.
            holder.playingNow.setVisibility(mVideoPermission && isSelected ? View.VISIBLE : View.GONE);

            holder.redzoneBg.setBackgroundResource(isSelected ? R.drawable.nl_common_list_pressed :
                    R.drawable.nl_comp_redzone_schedule_list_state);
            return convertView;
        }

        /**
         * Caches the four child views of one row layout so that rebinding is only a set of field
         * reads.
         */
        private class Holder {
            public final View playingNow;
            public final View redzoneBg;
            public final TextView title;
            public final TextView description;

            public Holder(View view) {
                playingNow = view.findViewById(R.id.redzone_playing);
                redzoneBg = view.findViewById(R.id.redzone_bg);
                title = (TextView) view.findViewById(R.id.redzone_title);
                description = (TextView) view.findViewById(R.id.redzone_description);
            }
        }
    }

    private BroadcastReceiver mRedzoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Action names are compared without regard to case. A schedule update passes the live
            // week on, and only when one is present.
            if (action.equalsIgnoreCase(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED))) {
                RedZoneWeeks redZones = (RedZoneWeeks) intent.getSerializableExtra(Extras.key(K.GAMES_SCHEDULE
                        .KEY_REDZONE));
                if (redZones != null && redZones.getLive() != null) {
                    mRedzoneEventListener.onRedzoneLiveChanged(mSeason, redZones.getLive());
                }
            } else if (action.equalsIgnoreCase(Extras.key(K.ACCOUNT_RECEIVER.ACTION))) {
                // An account change sets highlighting from the account's permission instead of the
                // device type, then redraws the list.
                mSelectedable = CustomData.getCurrentInstance().getAccount().hasPermission();
                mRedzoneAdapter.notifyDataSetChanged();
            }
        }
    };

    private class RedZoneTask extends Task<RedZoneEpisodes> {


        public RedZoneTask() {
            super(getTaskContext());
        }

        @Override
        protected boolean onPreExecute(boolean isHandTask) {
            // The loading view is shown only for runs where isHandTask is false; for the other
            // runs the current content stays on screen.
            if (!isHandTask) {
                mLoadingView.show();
            }
            return true;
        }

        @Override
        protected RedZoneEpisodes doInBackground() {
            // When the "supportArchiveRedzone" config value does not parse as true, no feed is
            // fetched and null is returned, which validate rejects.
            if(ParseUtil.parseBoolean(ConfigManager.getValue("supportArchiveRedzone"))){
                // mSeason is mapped to the season ID that the feed URL expects.
                String feedUrl = NFLAccountManager.getRedZoneEpisodesFeedUrl(CustomData.getCurrentInstance()
                        .getRedZoneSeasons().geRedZonetSeasonID(mSeason));
                return RedZoneWeeksParser.parse(feedUrl, mCurrentSeason);
            }else{
                return null;
            }

        }

        @Override
        protected void onError(TaskError error, boolean isHandTask) {
            if (!isHandTask) {
                String error_text;
                // A connection failure shows the offline string; every other error shows the
                // "noDataMessage" config text.
                if (error == TaskError.CONNECTION_ERROR) {
                    error_text = getResources().getString(R.string.APP_OFF_LINE_ERROR);
                } else {
                    error_text = ConfigManager.getValue("noDataMessage");
                }
                mLoadingView.showErrorMsg(error_text);
            }
        }

        @Override
        protected void onPostExecute(RedZoneEpisodes result, boolean isHandTask) {
            // A no-access result shows the subscription message and leaves the list as it was.
            if(result.isNoAccess()){
                mLoadingView.showErrorMsg(getString(R.string.VIDEO_NO_SUBSCRIPTION_CONTENT));
            }else{
                mLoadingView.hide();
                mRedzoneAdapter.setResult(result.getRedZoneEpisodes());
                mRedzoneAdapter.notifyDataSetChanged(); }
        }

        @Override
        protected boolean validate(RedZoneEpisodes result) {
            // Accepts a result only when it is non-null and either has at least one episode or is
            // marked no-access. Example: an empty episode array with no-access false is rejected.
            return result != null && (result.getRedZoneEpisodes() != null && result.getRedZoneEpisodes().length > 0 || result.isNoAccess());
        }

        @Override
        protected boolean refreshable(RedZoneEpisodes result, TaskError error) {
            // Only the current season allows repeated loading; past seasons do not.
            return mCurrentSeason;
        }

        public void refresh() {
            if (mCurrentSeason) {
                // For the current season the interval comes from the "refreshRedzoneArchive"
                // config value and falls back to 3600 when it is absent; other seasons load a
                // single time through execute.
                refresh(NFLConfigParser.parseLong("refreshRedzoneArchive", 3600L), true);
            }else{
                execute();
            }
        }
    }
}
