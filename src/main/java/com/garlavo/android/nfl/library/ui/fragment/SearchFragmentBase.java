/*
 * Runs a play-by-play search screen. A text query, season, week, team and play-type filters and a
 * sort toggle are built into a paged search URL, fetched by a background task, and shown in a
 * pull-to-refresh list with week headers. onViewCreated wires the views, builds the selector
 * popups and shows the default state. Each search key press, filter choice or sort change goes
 * through excuteTask, which destroys any running search and starts a new one. Pull-down reloads
 * page one, while pull-up appends the next page to the adapter's existing list.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.bean.AppConfig.PlayType;
import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.bean.SearchResult.Doc;
import com.garlavo.android.nfl.library.bean.SearchResult.Params;
import com.garlavo.android.nfl.library.bean.SearchResult.ResponseHeader;
import com.garlavo.android.nfl.library.bean.SearchResult.Result;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.bean.season.Seasons;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.android.nfl.library.dao.parser.PlayByPlayParser;
import com.garlavo.android.nfl.library.dao.parser.PlayByPlayParser.PlayByPlayResult;
import com.garlavo.android.nfl.library.dao.parser.SearchParser;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.NFLSeasonsSelectorPopupWindow;
import com.garlavo.android.nfl.library.ui.widget.NFLSelectorPopupWindow;
import com.garlavo.android.nfl.library.ui.widget.NFLWeekCalendar;
import com.garlavo.android.nfl.library.ui.widget.WeekCalendarView;
import com.garlavo.android.nfl.library.util.NFLTeamImageUtil;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.application.Log;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.component.task.Task;
import com.garlavo.common.component.task.TaskContext;
import com.garlavo.common.component.task.TaskError;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Abstract base that is its own click, list-item, pull-to-refresh and week-change listener.
 * Subclasses choose row highlighting through isSelectable and can fetch a game feed through
 * BasePlayByPlayTask.
 */
public abstract class SearchFragmentBase extends NFLBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<ListView>, WeekCalendarView.OnWeekChangedListener {

    /**
     * Label of the synthetic first play-type entry. getSearchUrl leaves out &type while the
     * selected play type carries this label.
     */
    private static final String S_FILTER_DEFAULT_TEXT_PLAY_TYPE = "ALL PLAYS";

    /**
     * Label of the synthetic first team entry. getSearchUrl leaves out &team while the selected
     * team carries this label.
     */
    private static final String S_FILTER_DEFAULT_TEXT_ALL_TEAMS = "ALL TEAMS";

    /**
     * getSearchUrl only tests for S_SORT_TYPE_NEW_TO_OLD, so any other button text, this one
     * included, adds &oldest=true.
     */
    private static final String S_SORT_TYPE_OLD_TO_NEW = "OLD TO NEW ";

    private static final String S_SORT_TYPE_NEW_TO_OLD = "NEW TO OLD";

    /**
     * Collator for the default locale. It sorts season labels in descending order and team labels
     * in ascending order.
     */
    static final Collator COLLATOR = Collator.getInstance();

    protected View mLoadingBar;

    protected View mViewPagerHolder;

    protected View mMessageHolder;

    protected View mNoResultsMessage;

    protected View mDefaultNote;

    protected EditText mSearchEditText;

    protected View mFilterHolder;

    protected TextView mFilterBtnSeasons;

    protected TextView mFilterBtnWeeks;

    protected TextView mFilterBtnTeams;

    protected TextView mFilterBtnPlayType;

    protected TextView mResultTextResultInfoTitle;

    protected TextView mResultTextResultInfoDes;

    protected View mResultInfoHolder;

    protected TextView mResultBtnSort;

    protected View mResultBtnBroadcast;

    protected View mResultBtnCoachesFilm;

    /**
     * selected item position
     */
    protected int mCurrentPosition = -1;

    /**
     * Set to true in onViewCreated and by the broadcast button, and to false by the coaches-film
     * button. Neither button starts a new search.
     */
    protected boolean isBroadcast;

    protected PullToRefreshListView mListView;

    protected SearchAdapter mListAdapter;

    NFLWeekCalendar mWeekCalendar;

    private NFLSelectorPopupWindow<AppConfig.PlayType> mPlayTypeWindow;

    private NFLSeasonsSelectorPopupWindow<Season> mSeasonSelectorWindow;

    private NFLSelectorPopupWindow<NFLTeamsManager.NFLTeam> mTeamsSelectorWindow;

    /**
     * One-based page number sent as &pn. It is reset to 1 on refresh and incremented for
     * load-more. setPage recomputes it from the response, and onError steps it back after a failed
     * load-more.
     */
    private int mPageNum;

    /**
     * Page size sent as &ps, read from settings each time the view is created.
     */
    private int mPageSize;

    /**
     * The four current filters below stay null until a selector reports a choice; getSearchUrl
     * skips any that are null.
     */
    Season mCurrentSeason;

    Week mCurrentWeek;

    NFLTeamsManager.NFLTeam mCurrentTeam;

    AppConfig.PlayType mCurrentPlayType;

    /**
     * Query of the last accepted search. Pull-up reuses it instead of the edit text, so the next
     * page matches the list already shown.
     */
    private String mQueryStr;

