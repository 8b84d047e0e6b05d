/*
 * Lists a game's scoring plays, one row per play with team logo, time and description, and a
 * quarter header on the first play of each quarter. Once the view exists it sets up the adapter
 * and loading view. Then, if the arguments carry a game, it starts a SummaryTask on the live or
 * archive period. Every result replaces the adapter's array, and the task is destroyed with the
 * view. Rows are display-only: each is disabled and the adapter reports every position as not
 * enabled.
 */
package com.garlavo.android.nfl.library.ui.fragment.gamestatus;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.game.pbp.SummaryPlay;
import com.garlavo.android.nfl.library.dao.parser.SummaryParser;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.android.nfl.library.util.GamesResourcesUtil;
import com.garlavo.android.nfl.library.util.NFLTeamImageUtil;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskError;

public class SummaryFragment extends StatusBaseFragment {

    public static SummaryFragment newInstance(Bundle args) {
        SummaryFragment frag = new SummaryFragment();
        frag.setArguments(args);
        return frag;
    }

    private NFLProgressView mLoadingView;

    private SummaryAdapter mSummaryAdapter;

    private SummaryTask mSummaryTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_common_listview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super fills mArguments, and initComponent creates the adapter and loading view the task
        // writes to, so both run before the task starts.
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
        if (mArguments.game != null) {
            mSummaryTask = new SummaryTask();
            mSummaryTask.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        // Null when the arguments carried no game.
        if (mSummaryTask != null) {
            mSummaryTask.destroy();
        }
        super.onDestroyView();
    }

    private void initComponent(View view) {

        ListView listview = (ListView) view.findViewById(R.id.nl_listview);
        mSummaryAdapter = new SummaryAdapter();
        listview.setAdapter(mSummaryAdapter);

        mLoadingView = (NFLProgressView) view.findViewById(R.id.nl_nfl_progress);
    }

    private class SummaryAdapter extends BaseAdapter {

        /**
         * Null until the first result arrives; getCount then returns 0, so getView is never asked
         * for a row.
         */
        private SummaryPlay[] mPlays;

        private final Resources mResources = getResources();
        private final LayoutInflater mInflater = LayoutInflater.from(getActivity());

        private final NFLTeamsManager mNFLTeamsManager = NFLTeamsManager.getInstance();

        /**
         * Replaces the whole array and makes the list re-read every row.
         */
        public void setPlays(SummaryPlay[] plays) {
            mPlays = plays;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mPlays != null ? mPlays.length : 0;
        }

        @Override
        public SummaryPlay getItem(int i) {
            return mPlays != null ? mPlays[i] : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Holder here is StatusBaseFragment.Holder, which this fragment inherits.
            Holder holder;

            if (view == null) {
                view = mInflater.inflate(R.layout.nl_gamedetails_pbp_list, viewGroup, false);
                // Together with isEnabled returning false, this keeps rows from being clicked or
                // selected.
                view.setEnabled(false);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            SummaryPlay play = getItem(i);
            holder.title.setText(GamesResourcesUtil.getQuarter(mResources, play.getQuarter()));

            // The quarter header is only shown on the first play of each quarter.
            holder.title.setVisibility(isQuarterChanged(play, i) ? View.VISIBLE : View.GONE);

            // The logo is set only when NFLTeamsManager knows the play's team id.
            NFLTeamsManager.NFLTeam team = mNFLTeamsManager.getNFLTeamById(play.getTeamId());
            if (team != null) {
                NFLTeamImageUtil.setTeamImage(getImageTaskContext(), team, holder.image, team.res_Logo);
            }

            holder.date.setText(play.getTime());
            holder.description.setText(play.getPlayDescription());

            // Alternates colours by position: even rows get nl_common_gary and odd rows get
            // nl_common_gary_1.
            holder.bg.setBackgroundResource((i % 2 == 0) ? R.color.nl_common_gary : R.color.nl_common_gary_1);

            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every position is disabled, so the list raises no click for any play.
            return false;
        }

        /**
         * True for the first row and whenever the quarter differs from the previous play's. For
         * quarters 1, 1, 2 it gives true, false, true, so headers show at rows 0 and 2.
         */
        private boolean isQuarterChanged(SummaryPlay play, int index) {
            boolean changed = true;
            if (index != 0) {
                SummaryPlay previous = getItem(index - 1);
                changed = (play.getQuarter() != previous.getQuarter());
            }
            return changed;
        }

    }

    /**
     * Loads the scoring plays for the game and refreshes them, feeding each result to
     * SummaryAdapter.
     */
    private class SummaryTask extends Task<SummaryPlay[]> {
        private final boolean mIsLive;
        private final String mFeedUrl;

        public SummaryTask() {
            super(getTaskContext());
            mIsLive = mArguments.isLive;
            // Uses its own feed key; the season and game id come from mArguments, so a game must
            // be present.
            mFeedUrl = getFeed("gameScoringFeedUrl");
        }

        @Override
        protected boolean onPreExecute(boolean isRefresh) {
            // The progress view is shown only when isRefresh is false.
            if (!isRefresh) {
                mLoadingView.show();
            }
            return true;
        }

        @Override
        protected SummaryPlay[] doInBackground() {
            // Only parses the feed; it writes to no view.
            return SummaryParser.parse(mFeedUrl);
        }

        @Override
        protected void onError(TaskError error, boolean isRefresh) {
            // Only a failure with isRefresh false shows a message: offline for connection errors,
            // no data otherwise.
            if (!isRefresh) {
                if (error == TaskError.CONNECTION_ERROR) {
                    mLoadingView.showErrorMsg(getString(R.string.APP_OFF_LINE_ERROR));
                } else {
                    mLoadingView.showErrorMsg(getString(R.string.NO_DATA_MESSAGE));
                }
            }
        }

        @Override
        protected void onPostExecute(SummaryPlay[] summaryPlays, boolean isRefresh) {
            // Every result, whatever isRefresh is, hides the progress view and replaces the list
            // contents.
            mLoadingView.hide();
            mSummaryAdapter.setPlays(summaryPlays);
        }

        @Override
        protected boolean refreshable(SummaryPlay[] summaryPlays, TaskError error) {
            // Returns true for any result or error.
            return true;
        }

        public void refresh() {
            // LIVE_FREQUENCY for live games and ARCHIVE_FREQUENCY otherwise, read in
            // StatusBaseFragment.
            long period = mIsLive ? LIVE_FREQUENCY : ARCHIVE_FREQUENCY;
            refresh(period);
        }
    }
}
