/*
 * Shows a paged list of archived programs for one show, one season at a time, with a season
 * drop-down, pull-down to reload page one and pull-up to append the next page. Choosing a season,
 * pulling the list or the initial setup leads to executeTask, which starts an ArchivesTask whose
 * callbacks drive the progress view, the list's pull mode and the adapter contents. mPageNum is
 * shared state: executeTask advances or resets it before each request, setPaging overwrites it
 * from the server's page info, and a non-network error rolls it back. Tapping a row checks
 * permission, then reports the season and program to the parent fragment.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.manager.NFLDialogManager;
import com.garlavo.android.nfl.library.assist.ArchivesTask;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.bean.arguments.NetworkArguments;
import com.garlavo.android.nfl.library.bean.network.Paging;
import com.garlavo.android.nfl.library.bean.network.Program;
import com.garlavo.android.nfl.library.ui.adapter.ArchivesAdapter;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.android.nfl.library.ui.widget.NFLSeasonsSelectorPopupWindow;
import com.garlavo.android.nfl.library.ui.widget.NFLSelectorPopupWindow;
import com.garlavo.android.nfl.library.util.PermissionUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

public class NetworkArchiveFragment extends NFLBaseFragment {

    /**
     * Built from the fragment's argument bundle in initComponent; its archive supplies the seasons
     * and its program is handed to the adapter.
     */
    NetworkArguments mArguments;
    /**
     * Set from the parent fragment in onAttach and cleared in onDetach, so row taps only reach the
     * listener while attached.
     */
    INetworkArchiveEvetnListener mEvetnsListener;
    TextView mSeasonSelector;
    PullToRefreshListView mListView;
    NFLProgressView mLoadingView;

    NFLSeasonsSelectorPopupWindow<AppConfig.AppConfig_Shows.Show.Season> mSeasonSelectorWindow;
    ArchivesAdapter mArchiveAdapter;
    AppConfig.AppConfig_Shows.Show.Season mCurrentSeason;
    private ArchivesTask mArchiveTask;
    /**
     * One-based number of the page most recently requested or confirmed by the server.
     */
    int mPageNum;

    /**
     * On an account broadcast the existing rows are redrawn without reloading; the null check
     * covers broadcasts that arrive before the first result has created the adapter.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != mArchiveAdapter) {
                mArchiveAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the parent fragment implements
        // INetworkArchiveEvetnListener; with no parent fragment the listener is null.
        mEvetnsListener = (INetworkArchiveEvetnListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        mEvetnsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nl_page_network_archive, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));
        initComponent(view);
    }

    private void initComponent(View view) {
        // Page counting restarts at 1 whenever the view is built.
        mPageNum = 1;
        mArguments = NetworkArguments.newInstance(getArguments());

        mLoadingView = (NFLProgressView) findViewById(R.id.nl_loading);
        mLoadingView.setBackgroundColorID(R.color.nl_network_archive_bg);
        mLoadingView.setErrorBackgroundColorID(R.color.nl_network_archive_bg);

        mSeasonSelector = (TextView) findViewById(R.id.season_selector);
        mSeasonSelector.setOnClickListener(mClickListener);

        mListView = (PullToRefreshListView) findViewById(R.id.archive_list);
        // Only pull-down is enabled at first; setPaging turns on pull-up once the server reports
        // further pages.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.setOnRefreshListener(mPullToRefreshListener);
        mListView.setOnItemClickListener(mListItemClickListener);

        AppConfig.AppConfig_Shows.Show.Season[] seasons = mArguments.archive.getSeasons();
        mSeasonSelectorWindow =
                new NFLSeasonsSelectorPopupWindow<AppConfig.AppConfig_Shows.Show.Season>(
                        getActivity(), seasons, mSeasonSelectedListener);
        mSeasonSelectorWindow.setSelect(0);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.season_selector:
                    mSeasonSelectorWindow.showAsDropDown(v);
                    break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> mPullToRefreshListener =
            new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-down reloads the current season from page 1 and replaces the list.
                    executeTask(mCurrentSeason.getId(), true, false);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-up requests the page after mPageNum and appends it to the list.
                    executeTask(mCurrentSeason.getId(), false, false);
                }
            };

    private AdapterView.OnItemClickListener mListItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any nonzero result blocks playback; result 6 shows the message from the
                    // "disableVideoMsg" config value, every other nonzero result shows the generic
                    // no-access alert.
                    int per = PermissionUtil.checkPermission(1, false);
                    if (per != 0) {
                        if (per == 6) {
                            NFLDialogManager.showNoAccessAlert(getActivity(), ConfigManager.getValue("disableVideoMsg"));
                        } else {
                            NFLDialogManager.showNoAccessAlert(getActivity());
                        }
                        return;
                    }

                    // the list has a header row, so shift to the adapter position
                    position -= 1;
                    // The tapped program is also marked as selected so the adapter can highlight
                    // it.
                    mEvetnsListener.onPlayNetworkArchive(mCurrentSeason, mArchiveAdapter.getItem(position));
                    mArchiveAdapter.setSelectedPosition(position);
                    mArchiveAdapter.notifyDataSetChanged();
                }
            };

    private NFLSelectorPopupWindow.OnSelectorItemSelectedListener<AppConfig.AppConfig_Shows.Show.Season>
            mSeasonSelectedListener =
            new NFLSelectorPopupWindow.OnSelectorItemSelectedListener<AppConfig.AppConfig_Shows.Show.Season>() {
                @Override
                public void onSelected(AppConfig.AppConfig_Shows.Show.Season season, int pos) {
                    // mCurrentSeason must be set here before the pull listeners read its id.
                    mCurrentSeason = season;
                    mSeasonSelector.setText(season.getLabel());
                    // A new season always starts at page 1 with fresh season info, replacing the
                    // previous list.
                    executeTask(mCurrentSeason.getId(), true, true);
                }
            };

    private ArchivesTask.ArchiveListaner mTaskCallbackListaner =
            new ArchivesTask.ArchiveListaner() {

                @Override
                public void onLoading() {
                    mLoadingView.show();
                }

                // A network error leaves the error message on screen; other errors hide the
                // progress view and undo the page advance so the next pull-up asks for the same
                // page again, e.g. a failed page 3 sets mPageNum back to 2 and the next pull-up
                // requests 3.
                @Override
                public void onError(String errorMessage, boolean isNetworkError) {
                    mListView.onRefreshComplete();
                    if (isNetworkError) {
                        mLoadingView.showErrorMsg(errorMessage);
                    } else {
                        mLoadingView.hide();
                        if (mPageNum > 1) {
                            mPageNum--;
                        }
                    }
                }

                @Override
                public void onResult(Program[] programs, Paging pageInfo, boolean isRefresh) {
                    mLoadingView.hide();
                    mListView.onRefreshComplete();

                    // Paging is applied first so the pull mode matches the new page count before
                    // the rows change.
                    setPaging(pageInfo);
                    ArrayList<Program> programList;
                    // A refresh starts a new list sized to the result; otherwise the new page is
                    // appended to the list the adapter already holds.
                    if (isRefresh) {
                        programList = new ArrayList<Program>(programs.length);
                    } else {
                        programList = mArchiveAdapter.getDataList();
                    }

                    for (int i = 0; i < programs.length; i++) {
                        programList.add(programs[i]);
                    }

                    // The adapter is created on the first result and reused afterwards, receiving
                    // the whole list each time.
                    if (null == mArchiveAdapter) {
                        mArchiveAdapter = new ArchivesAdapter(getActivity(), programList, mArguments.program);
                        ListView refreshableView = mListView.getRefreshableView();
                        refreshableView.setAdapter(mArchiveAdapter);
                    } else {
                        mArchiveAdapter.setDataList(programList, mArguments.program);
                        mArchiveAdapter.notifyDataSetChanged();
                    }
                }
            };

    /**
     * Takes the server's page number as the current page and enables pull-up only while pages
     * remain, e.g. page 2 of 5 gives BOTH and page 5 of 5 gives PULL_FROM_START; a null paging
     * leaves page and mode unchanged.
     */
    final void setPaging(Paging paging) {
        if (null == paging) {
            return;
        }

        this.mPageNum = paging.getPageNumber();
        int mPageCount = paging.getTotalPages();

        if (mPageNum >= mPageCount) {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * Highlights a row from outside; before the first result there is no adapter and the call does
     * nothing.
     */
    public void setSelection(int index) {
        if (mArchiveAdapter != null) {
            mArchiveAdapter.setSelectedPosition(index);
            mArchiveAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null season id starts no request; a still-running earlier task is destroyed so only one
     * ArchivesTask is held in mArchiveTask.
     */
    final void executeTask(String seasonId, boolean isReset, boolean isNewSeasonInfo) {
        if (null == seasonId) {
            return;
        }

        if (null != mArchiveTask && mArchiveTask.isTaskRunning()) {
            mArchiveTask.destroy();
        }

        // Reset requests page 1; otherwise the next page, e.g. mPageNum 2 leads to a request for
        // page 3.
        mPageNum = isReset ? 1 : mPageNum + 1;
        mArchiveTask =
                new ArchivesTask(getActivity(), getTaskContext(), seasonId, isNewSeasonInfo,
                        isReset, mPageNum, mTaskCallbackListaner);
        mArchiveTask.execute();
    }

    /**
     * Implemented by the parent fragment to receive the season and program of a tapped row.
     */
    public static interface INetworkArchiveEvetnListener {
        void onPlayNetworkArchive(AppConfig.AppConfig_Shows.Show.Season show, Program program);
    }
}
