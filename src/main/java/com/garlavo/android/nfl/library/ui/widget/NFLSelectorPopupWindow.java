/*
 * A popup list that shows one label per item, highlights the current position and reports a chosen
 * item to a listener. The data list feeds an inner BaseAdapter that fills rows through
 * SelectorItemHolder, and mCurrentPosition decides which row gets the highlight. A tap and a call
 * to setSelect take the same path through onItemClick: the popup closes, the highlight moves and
 * the listener gets the item and its index. The adapter is refreshed after data changes, after a
 * selection and after each show, so rows are redrawn from the current mDataList and
 * mCurrentPosition.
 */
package com.garlavo.android.nfl.library.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup window showing a selectable list of items.
 *
 * @param <T>
 */
public class NFLSelectorPopupWindow<T extends NFLSelectorPopupWindow.SelectorSupport> extends NFLPopupWindowBase
        implements AdapterView.OnItemClickListener {

    /**
     * setDataList stores the caller's list itself, so later changes to that list appear after the
     * next adapter refresh.
     */
    private List<T> mDataList = new ArrayList<>();

    private BaseAdapter mAdapter;

    private ListView mListView;

    private OnSelectorItemSelectedListener<T> mListener;

    /**
     * Starts at 0, so the first row is highlighted until something else is selected.
     */
    private int mCurrentPosition;

    /**
     * initData needs the content view, which the base constructor has already inflated from the
     * listview layout.
     */
    public NFLSelectorPopupWindow(final Context context) {
        super(context, R.layout.nl_comp_popup_window_listview);
        initData();
    }

    /**
     * A null argument keeps the current list; the adapter is refreshed in both cases.
     */
    public void setDataList(List<T> datas) {
        if (datas != null) {
            mDataList = datas;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Indicate to select which item.
     *
     * @param position the position of the item to select; a negative position is ignored.
     */
    public void setSelect(int position) {
        // The position is also passed straight to mDataList.get, so it must be below the list
        // size.
        if (position >= 0) {
            mCurrentPosition = position;
            // Reuses the tap path with no parent or row view, so a programmatic selection also
            // dismisses the popup and notifies the listener.
            onItemClick(null, null, position, 0);
        }
    }

    private void initData() {
        mListView = (ListView) getContentView().findViewById(R.id.selector_listview);
        mAdapter = new SelectorAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Order of steps: close, record the index, refresh so the highlight moves, then hand the
        // listener the item at that index in the current list.
        dismiss();
        mCurrentPosition = position;
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onSelected(mDataList.get(position), position);
        }
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public void setOnSelectorItemSelectedListener(OnSelectorItemSelectedListener<T> listener) {
        mListener = listener;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // Refreshing after the popup is shown redraws the rows with the current data and
        // selection; the same holds for showAtLocation below.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        mAdapter.notifyDataSetChanged();
    }

    private class SelectorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(final int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Row ids derive from the item's hashCode, so items with equal hash codes share an id.
            return mDataList.get(position).hashCode();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            SelectorItemHolder holder;
            View view = convertView;
            // A recycled row carries its holder in the tag, so inflation and the view lookup
            // happen once per row view.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.nl_comp_popup_window_selector_item, parent, false);
                holder = new SelectorItemHolder(view);
                view.setTag(holder);
            } else {
                holder = (SelectorItemHolder) view.getTag();
            }

            // The row at mCurrentPosition gets the plain highlight color; every other row gets the
            // state drawable.
            holder.setData(mDataList.get(position), mCurrentPosition == position ? true : false);
            return view;
        }
    }

    public static class SelectorItemHolder {
        private TextView item;

        /**
         * Only code inside NFLSelectorPopupWindow can create a holder; the view must contain
         * selector_item as a TextView.
         */
        private SelectorItemHolder(final View view) {
            item = (TextView) view.findViewById(R.id.selector_item);
        }

        public void setData(final SelectorSupport selectorSupport, final boolean isSelected) {
            item.setText(selectorSupport.getLabel());
            item.setBackgroundResource(isSelected ? R.color.nl_week_calendar_backgroud_light :
                    R.drawable.nl_week_calendar_list_bg_state);
        }
    }

    /**
     * Items only need a label, which is the text each row shows.
     */
    public static interface SelectorSupport {

        String getLabel();
    }

    /**
     * Called with the chosen item and its index in the data list.
     */
    public static interface OnSelectorItemSelectedListener<T extends SelectorSupport> {
        void onSelected(T item, int position);
    }


}
