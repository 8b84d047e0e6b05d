/*
 * Lists program guide entries taken from an Epgs object at construction, showing each entry's
 * title and either its time or, for the current row, a live label. The current row index is set
 * from outside through setCurrentPosition, and getCurrentSchedulePosition can compute such an
 * index from each entry's start and end times. Rows are striped by parity and are never enabled
 * for clicks. The current row gets the pressed drawable; the others get a transparent background
 * on phones or a state drawable elsewhere.
 */
package com.garlavo.android.nfl.library.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.bean.network.Epgs;

import java.util.ArrayList;

public class GuideListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private final int COLOR_GRAY;
    private final int COLOR_GRAY_1;

    private ArrayList<Epgs.Epg> mEpgList;

    /**
     * Cached once in the constructor from the list size; it is 0 when the Epgs list is null.
     */
    private int mCount;

    private int mCurrentSelection = -1;

    /**
     * Chooses getLocalTime over getTime for the description; setLocalTime doesn't redraw, so rows
     * already bound keep their old text until they are bound again.
     */
    private boolean mLocalTime;

    private boolean mPhone;

    public GuideListAdapter(Context context, Epgs epgs) {
        mEpgList = epgs.getEpgs();
        mCount = mEpgList != null ? mEpgList.size() : 0;
        mInflater = LayoutInflater.from(context);
        COLOR_GRAY = context.getResources().getColor(
                R.color.nl_common_gary);
        COLOR_GRAY_1 = context.getResources().getColor(
                R.color.nl_common_gary_1);
        mPhone = NFLManager.getInstance().isPhone();
    }

    public void setLocalTime(boolean localTime) {
        mLocalTime = localTime;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Epgs.Epg getItem(int position) {
        return mEpgList != null ? mEpgList.get(position) : null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so the list doesn't treat any row as clickable.
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the highlight index and redraws; -1 or an index outside the list highlights nothing.
     */
    public void setCurrentPosition(int currentPosition) {
        mCurrentSelection = currentPosition;
        notifyDataSetChanged();
    }

    /**
     * Scans every entry without stopping, so when several ranges contain now (both bounds
     * inclusive) the last one wins: with entries 100–200 and 200–300 and now at 200, the result is
     * 1. Returns -1 for a null or empty list or when no entry covers now.
     */
    public int getCurrentSchedulePosition() {
        if (mEpgList != null && mEpgList.size() > 0) {
            int tempIndex = -1;
            long timeNow = System.currentTimeMillis();
            int size = mEpgList.size();
            for (int i = 0; i < size; i++) {
                Epgs.Epg epg = mEpgList.get(i);
                if (epg.getSt() <= timeNow && timeNow <= epg.getEt()) {
                    tempIndex = i;
                }
            }
            return tempIndex;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.nl_comp_network_guide_list, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        boolean isSelected = mCurrentSelection == position;
        Epgs.Epg epg = getItem(position);
        // The selected row swaps its time text for the live label, and INVISIBLE keeps the time's
        // space in the layout.
        holder.setText(epg.getT(), mLocalTime ? epg.getLocalTime() : epg.getTime(), isSelected);
        holder.setBackgroundColor(position % 2 == 0 ? COLOR_GRAY : COLOR_GRAY_1);
        // The background drawable is chosen on every bind because recycled views keep the old one.
        if (isSelected) {
            holder.setBackground(R.drawable.nl_common_list_pressed);
        } else {
            if (mPhone) {
                holder.setBackground(R.drawable.nl_common_transparent);
            }else {
                holder.setBackground(R.drawable.nl_common_list_state);
            }
        }
        return convertView;
    }

    private class Holder {
        private TextView title;
        private TextView description;
        private TextView liveText;
        private View view;
        private View background;

        public Holder(View rootView) {
            view = rootView;
            background = rootView.findViewById(R.id.archive_backgroud);
            title = (TextView) rootView.findViewById(R.id.archive_title);
            description = (TextView) rootView.findViewById(R.id.archive_date_time);
            liveText = (TextView) rootView.findViewById(R.id.archive_live_text);
        }

        public void setText(String titleText, String descriptionText, boolean isSelected) {
            title.setText(titleText);
            description.setText(descriptionText);
            description.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
            // Only liveText is checked for null; title and description are used directly.
            if (liveText != null) {
                liveText.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
            }
        }

        public void setBackground(int res) {
            view.setBackgroundResource(res);
        }

        public void setBackgroundColor(int color) {
            background.setBackgroundColor(color);
        }
    }

}
