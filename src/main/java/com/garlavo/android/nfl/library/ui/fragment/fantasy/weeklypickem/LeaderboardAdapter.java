/*
 * Feeds a non-clickable leaderboard list and repeats the signed-in user's row at the top when that
 * user is found. setEntryList finds the first entry whose name contains the account username
 * followed by 's. It inserts that same entry at index 0 of the given list and records the match.
 * getView then draws that top row in bold and every other row in the light typeface.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy.weeklypickem;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.fantasy.NFLFantasyAccount;
import com.garlavo.android.nfl.library.application.manager.FontManager;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickLeaderboard.Entry;

import java.util.ArrayList;

class LeaderboardAdapter extends BaseAdapter {

    private final LayoutInflater mLayoutInflater;

    private ArrayList<Entry> mEntryList;

    /**
     * Set once a match is found; it marks row 0 as the repeated current-user row.
     */
    private boolean isFoundCurrentUser;

    private int mSize;

    public LeaderboardAdapter(Context context, ArrayList<Entry> entries) {
        mLayoutInflater = LayoutInflater.from(context);
        setEntryList(entries);
    }

    public void setEntryList(ArrayList<Entry> entry) {
        mEntryList = sortForCurrentUser(entry);
        // Read after sortForCurrentUser has inserted into the same list, so a match makes the
        // count one more than the entries received; for example, 10 entries become 11 rows.
        mSize = entry.size();
    }

    private ArrayList<Entry> sortForCurrentUser(ArrayList<Entry> entry) {
        String nflID = NFLFantasyAccount.getInstance().getUsername();
        // append 's as suffix
        String name = nflID + "'s";
        int swipPosition = -1;
        int size = entry.size();
        // Only the first matching name is used. A name without the suffix, such as the bare
        // username, does not match.
        for (int i = 0; i < size; i ++) {
            if (entry.get(i).getName() != null && entry.get(i).getName().contains(name)) {
                swipPosition = i;
                break;
            }
        }
        // put a copy of the current user at the top
        if (swipPosition >= 0) {
            isFoundCurrentUser = true;
            // The same Entry object is inserted rather than a copy, and the caller's list is
            // changed in place.
            entry.add(0, entry.get(swipPosition));
        }
        return entry;
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public Entry getItem(int position) {
        return mEntryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are display-only, so the list never treats them as clickable or selectable.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LeaderboardViewHolder holder;

        // Rows are recycled: a new view gets a holder stored as its tag, and a reused view hands
        // that holder back.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.fantasy_list_item_tab_weekly_pick_leaderbord, parent, false);
            holder = new LeaderboardViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LeaderboardViewHolder) convertView.getTag();
        }

        Entry entry = getItem(position);
        // Only row 0 is drawn bold, and only when the user was found.
        holder.setData(entry, isFoundCurrentUser && position == 0);
        return convertView;
    }

    private class LeaderboardViewHolder {

        private final TextView mRank;

        private final TextView mMembers;

        private final TextView mPoints;

        public LeaderboardViewHolder(View view) {
            mRank = (TextView) view.findViewById(R.id.fantasy_tab_weekly_pick_leaderboard_rank);
            mMembers = (TextView) view.findViewById(R.id.fantasy_tab_weekly_pick_leaderboard_members);
            mPoints = (TextView) view.findViewById(R.id.fantasy_tab_weekly_pick_leaderboard_points);
        }

        public void setData(Entry entry, boolean bSelf) {
            // A null entry leaves a recycled row showing its previous text and typeface.
            if (entry != null) {
                Typeface tf = FontManager.getInstance().getEndzoneSansLight();
                if (bSelf) {
                    tf = FontManager.getInstance().getEndzoneSansBold();
                }
                mRank.setTypeface(tf);
                mMembers.setTypeface(tf);
                mPoints.setTypeface(tf);
                mRank.setText(entry.getRank() == null ? "" : entry.getRank());
                // Null fields show as empty text, and names are shown in upper case.
                mMembers.setText(entry.getName() == null ? "" : entry.getName().toUpperCase());
                mPoints.setText(entry.getPts() == null ? "" : entry.getPts());
            }
        }
    }
}
