/*
 * Specializes SearchFragmentBase for the full search screen. It adds a filter checkbox that shows
 * or hides the filter holder, and it starts play-by-play playback for a tapped result. Playback is
 * gated by PermissionUtil's error code, and each failure code opens a different alert. The
 * activity must implement ISearchEventsListener, which receives the full result list and the
 * tapped index.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLDialogManager;
import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.util.PermissionUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

public class SearchFragment extends SearchFragmentBase implements CompoundButton.OnCheckedChangeListener {

    private ISearchEventsListener mEventsListener;

    private CheckBox mFilterBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Checking the box fires onCheckedChanged when it was unchecked, which opens the filter
        // panel and hides the keyboard at start.
        mFilterBtn.setChecked(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the activity does not implement ISearchEventsListener.
        mEventsListener = (ISearchEventsListener) activity;
    }

    @Override
    public void onDetach() {
        mEventsListener = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is shifted down by one and clamped at zero. Position 4 maps to item 3,
        // and positions 0 and 1 both map to item 0.
        int index = Math.max(position - 1, 0);
        SearchResult.Doc doc = mListAdapter.getItem(index);
        ArrayList<SearchResult.Doc> docs =  mListAdapter.getDataList();

        // Code 0 plays, 6 shows the configured disabled-video message, 5 shows the coach-film
        // alert, and any other code shows the generic no-access alert. The watch-archived flag is
        // the inverse of isBroadcast.
        int errorCode = PermissionUtil.checkPbpPermission(doc, !isBroadcast);
        if(0 == errorCode) {
            mEventsListener.onPlayPbp(docs, index, isBroadcast ? false : true);
        } else if(6 == errorCode) {
            NFLDialogManager.showNoAccessAlert(getActivity(), ConfigManager.getValue("disableVideoMsg"));
        } else if(5 == errorCode) {
            NFLDialogManager.showNoCoachFilmAlert(getActivity());
        } else {
            NFLDialogManager.showNoAccessAlert(getActivity());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            // The keyboard is hidden before the filter panel opens over the results.
            hideInputKeyBoard();
            changeViewState(ViewState.SHOW_FILTER);
            mFilterBtn.setText(R.string.SEARCH_TEXT_FILTER_HIDE);
        } else {
            changeViewState(ViewState.HIDE_FILTER);
            mFilterBtn.setText(R.string.SEARCH_TEXT_FILTER_SHOW);
        }
    }

    @Override
    protected void initComponent(View view) {
        super.initComponent(view);

        mFilterBtn = ((CheckBox) view.findViewById(R.id.search_filter_btn));
        mFilterBtn.setOnCheckedChangeListener(this);
        mFilterBtn.setVisibility(View.VISIBLE);

        // Makes the broadcast and coaches-film holder visible on this screen.
        findViewById(R.id.search_result_broadcast_coaches_film_holder).setVisibility(View.VISIBLE);
    }

    @Override
    protected void changeViewState(ViewState state) {
        // The base class handles the state first, and only the two filter states then change the
        // filter holder's visibility.
        super.changeViewState(state);

        switch (state) {
            case HIDE_FILTER:
                mFilterHolder.setVisibility(View.GONE);
                break;
            case SHOW_FILTER:
                mFilterHolder.setVisibility(View.VISIBLE);
                break;
        }
    }

    public interface ISearchEventsListener {

        void onPlayPbp(ArrayList<SearchResult.Doc> docs, int index, boolean watchArchived);
    }

}