    private SearchTask mSearchTask;

    /**
     * Rebuilds the team selector when the account broadcast arrives, because getAllTeams depends
     * on the account's FYT subscription.
     */
    private BroadcastReceiver mAccountChengedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initTeams();
        }

    };

    /**
     * initComponent must run before initPopupWindow, because the selector listeners write to the
     * filter buttons and start searches that use the list view and its adapter.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isBroadcast = true;
        mPageNum = 1;
        mPageSize = SettingsUtil.getPageSize();

        initComponent(view);

        initPopupWindow();

        changeViewState(ViewState.DEFAULT);

        registerReceiver(mAccountChengedReceiver, new IntentFilter(Extras.key(K.ACCOUNT_RECEIVER.ACTION)));

    }

    /**
     * Hides the keyboard before super runs, while the edit text is still attached.
     */
    @Override
    public void onDestroyView() {
        hideInputKeyBoard();
        super.onDestroyView();
    }

    /**
     * Reloads from page one with the current edit text and no full-screen loading view, since the
     * list shows its own refresh indicator.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        excuteTask(getEditTextString(), false, true);
    }

    /**
     * Loads the next page of the stored query; excuteTask raises mPageNum by one.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        excuteTask(mQueryStr, false, false);
    }

    /**
     * Called by the week calendar and by the season listener. It stores the week, relabels the
     * weeks button and runs a fresh search with the loading view.
     */
    @Override
    public void onWeekChanged(final Season season, final Week week, final int position) {

        if (mWeekCalendar != null && mWeekCalendar.isShowing()) {
            mWeekCalendar.dismiss();
        }

        mCurrentWeek = week;

        mFilterBtnWeeks.setText(week.getLabel());
        excuteTask(getEditTextString(), true, true);
    }

    /**
     * Hides the keyboard first. The four filter buttons open their popups anchored below the
     * tapped button, and sort flips order and searches again. The broadcast and coaches-film
     * buttons only swap selection and record the choice.
     */
    @Override
    public void onClick(View view) {
        hideInputKeyBoard();
        switch (view.getId()) {
            case R.id.search_filter_seasons:
                mSeasonSelectorWindow.showAsDropDown(view);
                break;
            case R.id.search_filter_weeks:
                mWeekCalendar.showAsDropDown(view);
                break;
            case R.id.search_filter_teams:
                mTeamsSelectorWindow.showAsDropDown(view);
                break;
            case R.id.search_filter_play_type:
                mPlayTypeWindow.showAsDropDown(view);
                break;
            case R.id.search_result_sort:
                changeSort();
                break;
            case R.id.search_result_broadcast:
                isBroadcast = true;

                mResultBtnBroadcast.setSelected(true);
                mResultBtnCoachesFilm.setSelected(false);

                AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.VIDEOTYPE, "broadcast");

                break;
            case R.id.search_result_coaches_film:
                isBroadcast = false;

                mResultBtnBroadcast.setSelected(false);
                mResultBtnCoachesFilm.setSelected(true);

                AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.VIDEOTYPE, "coach");
                break;
        }
    }

    /**
     * Only the views named in a case change; SHOW_FILTER and HIDE_FILTER have no case here.
     * DEFAULT leaves mResultInfoHolder as it was, and SHOW_RESULT leaves mDefaultNote and
     * mNoResultsMessage unchanged inside the hidden message holder.
     */
    protected void changeViewState(ViewState viewState) {

        switch (viewState) {
            case DEFAULT:
                mFilterHolder.setVisibility(View.VISIBLE);
                mViewPagerHolder.setVisibility(View.GONE);

                mMessageHolder.setVisibility(View.VISIBLE);
                mDefaultNote.setVisibility(View.VISIBLE);
                mNoResultsMessage.setVisibility(View.GONE);
                mLoadingBar.setVisibility(View.GONE);

                break;
            case SHOW_LOADING:
                mResultInfoHolder.setVisibility(View.GONE);
                mViewPagerHolder.setVisibility(View.GONE);
                mMessageHolder.setVisibility(View.GONE);
                mLoadingBar.setVisibility(View.VISIBLE);
                break;
            case SHOW_ERROR_MSG:
                mResultInfoHolder.setVisibility(View.GONE);
                mViewPagerHolder.setVisibility(View.GONE);
                mMessageHolder.setVisibility(View.VISIBLE);
                mDefaultNote.setVisibility(View.GONE);
                mNoResultsMessage.setVisibility(View.VISIBLE);
                mLoadingBar.setVisibility(View.GONE);
                break;
            case SHOW_RESULT:
                mViewPagerHolder.setVisibility(View.VISIBLE);
                mMessageHolder.setVisibility(View.GONE);
                mLoadingBar.setVisibility(View.GONE);

                mResultInfoHolder.setVisibility(View.VISIBLE);
                break;
        }

    }

    protected void initComponent(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.search_pull_to_refresh_list);
        // Pull-up paging starts disabled; setPage switches to BOTH only when more pages exist.
        mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter is created here, so mListAdapter is null until initComponent has run.
        mListView.getRefreshableView().setAdapter(mListAdapter = new SearchAdapter());
        mListView.getRefreshableView().setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);

        mLoadingBar = view.findViewById(R.id.search_loading);

        mSearchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search and done actions start a search with the loading view. Returning
                // false leaves the event to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    excuteTask(getEditTextString(), true, true);
                }
                return false;
            }
        });

        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideInputKeyBoard();
                }
            }
        });

        mFilterHolder = view.findViewById(R.id.search_filter_panel_holder);
        mFilterBtnSeasons = (TextView) view.findViewById(R.id.search_filter_seasons);
        mFilterBtnSeasons.setOnClickListener(this);

        mFilterBtnWeeks = (TextView) view.findViewById(R.id.search_filter_weeks);
        mFilterBtnWeeks.setOnClickListener(this);

        mFilterBtnTeams = (TextView) view.findViewById(R.id.search_filter_teams);
        mFilterBtnTeams.setOnClickListener(this);

        mFilterBtnPlayType = (TextView) view.findViewById(R.id.search_filter_play_type);
        mFilterBtnPlayType.setOnClickListener(this);

        mResultTextResultInfoTitle = (TextView) view.findViewById(R.id.search_results_info_title);
        mResultTextResultInfoDes = (TextView) view.findViewById(R.id.search_results_info_des);

        mResultBtnSort = (TextView) view.findViewById(R.id.search_result_sort);
        // Starts in newest-first order, so the first requests carry no &oldest parameter.
        mResultBtnSort.setText(S_SORT_TYPE_NEW_TO_OLD);
        mResultBtnSort.setOnClickListener(this);

        mResultBtnBroadcast = view.findViewById(R.id.search_result_broadcast);
        mResultBtnBroadcast.setOnClickListener(this);
        // Broadcast starts selected, matching isBroadcast being true in onViewCreated.
        mResultBtnBroadcast.setSelected(true);

        mResultBtnCoachesFilm = view.findViewById(R.id.search_result_coaches_film);
        mResultBtnCoachesFilm.setOnClickListener(this);
        mResultBtnCoachesFilm.setSelected(false);

        mResultInfoHolder = view.findViewById(R.id.search_result_info_panel_holder);

        mViewPagerHolder = view.findViewById(R.id.search_view_pager_holder);

        mMessageHolder = view.findViewById(R.id.search_message_holder);
        mDefaultNote = view.findViewById(R.id.search_message_default_note);
        mNoResultsMessage = view.findViewById(R.id.search_message_no_results);

    }

    protected void hideInputKeyBoard() {
        NFLUtils.hideInputKeyBoard(getActivity(), mSearchEditText);
    }

    /**
     * Builds the seasons list, filtered by config and sorted newest label first, then the week
     * calendar, the season, team and play-type popups, and their initial selections.
     */
    private void initPopupWindow() {
        final Seasons seasons = CustomData.getCurrentInstance().getSeasons();
        final Season[] _seasons = getAllSeasons(seasons);
        mWeekCalendar = new NFLWeekCalendar(getActivity());
        mWeekCalendar.setOnWeekChangedListener(this);
        mSeasonSelectorWindow = new NFLSeasonsSelectorPopupWindow<Season>(getActivity(), _seasons,
                new NFLSelectorPopupWindow.OnSelectorItemSelectedListener<Season>() {
                    @Override
                    public void onSelected(Season season, int position) {
                        mFilterBtnSeasons.setText(season.getLabel());
                        mCurrentSeason = season;
                        // _id is the 1-based position of the current week's id in the new season,
                        // or 0 when it is not found. For example, a match at the third week gives
                        // _id 3, so the calendar gets index 2 and getWeek()[2] is used. With _id 0
                        // the calendar gets -1 and a generated all-weeks Week is used.
                        int _id = 0;
                        if (mCurrentWeek != null && mCurrentSeason != null) {
                            _id = findPreviousWeek(mCurrentSeason, mCurrentWeek.getId());
                        }
                        mWeekCalendar.setSeason(mCurrentSeason, _id - 1, true);
                        Week week;
                        if (_id == 0) {
                            week = new Week();
                            week.generateAllWeek();
                        } else {
                            week = mCurrentSeason.getWeek()[_id - 1];
                        }
                        // onWeekChanged also starts the search, so one season choice causes a
                        // single request.
                        onWeekChanged(mCurrentSeason, week, _id);
                    }
                });

        // Preselects the configured default season, but only when at least one season survived
        // filtering.
        if (_seasons != null && _seasons.length > 0) {
            mSeasonSelectorWindow.setSelect(getSearchDefaultSeasonIndex(seasons, _seasons));
        }

        initTeams();

        final List<PlayType> mPlayTypeList = getAllPlayType();
        mPlayTypeWindow = new NFLSelectorPopupWindow<PlayType>(getActivity()) {
            @Override
            public void setHeight(int height) {
                // Height is the smaller of the maximum window height and the natural list height:
                // (item height + divider) × entries + 2 × padding. For example, 40 px items, 1 px
                // dividers, 5 entries and 4 px padding give 205 + 8 = 213 px before the cap.
                height = Math.min(
                        getResources().getDimensionPixelSize(R.dimen.nl_searach_team_play_type_window_height),
                        (getResources().getDimensionPixelSize(R.dimen.nl_popup_window_item_height) + getResources()
                                .getDimensionPixelSize(R.dimen.nl_popup_window_dividerHeight))
                                * mPlayTypeList.size()
                                + getResources().getDimensionPixelSize(R.dimen.nl_popup_window_padding) * 2);
                super.setHeight(height);
            }
        };
        mPlayTypeWindow
                .setOnSelectorItemSelectedListener(new NFLSelectorPopupWindow.OnSelectorItemSelectedListener<PlayType>() {
                    @Override
                    public void onSelected(PlayType PlayType, int position) {
                        mCurrentPlayType = PlayType;
                        mFilterBtnPlayType.setText(mCurrentPlayType.getLabel());
                        excuteTask(getEditTextString(), true, true);
                    }
                });
        mPlayTypeWindow.setDataList(mPlayTypeList);
        // Index 0 is the synthetic all-plays entry added by getAllPlayType.
        mPlayTypeWindow.setSelect(0);
    }

    /**
     * Creates a new team popup on each call and replaces the previous one. It is called once from
     * initPopupWindow and again on each account broadcast.
     */
    final void initTeams() {
        final List<NFLTeamsManager.NFLTeam> mTeamList = getAllTeams();
        mTeamsSelectorWindow = new NFLSelectorPopupWindow<NFLTeamsManager.NFLTeam>(getActivity()) {
            @Override
            public void setHeight(int height) {
                // Natural height is (item height + divider) × team count plus 8 px, capped by the
                // same maximum as the play-type window.
                height = Math.min((getResources().getDimensionPixelSize(R.dimen.nl_popup_window_item_height) + getResources()
                        .getDimensionPixelSize(R.dimen.nl_popup_window_dividerHeight))
                        * mTeamList.size() + 8, getResources().getDimensionPixelSize(R.dimen.nl_searach_team_play_type_window_height));
                super.setHeight(height);
            }
        };
        mTeamsSelectorWindow
                .setOnSelectorItemSelectedListener(new NFLSelectorPopupWindow.OnSelectorItemSelectedListener<NFLTeamsManager.NFLTeam>() {
                    @Override
                    public void onSelected(NFLTeamsManager.NFLTeam nflTeam, int position) {
                        mCurrentTeam = nflTeam;
                        mFilterBtnTeams.setText(mCurrentTeam.getTeamName());
                        excuteTask(getEditTextString(), true, true);
                    }
                });
        mTeamsSelectorWindow.setDataList(mTeamList);
        // Index 0 is the all-teams entry, or the only entry when the account is limited to its FYT
        // team.
        mTeamsSelectorWindow.setSelect(0);
    }

    /**
     * Returns the 1-based index of the week whose id equals id, or 0 for a null season, id or week
     * array, or when nothing matches. For example, week ids [a, b, c] with id b give 2.
     */
    final int findPreviousWeek(Season season, String id) {
        if (season == null || id == null) {
            return 0;
        }
        Week[] weeks = season.getWeek();
        if (weeks == null) {
            return 0;
        }
        for (int i = 0; i < weeks.length; i++) {
            if (id.equals(weeks[i].getId())) {
                return i + 1;
            }
        }
        return 0;
    }

    private Season[] getAllSeasons(Seasons sea) {
        // The clone is a separate array, so sorting it does not reorder the array held by Seasons.
        final Season[] seasons = removeSeasons(sea == null ? null : sea.getSeason().clone());

        if (seasons != null) {
            Arrays.sort(seasons, new Comparator<Season>() {
                public int compare(Season object1, Season object2) {
                    // The negated comparison sorts labels in descending collation order, so 2014
                    // comes before 2013.
                    return -COLLATOR.getCollationKey(object1.getLabel()).compareTo(COLLATOR.getCollationKey(object2.getLabel()));
                }
            });
        }
        return seasons;
    }

    /**
     * Drops null entries and every season whose label equals one of the comma-separated labels in
     * the searchRemovedSeasons config. A null or empty input is returned unchanged.
     */
    private Season[] removeSeasons(Season[] seasons) {
        if (seasons == null || seasons.length <= 0) {
            return seasons;
        }

        String removeString = ConfigManager.getValue("searchRemovedSeasons", "");
        String[] removedSeason = removeString.split(",");

        if (removedSeason == null || removedSeason.length <= 0) {
            return seasons;
        }
        List<Season> newSeason = new ArrayList<Season>();
        for (int i = 0; i < seasons.length; i++) {
            Season season = seasons[i];
            if (season == null) {
                continue;
            }

            boolean isRemoved = false;
            for (int j = 0; j < removedSeason.length; j++) {
                String string = removedSeason[j];
                if (string != null && string.equals(season.getLabel())) {
                    isRemoved = true;
                    break;
                }
            }

            if (!isRemoved) {
                newSeason.add(season);
            }
        }
        return newSeason.toArray(new Season[0]);
    }

    /**
     * Returns a position in the sorted, filtered array, so config values are matched there rather
     * than used as raw indexes. It first matches defaultSearchSeason against each season's
     * getSeason(). Otherwise it takes the label at getDefaultSeasonIndex in the unsorted array and
     * finds that label in the sorted one. It falls back to 0.
     */
    private int getSearchDefaultSeasonIndex(Seasons sea, Season[] seasons) {
        int index = 0;
        if (sea == null || seasons == null) {
            return index;
        }
        String seasonId = ConfigManager.getValue("defaultSearchSeason");

        if (seasons != null && seasonId != null) {
            for (int i = 0; i < seasons.length; i++) {
                Season season = seasons[i];
                if (season != null && seasonId.equals(season.getSeason())) {
                    return i;
                }
            }
        }

        // fall back to the default season when the configured one is missing
        Season[] flatSeasons = sea.getSeason();
        String id =
                flatSeasons == null ? null : flatSeasons[sea.getDefaultSeasonIndex()].getLabel();
        if (id != null) {
            for (int i = 0; i < seasons.length; i++) {
                if (id.equals(seasons[i].getLabel())) {
                    return i;
                }
            }
        }
        return index;
    }

    /**
     * A null week or one labelled ALL WEEKS means no week filter is sent.
     */
    private boolean isAllWeeks() {
        return mCurrentWeek == null || "ALL WEEKS".equals(mCurrentWeek.getLabel());
    }

    /**
     * A null or blank query is ignored entirely, with no tracking and no page change. A refresh
     * sets the page to 1 and a load-more adds one, so pulling up after page 2 requests page 3.
     * isNeedLoading only controls the full-screen loading view.
     */
    protected void excuteTask(final String str, boolean isNeedLoading, boolean isRefresh) {
        if (str == null || str.trim().length() <= 0) {
            return;
        }
        AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.SEARCHTERM, str);

        mQueryStr = str;
        mPageNum = isRefresh ? 1 : mPageNum + 1;

        if (mSearchTask != null && mSearchTask.isTaskRunning()) {
            mSearchTask.destroy();
        }

        mSearchTask = new SearchTask(getTaskContext(), isNeedLoading, isRefresh);
        mSearchTask.execute();
    }

    /**
     * Defaults to no highlighting; subclasses return true to mark the row at mCurrentPosition.
     */
    protected boolean isSelectable() {
        return false;
    }

    /**
     * Fetches a game's play-by-play feed. The URL comes from the gamePbpFeedUrl config with the
     * season and gameId values substituted in. Errors are ignored, and a successful result is
     * passed with the game id to the abstract three-argument onPostExecute.
     */
    public abstract class BasePlayByPlayTask extends Task<PlayByPlayResult> {

        private final String gameId;

        private final String feedUrl;

        /**
         * Uses the fragment's own task context.
         */
        public BasePlayByPlayTask(String season, String gameId) {
            this(SearchFragmentBase.this.getTaskContext(), season, gameId);
        }

        public BasePlayByPlayTask(TaskContext taskContext, String season, String gameId) {
            super(taskContext);
            this.gameId = gameId;
            this.feedUrl = ConfigManager.getValue("gamePbpFeedUrl",
                    null, new String[]{"season", season}, new String[]{"gameId", gameId});
        }

        @Override
        protected boolean onPreExecute(boolean loadedFromCache) {
            return true;
        }

        @Override
        protected PlayByPlayResult doInBackground() {
            return PlayByPlayParser.parse(feedUrl, true);
        }

        @Override
        protected void onError(TaskError error, boolean loadedFromCache) {
        }

        @Override
        protected void onPostExecute(PlayByPlayResult result, boolean loadedFromCache) {
            onPostExecute(result, this.gameId, loadedFromCache);
        }

        /**
         * The second argument receives the game id given to the constructor.
         */
        public abstract void onPostExecute(PlayByPlayResult playTypeResult, String schedule, boolean loadedFromCache);
    }

    /**
     * One search request, whose URL is built from the fragment's current fields when
     * doInBackground runs. The flags record whether to show the loading view and whether the
     * results replace or extend the list.
     */
    private class SearchTask extends Task<SearchResult> {

        private boolean isNeedLoading;

        private boolean isRefresh;

        public SearchTask(TaskContext taskContext, boolean isNeedLoading, boolean isRefresh) {
            super(taskContext);
            this.isNeedLoading = isNeedLoading;
            this.isRefresh = isRefresh;
        }

        @Override
        protected boolean onPreExecute(boolean loadedFromCache) {
            if (isNeedLoading) {
                changeViewState(ViewState.SHOW_LOADING);
            }
            return true;
        }

        @Override
        protected SearchResult doInBackground() throws ParserException {
            return com.garlavo.android.nfl.library.dao.parser.SearchParser.parser(getSearchUrl());
        }

        /**
         * The query is appended straight after the base URL with no separator, and every later
         * parameter starts with &. For example, query td pass, page size 20, page 2 and season
         * 2013 give base + query=td+pass&ps=20&pn=2&season=2013. The season label and page values
         * are appended unencoded.
         */
        private String getSearchUrl() {
            String url = NFLAccountManager.getSearchUrl();
            StringBuilder urlBuilder = new StringBuilder(url);

            // query
            if (mQueryStr != null) {
                urlBuilder.append("query=" + URLEncoder.encode(mQueryStr));
            }

            // PageSize
            String pageSize = String.valueOf(mPageSize);
            // String.valueOf never returns null, so &ps and &pn are always present.
            if (pageSize != null) {
                urlBuilder.append("&ps=" + pageSize);
            }

            // PageNum
            String pageNum = String.valueOf(mPageNum);
            if (pageNum != null) {
                urlBuilder.append("&pn=" + pageNum);
            }

            // Season
            String season = mCurrentSeason == null ? null : mCurrentSeason.getLabel();
            if (season != null) {
                urlBuilder.append("&season=" + season);
            }

            // Week
            String week = mCurrentWeek == null ? null : mCurrentWeek.getId();
            // The week filter is sent only for a specific week, not for the all-weeks choice.
            if (week != null && !isAllWeeks()) {
                urlBuilder.append("&week=" + week);
            }

            // Team
            String team = mCurrentTeam == null ? null : mCurrentTeam.getAbbr();
            if (team != null && !S_FILTER_DEFAULT_TEXT_ALL_TEAMS.equals(mCurrentTeam.getLabel())) {
                urlBuilder.append("&team=" + URLEncoder.encode(team));
            }

            // PlayType
            String playType = mCurrentPlayType == null ? null : mCurrentPlayType.getLabel();
            String playTypeId = mCurrentPlayType == null ? null : mCurrentPlayType.getId();
            if (playTypeId != null && !S_FILTER_DEFAULT_TEXT_PLAY_TYPE.equals(playType)) {
                urlBuilder.append("&type=" + URLEncoder.encode(playTypeId));
            }

            // Sort
            if (!S_SORT_TYPE_NEW_TO_OLD.equals(mResultBtnSort.getText())) {
                urlBuilder.append("&oldest=true");
            }
            return urlBuilder.toString();
        }

        /**
         * Always stops the pull indicator. A failed refresh shows the no-results message, while a
         * failed load-more keeps the list and steps the page back. For example, a failed page 3
         * leaves mPageNum at 2, so the next pull-up asks for 3 again.
         */
        @Override
        protected void onError(TaskError error, boolean loadedFromCache) {
            mListView.onRefreshComplete();

            if (isRefresh) {
                changeViewState(ViewState.SHOW_ERROR_MSG);
            } else {
                changeViewState(ViewState.SHOW_RESULT);

                if (mPageNum > 1) {
                    mPageNum--;
                }
            }
        }

        @Override
        protected void onPostExecute(SearchResult result, boolean loadedFromCache) {
            mListView.onRefreshComplete();
            update(result, isRefresh);
        }

        /**
         * setPage runs first, so paging mode and the result count update even when docs turn out
         * to be null. A refresh builds a new list, while a load-more appends to the adapter's
         * current list in place. setDataList is called again either way, because the adapter
         * caches its count.
         */
        private void update(SearchResult result, boolean isRefresh) {
            setPage(result);

            Result r = result == null ? null : result.getResult();
            Doc[] docs = r == null ? null : r.getDoc();

            if (docs != null) {
                ArrayList<Doc> docList = isRefresh ? new ArrayList<Doc>(docs.length)
                        : mListAdapter.getDataList();

                changeViewState(ViewState.SHOW_RESULT);

                for (int i = 0; i < docs.length; i++) {
                    docList.add(docs[i]);
                }

                mListAdapter.setDataList(docList);

                // Tracks the total rows now in the list, not just this page's rows.
                AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.SEARCH_NUM_RESULTS, String.valueOf(docList.size()));

                mListAdapter.notifyDataSetChanged();
                if (isRefresh) {
                    mListView.getRefreshableView().setSelection(0);
                }
            } else {
                // onError reads the task's own isRefresh field; the value passed here only fills
                // its loadedFromCache slot.
                onError(TaskError.DATA_NOT_FOUND, isRefresh);
            }
        }

        /**
         * The page is floor(start / rows) + 1 and the page count is ceil(numFound / rows); pull-up
         * is enabled only while pages remain. For example, start 40, rows 20 and numFound 95 give
         * page 3 of 5, mode BOTH, and the text 60 OF 95 RESULTS when 20 docs arrive. Without
         * Params, rows defaults to 1 and start to 0.
         */
        private void setPage(SearchResult result) {
            if (result != null) {
                Result r = result.getResult();
                Doc[] docs = r == null ? null : r.getDoc();
                ResponseHeader h = result.getResponseHeader();
                Params p = h == null ? null : h.getParams();

                int numFound = r == null ? 0 : r.getNumFound();
                int rows = p == null ? 1 : p.getRows();
                int start = p == null ? 0 : p.getStart();
                mPageNum = ((int) ((start * 1.0f) / rows)) + 1;

                int page = (numFound / rows) + ((numFound % rows) > 0 ? 1 : 0);

                if (mPageNum >= page) {
                    mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    mListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
                }

                mResultTextResultInfoDes.setText((docs == null ? mPageSize + start : docs.length + start)
                        + " OF " + numFound + " RESULTS");
            }
        }
    }

    /**
     * Backs the result list with a list of Doc. mCount is fixed when setDataList is called, so
     * appending to the list directly does not change getCount until setDataList runs again.
     */
    protected class SearchAdapter extends BaseAdapter {

        private int mCount;

        private final LayoutInflater mLayoutInflater;

        private final NFLTeamsManager mNFLTeamsManager;

        private ArrayList<Doc> mDocList;

        public SearchAdapter() {
            this.mDocList = new ArrayList<Doc>();
            this.mLayoutInflater = getInflater();
            this.mNFLTeamsManager = NFLTeamsManager.getInstance();
        }

        public void setDataList(ArrayList<Doc> docs) {
            mDocList = docs;
            mCount = docs == null ? 0 : docs.size();
        }

        public ArrayList<Doc> getDataList() {
            return mDocList;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        /**
         * Out-of-range positions and a null list give null, not an exception.
         */
        @Override
        public Doc getItem(int position) {
            return (position >= 0 && position < mCount) ? mDocList == null ? null : mDocList
                    .get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through a Holder kept in the view tag. Each row shows its Doc, an
         * optional week header and, when enabled, the selected background.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            Holder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.nl_item_search_item, parent, false);
                holder = new Holder(view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            Doc item = getItem(position);
            String week = getWeek(position);
            holder.setData(item, week);

            boolean isSelected = false;
            if (isSelectable() && mCurrentPosition == position) {
                isSelected = true;
            }
            holder.setSelected(isSelected);
            return view;
        }

        /**
         * Also switches the screen state: an empty list shows the no-results message and anything
         * else shows the results.
         */
        @Override
        public void notifyDataSetChanged() {
            if (mDocList.size() <= 0) {
                changeViewState(ViewState.SHOW_ERROR_MSG);
            } else {
                changeViewState(ViewState.SHOW_RESULT);
            }
            super.notifyDataSetChanged();
        }

        // week header label; null when the previous item is in the same week
        private String getWeek(int position) {
            // Uses the season manager's label for the season, week and game type, falling back to
            // WEEK plus the raw week value when that label is missing or empty. For example, rows
            // with weeks 1, 1, 2 get a header, then null, then a header.
            String weekLabel = null;
            Doc item = getItem(position);
            if (position >= 0 && item != null) {
                String week = item.getWeek();
                weekLabel = NFLSeasonManager.getInstance().getWeekLabel(item.getSeason(), item.getWeek(),
                        item.getGameType());
                weekLabel = weekLabel == null || weekLabel.length() <= 0 ? "WEEK " + item.getWeek()
                        : weekLabel;
                if (position != 0) {
                    if (week.equalsIgnoreCase(getItem(position - 1).getWeek())) {
                        weekLabel = null;
                    }
                }
            }
            return weekLabel;
        }

        /**
         * Caches the row's child views so getView avoids repeated findViewById calls.
         */
        private class Holder {

            private View awayTeamImg;

            private View homeTeamImg;

            private TextView teamTitle;

            private TextView teamSubTitle;

            private View background;

            private TextView weekInfo;

            public Holder(View itemView) {
                awayTeamImg = itemView.findViewById(R.id.search_item_awayTeamImg);
                homeTeamImg = itemView.findViewById(R.id.search_item_homeTeamImg);
                teamTitle = (TextView) itemView.findViewById(R.id.search_item_title);
                teamSubTitle = (TextView) itemView.findViewById(R.id.search_item_sub_title);
                weekInfo = (TextView) itemView.findViewById(R.id.search_item_week_info);
                background = itemView.findViewById(R.id.search_item_bg);
            }

            /**
             * Looks up both teams by abbreviation and sets the away image from res_Schedule_L and
             * the home image from res_Schedule_R. The week header view is shown only when a label
             * is given. A null item leaves the recycled row's old content in place.
             */
            private void setData(Doc item, String week) {
                if (item != null) {
                    NFLTeamsManager.NFLTeam awayTeamByAbbr = mNFLTeamsManager
                            .getNFLTeamByAbbr(item.getAwayTeam());
                    NFLTeamsManager.NFLTeam homeTeamByAbbr = mNFLTeamsManager
                            .getNFLTeamByAbbr(item.getHomeTeam());

                    NFLTeamImageUtil.setTeamImage(getImageTaskContext(), awayTeamByAbbr,
                            awayTeamImg, awayTeamByAbbr.res_Schedule_L);
                    NFLTeamImageUtil.setTeamImage(getImageTaskContext(), homeTeamByAbbr,
                            homeTeamImg, homeTeamByAbbr.res_Schedule_R);
                    teamTitle.setText(getPbpTitle(item));
                    teamSubTitle.setText(item.getPlayDescription());

                    if (week != null) {
                        weekInfo.setVisibility(View.VISIBLE);
                        weekInfo.setText(week);
                    } else {
                        weekInfo.setVisibility(View.GONE);
                    }
                }
            }

            private void setSelected(boolean selected) {
                // The selected state uses a fixed pressed drawable; otherwise the state-list
                // drawable is restored.
                background.setBackgroundResource(selected ? R.drawable.nl_common_list_pressed : R.drawable.nl_games_list_pressed_state);
            }

            /**
             * For example, season 2013, away AAA, home BBB and quarter 4 give 2013 AAA vs BBB -
             * Q4.
             */
            private String getPbpTitle(Doc doc) {
                return doc == null ? null : doc.getSeason() + " " + doc.getAwayTeam() + " vs "
                        + doc.getHomeTeam() + " - Q"
                        + doc.getQuarter();
            }
        }

    }

    /**
     * Puts the synthetic all-plays entry first, followed by the configured play types in their
     * original order.
     */
    private List<PlayType> getAllPlayType() {
        final CustomData instance = CustomData.getCurrentInstance();
        PlayType[] playType = instance.getPlayTypes();
        int length = playType == null ? 0 : playType.length;
        final List<PlayType> playTypes = new ArrayList<PlayType>(length + 1);
        playTypes.add(new PlayType(S_FILTER_DEFAULT_TEXT_PLAY_TYPE));

        if (playType != null) {
            for (int i = 0; i < playType.length; i++) {
                playTypes.add(playType[i]);
            }
        }

        return playTypes;
    }

    /**
     * Copies the manager's teams, dropping null entries and any abbreviation listed in the
     * searchRemovedTeams config. If the account has an FYT subscription whose team remains, the
     * result is that single team, with no all-teams entry and no sorting. Otherwise teams are
     * sorted by label and the all-teams entry is put first.
     */
    private List<NFLTeamsManager.NFLTeam> getAllTeams() {
        final List<NFLTeamsManager.NFLTeam> allNFLTeams = new ArrayList<NFLTeamsManager.NFLTeam>(NFLTeamsManager.getInstance().getAllNFLTeams());
        List<NFLTeamsManager.NFLTeam> teams = new ArrayList<NFLTeamsManager.NFLTeam>();
        String[] removedTeamsId = getRemovedTeams();
        for (int i = 0, size = allNFLTeams.size(); i < size; i++) {
            NFLTeamsManager.NFLTeam team = allNFLTeams.get(i);

            if (team != null) {
                Log.i("Search", "Check:" + team.getLabel() + " "+team.getAbbr());

                boolean isRemoved = false;
                if (removedTeamsId.length > 0) {
                    for (int j = 0; j < removedTeamsId.length; j++) {
                        String removeId = removedTeamsId[j];
                        if (removeId != null && removeId.equals(team.getAbbr())) {
                            isRemoved = true;
                            break;
                        }
                    }
                }


                if (!isRemoved) {
                    Log.i("Search", "Add:" + team.getLabel() + " "+team.getAbbr());
                    teams.add(team);
                }else{
                    Log.i("Search", "DoNotAdd:" + team.getLabel() + " "+team.getAbbr());
                }
            }
        }

        final BaseAccount account = CustomData.getCurrentInstance().getAccount();
        final String fytTeam = account == null ? null : account.getFYTTeam();

        if (account != null && account.isFYTSubscription() && fytTeam != null) {
            for (int i = 0, size = teams.size(); i < size; i++) {
                NFLTeamsManager.NFLTeam team = teams.get(i);
                if (team != null && fytTeam.equals(team.getAbbr())) {
                    teams.clear();
                    teams.add(team);
                    return teams;
                }
            }
        }
        Collections.sort(teams, new Comparator<NFLTeamsManager.NFLTeam>() {
            @Override
            public int compare(NFLTeamsManager.NFLTeam o1, NFLTeamsManager.NFLTeam o2) {
                return COLLATOR.getCollationKey(o1.getLabel()).compareTo(COLLATOR.getCollationKey(o2.getLabel()));
            }
        });
        teams.add(0, new NFLTeamsManager.NFLTeam(S_FILTER_DEFAULT_TEXT_ALL_TEAMS, S_FILTER_DEFAULT_TEXT_ALL_TEAMS, null, S_FILTER_DEFAULT_TEXT_ALL_TEAMS, S_FILTER_DEFAULT_TEXT_ALL_TEAMS, false, true));

        return teams;
    }

    /**
     * A blank config value gives no removals. Otherwise the value is split on commas without
     * trimming, so entries must match abbreviations exactly.
     */
    private String[] getRemovedTeams() {
        String remove = ConfigManager.getValue("searchRemovedTeams");
        return StringUtil.isAllBlankSpace(remove) ? new String[0] : remove.split(",");
    }

    /**
     * Flips between the two sort labels and reruns the search from page one with the loading view.
     */
    private void changeSort() {
        mResultBtnSort.setText(S_SORT_TYPE_NEW_TO_OLD.equals(mResultBtnSort.getText().toString()) ? S_SORT_TYPE_OLD_TO_NEW
                : S_SORT_TYPE_NEW_TO_OLD);
        excuteTask(getEditTextString(), true, true);
    }

    /**
     * Returns null before initComponent has run, which excuteTask treats as no query.
     */
    final String getEditTextString() {
        return mSearchEditText == null ? null : mSearchEditText.getText().toString();
    }

    /**
     * Screen states handled by changeViewState; SHOW_FILTER and HIDE_FILTER have no case there.
     */
    protected enum ViewState {
        DEFAULT,
        SHOW_FILTER,
        HIDE_FILTER,
        SHOW_LOADING,
        SHOW_RESULT,
        SHOW_ERROR_MSG
    }

}
