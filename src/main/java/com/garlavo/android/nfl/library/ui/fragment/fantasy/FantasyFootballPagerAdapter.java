/*
 * Shows one pager page per fantasy league, and each page loads that league team's matchup and
 * lists both teams' players. instantiateItem inflates a page and wraps it in a
 * ViewPagerItemHolder, which starts the matchup request at once and serves as its callback.
 * Holders live in mHolderMap, keyed by page position, so destroyItem and destory can cancel a
 * page's running request. When a matchup arrives, the holder's FantasyPlayerListAdapter flattens
 * away then home players into one row list, with starters ahead of bench. Team headers and bench
 * dividers are then drawn based on row positions.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyJsonBaseBean;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyMatchup;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyTeams;
import com.garlavo.android.nfl.library.dao.provider.fantasy.FantasyDataProvider;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class FantasyFootballPagerAdapter extends PagerAdapter {

    /**
     * Page count is fixed at construction; later changes to the leagues list do not change
     * getCount.
     */
    private final int mLeaguesSize;
    /**
     * Live page holders, keyed by page position widened to long. Lookups must box to Long, since
     * an Integer key would never match.
     */
    private final Map<Long, ViewPagerItemHolder> mHolderMap;
    private final ArrayList<FantasyTeams.League> mLeagues;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Passed to every matchup request the holders start.
     */
    private final TaskContext mTaskContext;

    public FantasyFootballPagerAdapter(Context context, TaskContext taskContext, ArrayList<FantasyTeams.League> leagues) {
        this.mContext = context;
        this.mTaskContext = taskContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.mLeagues = leagues;
        this.mLeaguesSize = mLeagues.size();
        this.mHolderMap = new HashMap<>(leagues.size());
    }

    public ArrayList<FantasyTeams.League> getLeagues() {
        return mLeagues;
    }

    @Override
    public int getCount() {
        return mLeaguesSize;
    }

    public FantasyTeams.League getLeague(int position) {
        return this.mLeagues.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page root view itself as the key object, so an identity
        // check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page position doubles as the holder key.
        long key = position;
        RelativeLayout fantasyPagerItemTabFootball = (RelativeLayout) mLayoutInflater.inflate(R.layout.fantasy_pager_item_tab_football_leagues,container, false);
        // If a holder for this position still exists, its running load is cancelled and it is
        // dropped before the new holder takes its place.
        destory(key);
        // Constructing the holder immediately starts the matchup request for this league.
        ViewPagerItemHolder holder = new ViewPagerItemHolder(fantasyPagerItemTabFootball, getLeague(position));
        mHolderMap.put(key, holder);
        container.addView(fantasyPagerItemTabFootball);
        return fantasyPagerItemTabFootball;
    }


    private View getChildAt(int position) {
        // The cast to long makes the key box to Long, matching the entries put by instantiateItem.
        // Returns null when the page has no holder.
        ViewPagerItemHolder holder =  mHolderMap.get((long)position);
        return holder == null ? null : holder.getRootView();
    }

    /**
     * Refreshes the list adapter of each live page; the page set itself stays at mLeaguesSize.
     */
    @Override
    public void notifyDataSetChanged() {
        for (Long key : mHolderMap.keySet()) {
            ViewPagerItemHolder holder = mHolderMap.get(key);
            if (holder != null) {
                holder.notifyDataSetChanged();
            }
        }
    }

    /**
     * Cancels the running load of the holder at this position and removes it from the map; does
     * nothing if no holder is stored.
     */
    private void destory(long positoin) {
        if (mHolderMap.containsKey(positoin)) {
            ViewPagerItemHolder itemHolder = mHolderMap.get(positoin);
            itemHolder.destory();
            mHolderMap.remove(positoin);
        }
    }

    /**
     * Cancels each stored holder's running load; unlike the single-position variant, it leaves the
     * entries in the map.
     */
    public void destory() {
        for (Long key : mHolderMap.keySet()) {
            ViewPagerItemHolder holder = mHolderMap.get(key);
            if (holder != null) {
                holder.destory();
            }
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // look up the page view before its holder is dropped from the map
        View child = getChildAt(position);
        destory(position);
        container.removeView(child);
    }

    /**
     * Controller for one page: it holds the page's widgets and league, owns the matchup request
     * and receives that request's callbacks.
     */
    private class ViewPagerItemHolder extends FantasyDataProvider.FantasyProviderJsonCallback<FantasyMatchup> {

        /**
         * backing widgets for this holder.
         */
        private final FantasyTeams.League mLeague;
        private final View mRootView;
        private NFLProgressView mPagerProgressView;
        private final ListView mListView;
        private FantasyPlayerListAdapter mListViewAdapter;

        /**
         * backing provider for this holder.
         */
        private FantasyDataProvider.FantasyJsonTask<?> mTask;

        public ViewPagerItemHolder(View rootView, FantasyTeams.League league) {
            this.mLeague = league;
            this.mRootView = rootView;
            this.mPagerProgressView = (NFLProgressView) rootView.findViewById(R.id.fantasy_tab_football_pager_progress);
            // Transparent backgrounds let the page's own background show behind both the spinner
            // and the error state.
            this.mPagerProgressView.setBackgroundColorID(android.R.color.transparent);
            this.mPagerProgressView.setErrorBackgroundColorID(android.R.color.transparent);
            this.mListView = (ListView) rootView.findViewById(R.id.fantasy_tab_football_pager_listview);
            // Loading starts in the constructor, so a page begins fetching as soon as the pager
            // instantiates it.
            loadData();
        }

        private void loadData() {
            // The returned task is kept so destory can cancel it while it is still running.
            mTask = FantasyDataProvider.getInstance().refreshMatchupData(mTaskContext, mLeague.getLeagueId(), mLeague.getTeamId(), this);
        }

        public View getRootView() {
            return mRootView;
        }

        public void notifyDataSetChanged() {
            if (mListViewAdapter != null) {
                mListViewAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Only a task that is still running is destroyed; finished or absent tasks are left alone.
         */
        public void destory() {
            if (mTask != null && mTask.isTaskRunning()) {
                mTask.destroy();
            }
        }

        /**
         * A full load swaps the list for the spinner; a partial reload keeps the current list on
         * screen.
         */
        @Override
        public void onPreExecute(boolean partialReload) {
            if (!partialReload) {
                mPagerProgressView.show();
                mListView.setVisibility(View.GONE);
            }
        }

        /**
         * Runs for both full and partial loads, and always ends with the list visible and bound to
         * the new data.
         */
        @Override
        public void onPostExecute(FantasyMatchup data, boolean partialReload) {
            mPagerProgressView.hide();
            mListView.setVisibility(View.VISIBLE);
            setData(data);
        }

        /**
         * The first result creates and attaches the list adapter; later results are pushed into
         * that same adapter and redrawn.
         */
        private void setData(FantasyMatchup data) {
            if (mListViewAdapter == null) {
                mListViewAdapter = new FantasyPlayerListAdapter(data);
                mListView.setAdapter(mListViewAdapter);
            } else {
                mListViewAdapter.setTeams(data);
                mListViewAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Errors during a partial reload are not shown, so the previously loaded list stays
         * visible.
         */
        @Override
        public void onError(FantasyJsonBaseBean.JsonError[] errors, String errorMessage, boolean partialReload) {
            if (!partialReload) {
                mPagerProgressView.showErrorMsg(errorMessage);
                mListView.setVisibility(View.GONE);
            }
        }

        /**
         * A matchup counts as successful when at least one of its two teams is present.
         */
        @Override
        public boolean isCheckSuccess(FantasyMatchup data) {
            return data.getAwayTeam() != null || data.getHomeTeam() != null;
        }

        /**
         * Flattens a matchup into one row per player, away team first, then home team.
         */
        private class FantasyPlayerListAdapter extends BaseAdapter {

            private List<TeamPlayerHolder> mTeamPlayerList;
            /**
             * Cached row count, refreshed by setTeams.
             */
            private int mSize;
            /**
             * Index of the first home-team row, set only when an away team exists. The rows at 0
             * and at this index get a team header.
             */
            private int mSeparatorPosition;
            private String mCurrentWeek;

            public FantasyPlayerListAdapter(FantasyMatchup data) {
                setTeams(data);
            }

            /**
             * Replaces the rows, week label and separator; the caller must then call
             * notifyDataSetChanged, as setData does.
             */
            public void setTeams(FantasyMatchup data) {
                mCurrentWeek = getWeek(data.getWeek());
                mTeamPlayerList = convertList(data.getAwayTeam(), data.getHomeTeam());
                mSize = mTeamPlayerList.size();
            }

            /**
             * Example: away players [QB, WR, K bench] sort to [QB, WR, empty kicker, K bench], so
             * mSeparatorPosition is 4 and home rows start at index 4.
             */
            private List<TeamPlayerHolder> convertList(FantasyMatchup.Team awayTeam, FantasyMatchup.Team homeTeam) {
                // Sorting runs before the null checks below; sortPlayers returns early for a null
                // team or player list and otherwise rewrites the team's player list in place.
                sortPlayers(awayTeam);
                sortPlayers(homeTeam);
                List<TeamPlayerHolder> result = new ArrayList<>();
                if (awayTeam != null) {
                    if (awayTeam.getPlayers() != null && awayTeam.getPlayers().size() > 0) {
                        List<FantasyMatchup.Player> awayPlayerList = awayTeam.getPlayers();
                        mSeparatorPosition = awayPlayerList.size();
                        for (int i = 0; i < mSeparatorPosition; i++) {
                            FantasyMatchup.Player awayProxy = awayPlayerList.get(i);
                            result.add(new TeamPlayerHolder(awayTeam.getName(), awayTeam.getPts(), awayProxy));
                        }
                    } else {
                        // A team without players still gets one placeholder row with a null
                        // player, so its header shows and the home team starts at row 1.
                        mSeparatorPosition = 1;
                        result.add(new TeamPlayerHolder(awayTeam.getName(), awayTeam.getPts(), null));
                    }
                }

                if (homeTeam != null) {
                    if (homeTeam.getPlayers() != null && homeTeam.getPlayers().size() > 0) {
                        List<FantasyMatchup.Player> homePlayerList = homeTeam.getPlayers();
                        for (int i = 0; i < homePlayerList.size(); i++) {
                            FantasyMatchup.Player homeProxy = homePlayerList.get(i);
                            result.add(new TeamPlayerHolder(homeTeam.getName(), homeTeam.getPts(), homeProxy));
                        }
                    } else {
                        result.add(new TeamPlayerHolder(homeTeam.getName(), homeTeam.getPts(), null));
                    }
                }

                return result;
            }

            /**
             * make sure starting lineup will go first, then bench lineup.
             * @param team
             */
            private void sortPlayers(FantasyMatchup.Team team) {
                // Example: [QB start, RB bench, WR start] becomes [QB, WR, empty kicker, RB],
                // keeping the original order within each group. An empty list is left as is, so no
                // empty kicker is added.
                if (team == null) {
                    return;
                }

                List<FantasyMatchup.Player> players = team.getPlayers();
                if (players == null) {
                    return;
                }

                int size = players.size();
                if (size > 0) {
                    ArrayList<FantasyMatchup.Player> result = new ArrayList<>(size);
                    boolean markIsHasKicker = false;
                    //pick up starting lineup first, and check if it has kicker.
                    FantasyMatchup.Player player;
                    for (int i = 0; i < size; i++) {
                        player = players.get(i);
                        if (!player.isBench()) {
                            // The kicker check ignores the case of the position string.
                            if ("K".equalsIgnoreCase(player.getPosition())) {
                                markIsHasKicker = true;
                            }
                            result.add(player);
                        }
                    }
                    //if starting lineup doesn't have kicker, add an empty kicker into it.
                    if(!markIsHasKicker) {
                        // Added after all starters, so the placeholder kicker closes the starting
                        // lineup.
                        result.add(FantasyMatchup.Player.buildEmptyKicker());
                    }
                    //pick up bench lineup second.
                    for (int i = 0; i < size; i++) {
                        player = players.get(i);
                        if (player.isBench()) {
                            result.add(player);
                        }
                    }
                    //update to team.
                    team.setPlayers(result);
                }
            }

            @Override
            public int getCount() {
                return mSize;
            }

            @Override
            public TeamPlayerHolder getItem(int position) {
                return mTeamPlayerList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            /**
             * Rows are display-only: none can be clicked or selected.
             */
            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AdapterHolder holder = null;
                View resultView;
                // Rows are recycled through convertView, with the AdapterHolder kept in the view's
                // tag so subviews are looked up once.
                if (convertView == null) {
                    resultView = mLayoutInflater.inflate(R.layout.fantasy_list_item_tab_football_player, parent, false);
                    holder = new AdapterHolder(resultView);
                    resultView.setTag(holder);
                } else  {
                    holder = (AdapterHolder) convertView.getTag();
                    resultView = convertView;
                }

                // Visibility is set explicitly because the row may be a recycled view.
                resultView.setVisibility(View.VISIBLE);
                TeamPlayerHolder teamPlayer = getItem(position);
                TeamPlayerHolder preTeamPlayer = null;
                if (position != 0) {
                    preTeamPlayer = getItem(position - 1);
                }
                // Team header goes on row 0 and the first home row; with mSeparatorPosition 4,
                // rows 0 and 4 get headers and rows 1 to 3 do not.
                holder.setData(teamPlayer, position == 0 || position == mSeparatorPosition, needBench(teamPlayer, preTeamPlayer), mCurrentWeek);
                return resultView;
            }

            /**
             * The bench divider goes only above the first bench row of a run. For starters [QB,
             * WR, K] then bench [RB, TE], only RB's row gets it, since TE's previous row is also
             * bench.
             */
            private boolean needBench(TeamPlayerHolder teamPlayer, TeamPlayerHolder preTeamPlayer) {

                return teamPlayer.isBench() && (preTeamPlayer == null || !preTeamPlayer.isBench());
            }

            /**
             * Caches a row's subviews. setData sets every part's visibility both ways because the
             * same view is reused across different rows.
             */
            private class AdapterHolder {
                private final View teamInfoHoler;
                private final TextView teamInfoName;
                private final TextView teamInfoWeek;
                private final TextView teamInfoPts;
                private final View titleHodler;
                private final View playerHolder;
                private final TextView playerPosition;
                private final TextView playerName;
                private final TextView playerPoints;
                private final View groupBenchHolder;

                public AdapterHolder(View rootview) {
                    teamInfoHoler = rootview.findViewById(R.id.fantasy_tab_football_item_player_team_info_holder);
                    teamInfoName = (TextView) rootview.findViewById(R.id.fantasy_tab_football_item_player_team_name);
                    teamInfoWeek = (TextView) rootview.findViewById(R.id.fantasy_tab_football_item_player_team_week);
                    teamInfoPts = (TextView) rootview.findViewById(R.id.fantasy_tab_football_item_player_team_pts);
                    titleHodler = rootview.findViewById(R.id.fantasy_tab_football_item_player_title_holder);
                    playerHolder = rootview.findViewById(R.id.fantasy_tab_football_item_player_info_holder);
                    playerPosition = (TextView) rootview.findViewById(R.id.fantasy_tab_football_item_player_info_position);
                    playerName = (TextView) rootview.findViewById(R.id.fantasy_tab_football_item_player_info_player);
                    playerPoints = (TextView) rootview.findViewById(R.id.fantasy_tab_football_item_player_info_points);
                    groupBenchHolder = rootview.findViewById(R.id.fantasy_tab_football_item_player_bench_holder);
                }

                /**
                 * A null row is ignored and leaves the view as it was.
                 */
                public void setData(TeamPlayerHolder teamPlayerHolder, boolean needTeam, boolean needBench, String week) {
                    if (teamPlayerHolder == null) {
                        return ;
                    }
                    String team = teamPlayerHolder.getTeam();
                    String teamPts = teamPlayerHolder.getTeamPts();
                    FantasyMatchup.Player player = teamPlayerHolder.getPlayer();
                    // The header needs a non-null team name as well as the position flag.
                    if (needTeam && team != null) {
                        teamInfoHoler.setVisibility(View.VISIBLE);
                        // Locale.US keeps the upper-casing independent of the device locale.
                        teamInfoName.setText(team.toUpperCase(Locale.US));
                        // The week is shown in parentheses, or left empty when blank.
                        teamInfoWeek.setText(StringUtil.isAllBlankSpace(week) ? "" : ("(" + week + ")"));
                        teamInfoPts.setText(teamPts == null ? "" : teamPts);
                        // A placeholder row with no player shows the team header without the
                        // column title row.
                        if (teamPlayerHolder.getPlayer() != null) {
                            titleHodler.setVisibility(View.VISIBLE);
                        } else {
                            titleHodler.setVisibility(View.GONE);
                        }
                    } else {
                        teamInfoHoler.setVisibility(View.GONE);
                        titleHodler.setVisibility(View.GONE);
                    }

                    if (player != null) {
                        playerHolder.setVisibility(View.VISIBLE);
                        playerPosition.setText(player.getPosition());
                        playerName.setText(player.getName());
                        playerPoints.setText(player.getFantasyPts());
                    } else {
                        playerHolder.setVisibility(View.GONE);
                    }

                    groupBenchHolder.setVisibility(needBench ? View.VISIBLE : View.GONE);

                }
            }

            /**
             * One list row: the team name and points are repeated on each of the team's rows, and
             * the player is null for a team without players.
             */
            private class TeamPlayerHolder {

                private String team;
                private String teamPts;
                private FantasyMatchup.Player player;

                public TeamPlayerHolder (String team, String teamPts, FantasyMatchup.Player Player) {
                    this.team = team;
                    this.teamPts = teamPts;
                    this.player = Player;
                }

                public String getTeam() {
                    return team;
                }

                public String getTeamPts() {
                    return teamPts;
                }

                public FantasyMatchup.Player getPlayer() {
                    return player;
                }

                /**
                 * Placeholder rows count as non-bench.
                 */
                public boolean isBench() {
                    return player != null && player.isBench();
                }
            }

            /**
             * Turns the matchup's raw week into a label for the default season, always passing the
             * fixed "REG" argument.
             */
            private String getWeek(String rawWeek) {
                return NFLSeasonManager.getInstance().getWeekLabel(NFLSeasonManager.getInstance().getDefaultSeason().getSeason(), rawWeek, "REG");
            }

        }
    }
}
