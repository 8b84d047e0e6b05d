/*
 * Builds the pages of a swipeable pager, one page per weekly pick group, each showing that group's
 * standings list. instantiateItem inflates a page and wraps it in a ViewPagerItemHolder. The
 * holder at once asks FantasyDataProvider for the group's standings and also acts as the callback
 * for that request: onPreExecute shows the spinner, onPostExecute fills a
 * FantasyStandingsListAdapter, and onError shows the message. Holders are kept in mHolderMap,
 * keyed by page position, so destroyItem, notifyDataSetChanged and destory can reach the live
 * pages and their running tasks. The standings list repeats the signed-in user's row at the top
 * and puts a join-group button on its last row.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy.weeklypickem;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.fantasy.NFLFantasyAccount;
import com.garlavo.android.nfl.library.application.manager.FontManager;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyJsonBaseBean;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickGroupStandings;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickUserGame;
import com.garlavo.android.nfl.library.dao.provider.fantasy.FantasyDataProvider;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.common.component.task.TaskContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class FantasyGroupsPagerAdapter extends PagerAdapter {

    /**
     * The group list is held by reference, not copied; its size is read once in the constructor,
     * so getCount stays fixed even if the list changes later.
     */
    private final ArrayList<FantasyWeeklyPickUserGame.Group> mGroups;
    private final LayoutInflater mLayoutInflater;
    private final int mLeaguesSize;
    /**
     * Live page holders keyed by page position as a long; an entry exists from instantiateItem
     * until destroyItem or destory(long) removes it.
     */
    private final Map<Long, ViewPagerItemHolder> mHolderMap;
    private final TaskContext mTaskContext;
    final Context mContext;

    public FantasyGroupsPagerAdapter(Context context, TaskContext taskContext, ArrayList<FantasyWeeklyPickUserGame.Group> groups) {
        mContext = context;
        mTaskContext = taskContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        mGroups = groups;
        mLeaguesSize = mGroups.size();
        mHolderMap = new HashMap<>(mGroups.size());
    }

    public ArrayList<FantasyWeeklyPickUserGame.Group> getGroups() {
        return mGroups;
    }

    @Override
    public int getCount() {
        return mLeaguesSize;
    }

    public FantasyWeeklyPickUserGame.Group getGroup(int position) {
        return mGroups.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root layout itself as the page key, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The position doubles as the holder key; destroyItem and getChildAt use the same key
        // through a cast to long.
        long id = position;
        RelativeLayout layout = (RelativeLayout) mLayoutInflater.inflate(R.layout.fantasy_pager_item_tab_weekly_pick_group, container, false);
        // If a holder for this position is still in the map, its running load is stopped and the
        // holder is dropped before the new one replaces it.
        destory(id);
        // Creating the holder starts the standings load for this group right away.
        ViewPagerItemHolder holder = new ViewPagerItemHolder(layout, getGroup(position));
        mHolderMap.put(id, holder);
        // ViewPager expects instantiateItem to add the page to the container itself.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is looked up before destory(position) removes the holder; afterwards getChildAt
        // would return null, and nothing would be removed from the container.
        View child = getChildAt(position);
        destory(position);
        container.removeView(child);
    }

    private View getChildAt(int position) {
        // Returns null when no holder is stored for the position.
        ViewPagerItemHolder holder = mHolderMap.get((long) position);
        return holder == null ? null : holder.getRootView();
    }

    @Override
    public void notifyDataSetChanged() {
        // Forwards the refresh to each live page's standings adapter instead of the PagerAdapter
        // implementation, so the page count and page views stay as they are.
        for (Long key : mHolderMap.keySet()) {
            ViewPagerItemHolder holder = mHolderMap.get(key);
            if (holder != null) {
                holder.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops the page's task if it is running and removes the holder; a missing key does nothing.
     */
    private void destory(long id) {
        if (mHolderMap.containsKey(id)) {
            mHolderMap.get(id).destory();
            mHolderMap.remove(id);
        }
    }

    /**
     * Stops the running task of every stored holder when the owning screen goes away; the holders
     * themselves stay in the map.
     */
    public void destory() {
        for (Long key : mHolderMap.keySet()) {
            ViewPagerItemHolder holder = mHolderMap.get(key);
            if (holder != null) {
                holder.destory();
            }
        }
    }

    /**
     * Holds one page's views and is also the FantasyDataProvider callback for that page's
     * standings request, so results land on the page that asked for them.
     */
    class ViewPagerItemHolder extends FantasyDataProvider.FantasyProviderJsonCallback<FantasyWeeklyPickGroupStandings> {

        private final View mRootView;
        private FantasyStandingsListAdapter mListViewAdapter;
        private final ListView mListView;
        private final View mContentHolder;
        private final FantasyWeeklyPickUserGame.Group mGroup;
        private NFLProgressView mProgressView;
        /**
         * The task handle returned by the provider, kept so that destory can stop a load still in
         * flight.
         */
        private FantasyDataProvider.FantasyJsonTask<?> mTask;

        public ViewPagerItemHolder(View rootView, FantasyWeeklyPickUserGame.Group group) {
            mGroup = group;
            mRootView = rootView;
            mProgressView = (NFLProgressView) rootView.findViewById(R.id.fantasy_tab_weekly_pick_group_progress);
            mProgressView.setBackgroundColorID(android.R.color.transparent);
            mProgressView.setErrorBackgroundColorID(android.R.color.transparent);
            mContentHolder = rootView.findViewById(R.id.fantasy_tab_weekly_pick_group_content_holder);
            mListView = (ListView) rootView.findViewById(R.id.fantasy_tab_weekly_pick_group_pager_listview);
            loadData();
        }

        private void loadData() {
            // The request is tied to the adapter's TaskContext and to the group's id, and this
            // holder receives its callbacks.
            mTask = FantasyDataProvider.getInstance()
                    .refreshPickGroupStandingsData(mTaskContext, mGroup.getId(), this);
        }

        public View getRootView() {
            return mRootView;
        }

        public void notifyDataSetChanged() {
            if (mListViewAdapter != null) {
                mListViewAdapter.notifyDataSetChanged();
            }
        }

        public void destory() {
            // Only a task that is still running is destroyed; a finished or absent task is left
            // alone.
            if(mTask != null && mTask.isTaskRunning()){
                mTask.destroy();
            }
        }

        @Override
        public void onPreExecute(boolean silent) {
            // A silent refresh keeps the current list on screen; only a visible load swaps it for
            // the spinner.
            if (!silent) {
                mProgressView.show();
                mContentHolder.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPostExecute(FantasyWeeklyPickGroupStandings weeklyPickGroupStandings, boolean silent) {
            // Unlike onPreExecute, this runs regardless of the silent flag, so the spinner is
            // hidden and the content shown after any successful load.
            mProgressView.hide();
            mContentHolder.setVisibility(View.VISIBLE);
            setData(weeklyPickGroupStandings);
        }

        private void setData(FantasyWeeklyPickGroupStandings weeklyPickGroupStandings) {
            // The first result creates and attaches the list adapter; later results reuse it,
            // replacing the standings and refreshing the rows.
            if (mListViewAdapter == null) {
                mListViewAdapter = new FantasyStandingsListAdapter(weeklyPickGroupStandings.getGroup().getStandings());
                mListView.setAdapter(mListViewAdapter);
            } else {
                mListViewAdapter.setGroupStandings(weeklyPickGroupStandings.getGroup().getStandings());
                mListViewAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(FantasyJsonBaseBean.JsonError[] errors, String errorMsg, boolean silent) {
            // A silent failure leaves whatever is on screen untouched.
            if (!silent) {
                mProgressView.showErrorMsg(errorMsg);
                mContentHolder.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean isCheckSuccess(FantasyWeeklyPickGroupStandings entity) {
            // Returns true only when the response has a group with a non-empty standings list; a
            // null group, a null list or an empty list all return false.
            return !(entity.getGroup() == null || entity.getGroup().getStandings() == null || entity.getGroup().getStandings().size() <= 0);
        }

        class FantasyStandingsListAdapter extends BaseAdapter {

            private ArrayList<FantasyWeeklyPickGroupStandings.Standing> mGroupStandings;
            /**
             * Cached from the list after sortForCurrentUser, so it includes the extra top row when
             * the user is found.
             */
            private int mSize;
            /**
             * Marks that row 0 is the repeated user row and should be drawn bold.
             */
            private boolean isFoundCurrentUser;

            public FantasyStandingsListAdapter(ArrayList<FantasyWeeklyPickGroupStandings.Standing> groupStandings) {
                setGroupStandings(groupStandings);
            }

            public void setGroupStandings(ArrayList<FantasyWeeklyPickGroupStandings.Standing> groupStandings) {
                mGroupStandings = sortForCurrentUser(groupStandings);
                mSize = mGroupStandings.size();
            }

            // Puts a copy of the current user's standing at the top of the list.
            private ArrayList<FantasyWeeklyPickGroupStandings.Standing> sortForCurrentUser(ArrayList<FantasyWeeklyPickGroupStandings.Standing> standings) {

                // An entry matches when its name contains the account username followed by "'s";
                // for username "sam", the name "sam's Picks" matches.
                String user = NFLFantasyAccount.getInstance().getUsername() + "'s";

                int current = -1;
                // Scans from the top and stops at the first match, so only one row is repeated;
                // rows with a null name are skipped.
                for (int i = 0, size = standings.size(); i < size; i++) {
                    if(standings.get(i).getName()!=null&&standings.get(i).getName().contains(user)){
                        current = i;
                        break;
                    }
                }

                if(current>=0){
                    isFoundCurrentUser = true;
                    // The matched object itself is inserted at index 0 of the list that was passed
                    // in, so that list grows by one and the user appears twice: [A, B, me, C]
                    // becomes [me, A, B, me, C], a count of 5.
                    standings.add(0, standings.get(current));
                }

                // The returned list is the same instance that was passed in; when no row matches,
                // it comes back unchanged.
                return standings;
            }


            @Override
            public int getCount() {
                return mSize;
            }

            @Override
            public FantasyWeeklyPickGroupStandings.Standing getItem(int position) {
                return mGroupStandings.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean isEnabled(int position) {
                // Every row is disabled, so standings rows cannot be selected or clicked.
                return false;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AdapterHolder holder;
                // Rows are recycled: a row is inflated, and its AdapterHolder stored in the tag,
                // only when convertView is null.
                if(convertView==null){
                    convertView = mLayoutInflater.inflate(R.layout.fantasy_list_item_tab_weekly_pick_groups_standing, parent, false);
                    holder = new AdapterHolder(convertView);
                    convertView.setTag(holder);
                }else {
                    holder = (AdapterHolder) convertView.getTag();
                }
                convertView.setVisibility(View.VISIBLE);
                // Row 0 is bold only when the user was found, and the last row shows the join
                // button; in the five-row example, row 0 is bold and row 4 carries the button.
                holder.setData(getItem(position), isFoundCurrentUser && position == 0, position == getCount()-1);
                return convertView;
            }

            class AdapterHolder{

                private final TextView groupInfoRank;
                private final TextView groupInfoEntry;
                private final TextView groupInfoPoints;
                private final View joinGroupBtn;
                private final View joinGroupBtnHolder;

                public AdapterHolder(View convertView){
                    groupInfoRank = (TextView) convertView.findViewById(R.id.fantasy_tab_weekly_pick_group_standing_info_rank);
                    groupInfoEntry = (TextView) convertView.findViewById(R.id.fantasy_tab_weekly_pick_group_standing_info_entry);
                    groupInfoPoints = (TextView) convertView.findViewById(R.id.fantasy_tab_weekly_pick_group_standing_info_points);
                    joinGroupBtn = convertView.findViewById(R.id.fantasy_tab_weekly_pick_group_standing_btn_join_group);
                    joinGroupBtnHolder = convertView.findViewById(R.id.fantasy_tab_weekly_pick_group_standing_btn_join_group_holder);
                }

                public void setData(FantasyWeeklyPickGroupStandings.Standing standing, boolean isCurrentUser, boolean showJoinBtn){
                    if (standing != null) {
                        // The light face is the default and the current user's row switches all
                        // three fields to bold; both cases set the face, so a recycled row is
                        // always reset.
                        Typeface bold = FontManager.getInstance().getEndzoneSansLight();
                        if (isCurrentUser) {
                            bold = FontManager.getInstance().getEndzoneSansBold();
                        }
                        groupInfoRank.setTypeface(bold);
                        groupInfoEntry.setTypeface(bold);
                        groupInfoPoints.setTypeface(bold);

                        // A null rank, name or points value shows as empty text rather than
                        // leaving a stale value from a recycled row.
                        groupInfoRank.setText(standing.getRank() == null ? "" : standing.getRank());
                        groupInfoEntry.setText(standing.getName() == null ? "" : standing.getName().toUpperCase());
                        groupInfoPoints.setText(standing.getPts() == null ? "" : standing.getPts());
                        // The listener is set on every bind and cleared otherwise, so a recycled
                        // row that is no longer last stops opening the link.
                        if (showJoinBtn) {
                            joinGroupBtnHolder.setVisibility(View.VISIBLE);
                            joinGroupBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Opens the configured join-a-group link with the adapter's
                                    // context.
                                    FantasyWeeklyPickGroupsFragment.openJoinAGroupUrl(mContext);
                                }
                            });

                        } else {
                            joinGroupBtnHolder.setVisibility(View.GONE);
                            joinGroupBtn.setOnClickListener(null);
                        }
                    }
                }

            }
        }
    }
}
