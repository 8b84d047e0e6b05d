/*
 * Shows a game's statistics as a list with a two-tab header that switches between the away and
 * home side. Once the view exists, initComponent builds the header, adapter and loading view.
 * Then, only if the arguments carry a game, a GameStatsTask is started with a period chosen by
 * whether the game is live. Each result the task delivers goes to StatsListAdapter, which keeps
 * the whole result and exposes its away or home part, player rows first and team rows after. The
 * tab listener and the task both write into that one adapter, and the task is destroyed with the
 * view.
 */
package com.garlavo.android.nfl.library.ui.fragment.gamestatus;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.dao.parser.StatsParser;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;

public class StatsFragment extends StatusBaseFragment {

    /**
     * Stores args as the fragment arguments; StatusBaseFragment turns them into mArguments when
     * the view is created.
     */
    public static StatsFragment newInstance(Bundle args) {
        StatsFragment frag = new StatsFragment();
        frag.setArguments(args);
        return frag;
    }

    private NFLProgressView mLoadingView;

    private RadioGroup mTabsGroup;

    /**
     * Maps the checked tab id to a side on the adapter; any other id is ignored.
     */
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.nl_gamedetails_stats_tab_awayteam:
                    mStatsListAdapter.setAwayTeam(true);
                    break;
                case R.id.nl_gamedetails_stats_tab_hometeam:
                    mStatsListAdapter.setAwayTeam(false);
                    break;
            }
        }
    };

    /**
     * Null when the arguments carry no game, which is why onDestroyView checks it before
     * destroying.
     */
    private GameStatsTask mStatsTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_common_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run first: the base call fills mArguments, which the game check below and the
        // task's constructor both read.
        super.onViewCreated(view, savedInstanceState);
        // Views and adapter are built before the task starts, because the task's callbacks write
        // to mLoadingView, mTabsGroup and mStatsListAdapter.
        initComponent(view);
        if (mArguments.game != null) {
            mStatsTask = new GameStatsTask();
            mStatsTask.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        // Destroys the task while the views its callbacks write to still exist.
        if (mStatsTask != null) {
            mStatsTask.destroy();
        }
        super.onDestroyView();
    }

    private void initComponent(View view) {

        mLoadingView = (NFLProgressView) view.findViewById(R.id.nl_nfl_progress);

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        ListView listview = (ListView) view.findViewById(R.id.nl_listview);
        // The list is passed only as the parent for layout parameters (attach is false); the group
        // is then added as the list's header, so it scrolls with the rows and takes no adapter
        // position.
        mTabsGroup = (RadioGroup) inflater.inflate(R.layout.nl_gamedetails_stats_list_header, listview, false);
        // Checked before the listener is attached, so this initial selection does not fire the
        // listener, which would reach mStatsListAdapter before it is created below; it also
        // matches the adapter's default of the away side.
        mTabsGroup.check(R.id.nl_gamedetails_stats_tab_awayteam);
        mTabsGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        listview.addHeaderView(mTabsGroup);

        mStatsListAdapter = new StatsListAdapter();
        listview.setAdapter(mStatsListAdapter);
    }

    /**
     * Package-private and shared by the tab listener, the task's onPostExecute and the list view.
     */
    StatsListAdapter mStatsListAdapter;

    /**
     * Keeps the last full result plus a cached view of one side: mStatsResult points at the
     * selected side and the two counts are its array lengths, so getCount and getItem need no
     * lookup.
     */
    class StatsListAdapter extends BaseAdapter {

        private StatsParser.StatsResult mResult;
        private boolean mAwayTeam = true;
        private StatsParser.NFLGameState mStatsResult;
        private int mPlayerCount;
        private int mTeamCount;

        private final LayoutInflater mInfalter = LayoutInflater.from(getActivity());

        /**
         * Resolved once per adapter: COLOR_TITLE is used for player title rows, COLOR_CONTENT for
         * the other player rows.
         */
        private final int COLOR_TITLE;
        private final int COLOR_CONTENT;

        public StatsListAdapter() {
            Resources res = StatsFragment.this.getResources();
            COLOR_TITLE = res.getColor(R.color.nl_common_gary_2);
            COLOR_CONTENT = res.getColor(R.color.nl_common_gary_1);
        }

        /**
         * Each new result is shown on the side of the currently selected tab.
         */
        public synchronized void setStatsResult(StatsParser.StatsResult statsResult) {
            // Both setters are synchronized so that a new result and a tab switch do not
            // interleave their writes to these four fields.
            mResult = statsResult;
            mStatsResult = mAwayTeam ? statsResult.awayStats : statsResult.homeStats;
            mPlayerCount = mStatsResult.playerStates.length;
            mTeamCount = mStatsResult.teamStates.length;
            // Makes the list re-read getCount and getView for the newly selected data.
            notifyDataSetChanged();
        }

        public synchronized void setAwayTeam(boolean awayTeam) {
            // A tab switch before the first result arrives is only recorded; that result then
            // shows the selected side.
            mAwayTeam = awayTeam;
            if (mResult == null) {
                return;
            }
            // Re-derives the side and its counts from the stored result, so switching tabs needs
            // no new fetch.
            mStatsResult = awayTeam ? mResult.awayStats : mResult.homeStats;
            mPlayerCount = mStatsResult.playerStates.length;
            mTeamCount = mStatsResult.teamStates.length;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero until the first result arrives, so the list shows only the tab header. For
            // example, 3 player rows and 2 team rows give 5.
            return mPlayerCount + mTeamCount;
        }

        // Player rows come first, followed by the team rows.
        @Override
        public Object getItem(int i) {
            // With 3 player rows, i = 2 returns playerStates[2] and i = 4 returns teamStates[1].
            if (i < mPlayerCount) {
                return mStatsResult.playerStates[i];
            } else {
                return mStatsResult.teamStates[i - mPlayerCount];
            }
        }

        @Override
        public long getItemId(int i) {
            // The position itself serves as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Holder holder;
            // Rows are recycled: a new row is inflated and its Holder stored as the tag once, and
            // a reused row gets its Holder back from the tag.
            if (view == null) {
                view = mInfalter.inflate(R.layout.nl_gamedetails_stats_list, viewGroup, false);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            Object content = getItem(i);

            // The element's type, not its position, decides which half of the row layout is shown.
            if (content instanceof StatsParser.NFLGameState.NFLGamePlayerState) {
                StatsParser.NFLGameState.NFLGamePlayerState player = (StatsParser.NFLGameState.NFLGamePlayerState) content;
                holder.setPlayerStats(player.values, player.isTitle);
            } else if (content instanceof StatsParser.NFLGameState.NFLGameTeamState) {
                StatsParser.NFLGameState.NFLGameTeamState team = (StatsParser.NFLGameState.NFLGameTeamState) content;
                holder.setTeamStats(team.name, team.value);
            }

            return view;
        }

        /**
         * Inside the adapter this nested Holder hides StatusBaseFragment.Holder. It wraps a row
         * holding both a player container of five text cells and a team container, and each setter
         * shows one and hides the other.
         */
        private class Holder {

            private TextView[] players = new TextView[5];
            private View playerContainer;
            private View teamContainer;

            private TextView mTeamTitle;
            private TextView mTeamDescription;

            public Holder(View view) {
                playerContainer = view.findViewById(R.id.nl_gamedetails_stats_player_container);

                players[0] = (TextView) view.findViewById(R.id.nl_gamedetails_stats_t_0);
                players[1] = (TextView) view.findViewById(R.id.nl_gamedetails_stats_t_1);
                players[2] = (TextView) view.findViewById(R.id.nl_gamedetails_stats_t_2);
                players[3] = (TextView) view.findViewById(R.id.nl_gamedetails_stats_t_3);
                players[4] = (TextView) view.findViewById(R.id.nl_gamedetails_stats_t_4);

                teamContainer = view.findViewById(R.id.nl_gamedetails_stats_team_container);
                mTeamTitle = (TextView) view.findViewById(R.id.nl_gamedetails_stats_team_title);
                mTeamDescription = (TextView) view.findViewById(R.id.nl_gamedetails_stats_team_description);
            }

            /**
             * Cells are filled from values by index, so values must not hold more than the five
             * cells.
             */
            public void setPlayerStats(String[] values, boolean title) {
                playerContainer.setVisibility(View.VISIBLE);
                playerContainer.setBackgroundColor(title ? COLOR_TITLE : COLOR_CONTENT);

                teamContainer.setVisibility(View.GONE);

                int count = values.length;
                for (int i = 0; i < count; i++) {
                    players[i].setText(values[i]);
                }
            }

            /**
             * Hides the player cells and shows the team stat's name and value.
             */
            public void setTeamStats(String title, String value) {
                playerContainer.setVisibility(View.GONE);

                teamContainer.setVisibility(View.VISIBLE);
                mTeamTitle.setText(title);
                mTeamDescription.setText(value);

            }
        }
    }

    /**
     * Loads the stats result and refreshes it; every callback writes to the fragment's views or
     * adapter.
     */
    private class GameStatsTask extends Task<StatsParser.StatsResult> {

        /**
         * Both are captured once at construction from mArguments, so the refresh period and feed
         * stay fixed for this task.
         */
        private final boolean mIsLive;
        private final String mFeedUrl;

        public GameStatsTask() {
            super(getTaskContext());
            mIsLive = mArguments.isLive;
            // Needs mArguments.game, which onViewCreated checks before creating the task.
            mFeedUrl = getFeed("gameStatsFeedUrl");
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            // The progress view is shown only when isRefresh is false; refresh runs update the
            // list without it.
            if (!isRefresh) {
                mLoadingView.show();
            }
            return true;
        }

        @Override
        protected StatsParser.StatsResult doInBackground() {
            // Only parses the feed at mFeedUrl with the fragment's resources; it writes to no
            // view.
            return StatsParser.parse(getResources(), mFeedUrl);
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            // A message appears only when isRefresh is false; a failing refresh leaves the current
            // display untouched.
            if (!isRefresh) {
                // A connection error gets the offline message, and any other error gets the
                // no-data message.
                if (error == TaskError.CONNECTION_ERROR) {
                    mLoadingView.showErrorMsg(getString(R.string.APP_OFF_LINE_ERROR));
                } else {
                    mLoadingView.showErrorMsg(getString(R.string.NO_DATA_MESSAGE));
                }
            }
        }

        @Override
        protected void onPostExecute(StatsParser.StatsResult result, boolean isRefresh) {
            mLoadingView.hide();
            // Tab labels are set to the team names only when isRefresh is false, while the adapter
            // receives every result.
            if (!isRefresh) {
                RadioButton awayTab = (RadioButton) mTabsGroup.findViewById(R.id.nl_gamedetails_stats_tab_awayteam);
                awayTab.setText(result.awayStats.teamName);

                RadioButton homeTab = (RadioButton) mTabsGroup.findViewById(R.id.nl_gamedetails_stats_tab_hometeam);
                homeTab.setText(result.homeStats.teamName);
            }
            mStatsListAdapter.setStatsResult(result);
        }

        @Override
        protected boolean refreshable(StatsParser.StatsResult result, TaskError error) {
            // Returns true for any result or error.
            return true;
        }

        public void refresh() {
            // LIVE_FREQUENCY for live games and ARCHIVE_FREQUENCY otherwise; both are read in
            // StatusBaseFragment.
            long period = mIsLive ? LIVE_FREQUENCY : ARCHIVE_FREQUENCY;
            refresh(period);
        }
    }
}
