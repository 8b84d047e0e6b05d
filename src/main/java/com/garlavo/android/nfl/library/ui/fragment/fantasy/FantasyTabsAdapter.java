/*
 * Supplies rows for a list of fantasy sub-tabs, each showing the tab's label. A null list is
 * replaced by an empty one, so the count and lookups never touch null. getView inflates a row only
 * when no recycled view is given and keeps its TabHolder in the view's tag for reuse.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;

import java.util.ArrayList;
import java.util.List;

class FantasyTabsAdapter extends BaseAdapter {
    private List<FantasySubTab> mTabsList;
    private LayoutInflater mLayoutInflater;

    public FantasyTabsAdapter(Context context, List<FantasySubTab> tabsList) {
        mLayoutInflater = LayoutInflater.from(context);
        mTabsList = tabsList;
        // Empty replacement list so getCount returns 0 instead of failing on null.
        if (mTabsList == null) {
            mTabsList = new ArrayList<FantasySubTab>(0);
        }
    }

    @Override
    public int getCount() {
        return mTabsList.size();
    }

    @Override
    public FantasySubTab getItem(int position) {
        return mTabsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the tab's own id, so an out-of-range position fails here just as it does in
        // getItem.
        return mTabsList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabHolder holder;
        // Recycled rows carry their TabHolder in the tag, which skips a fresh inflate and view
        // lookup.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.fantasy_item_tab_selector, parent, false);
            holder = new TabHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TabHolder) convertView.getTag();
        }
        holder.setData(getItem(position));
        return convertView;
    }
    private class TabHolder {
        private View mRootView;
        private TextView mTabText;

        public TabHolder(View itemView) {
            mRootView = itemView;
            mTabText = (TextView) itemView.findViewById(R.id.fantasy_tab_selector_item_title);
        }

        /**
         * A null item leaves the row as it was, including any label or background left from its
         * previous use.
         */
        public void setData(FantasySubTab item) {
            if (item != null) {
                if(mTabText != null){
                    mTabText.setText(item.getLable());
                }
                // The tab with id 10013 gets the no-arrow background and every other tab the
                // fantasy list background. Both branches set it, so a recycled row never keeps the
                // previous row's background.
                if (10013L == item.getId()) {
                    mRootView.setBackgroundResource(R.drawable.nl_comp_network_list_no_arrow_state);
                } else {
                    mRootView.setBackgroundResource(R.drawable.nl_comp_fantasy_list_state);
                }
            }
        }
    }
}
