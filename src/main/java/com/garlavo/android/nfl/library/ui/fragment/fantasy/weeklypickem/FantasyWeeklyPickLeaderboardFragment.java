/*
 * Loads the weekly pick'em leaderboard and shows it in a list. onViewCreated finds the views, then
 * starts a provider request whose callback switches between the spinner, an error message and the
 * list. The first successful result creates a LeaderboardAdapter for the entries. Later results
 * hand the new entries to the same adapter and refresh it.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy.weeklypickem;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyJsonBaseBean;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickLeaderboard;
import com.garlavo.android.nfl.library.dao.provider.fantasy.FantasyDataProvider;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;

public class FantasyWeeklyPickLeaderboardFragment extends FantasyWeeklyPickBaseFragment {

    View mContentHolder;
    NFLProgressView mProgressView;
    private ListView mLeaderboardListView;
    private LeaderboardAdapter mLeaderboardAdapter;
    @Override
    protected int getLayout() {
        return R.layout.fantasy_fragment_tab_weekly_pick_em_sub_leaderboard;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be found before loadData, because the callback's onPreExecute uses the
        // progress view and the content holder.
        initComponent(view);
        loadData();
    }

    /**
     * The callback is held in a field, so loadData hands the provider the same instance on every
     * request.
     */
    private FantasyDataProvider.FantasyProviderJsonCallback<FantasyWeeklyPickLeaderboard> mLeaderboardCallback = new FantasyDataProvider.FantasyProviderJsonCallback<FantasyWeeklyPickLeaderboard>() {
        @Override
        public void onPreExecute(boolean silent) {
            // A silent refresh leaves the current list visible; a normal load hides it behind the
            // spinner.
            if (!silent) {
                mProgressView.show();
                mContentHolder.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPostExecute(FantasyWeeklyPickLeaderboard entity, boolean silent) {
            // Runs for silent and visible loads alike, so the list is shown after any successful
            // result.
            mProgressView.hide();
            mContentHolder.setVisibility(View.VISIBLE);
            showContent(entity);
        }

        @Override
        public boolean isCheckSuccess(FantasyWeeklyPickLeaderboard entity) {
            // Returns true only for a leaderboard with a non-empty entry list; a null leaderboard,
            // a null list or an empty list return false.
            return !(entity.getLeaderboard() == null || entity.getLeaderboard().getEntry() == null || entity.getLeaderboard().getEntry().size() <= 0);
        }

        @Override
        public void onError(FantasyJsonBaseBean.JsonError[] errors, String errorMsg, boolean silent) {
            // A silent failure changes nothing on screen.
            if (!silent) {
                mProgressView.showErrorMsg(errorMsg);
                mContentHolder.setVisibility(View.GONE);
            }
        }
    };

    private void loadData() {
        // The request is bound to this fragment's TaskContext.
        FantasyDataProvider.getInstance().refreshPickLeaderboardData(getTaskContext(), mLeaderboardCallback);
    }

    final void showContent(FantasyWeeklyPickLeaderboard entity) {
        // The first result creates and attaches the adapter; later ones replace its entry list and
        // refresh the rows.
        if (mLeaderboardAdapter == null) {
            mLeaderboardListView.setAdapter(mLeaderboardAdapter = new LeaderboardAdapter(getActivity(), entity.getLeaderboard().getEntry()));
        } else {
            mLeaderboardAdapter.setEntryList(entity.getLeaderboard().getEntry());
            mLeaderboardAdapter.notifyDataSetChanged();
        }
    }

    private void initComponent(View view) {
        mLeaderboardListView = (ListView) view.findViewById(R.id.fantasy_tab_weekly_pick_leaderboard_listview);
        mProgressView = (NFLProgressView) view.findViewById(R.id.fantasy_tab_weekly_pick_leaderboard_progress);
        mProgressView.setBackgroundColorID(android.R.color.transparent);
        mProgressView.setErrorBackgroundColorID(android.R.color.transparent);
        mContentHolder = view.findViewById(R.id.fantasy_tab_weekly_pick_leaderboard_contentHolder);
    }

}
