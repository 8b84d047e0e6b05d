/*
 * Hosts the weekly pick'em tab and makes sure the user has an entry in the configured default
 * group before showing anything. Loading runs in a loop: user games are fetched; if there is no
 * entry one is created, and if the entry is not in the default group it joins that group; each
 * successful write reloads the user games. The loop ends when the group check passes.
 * mTaskExcuteTimes caps it, and after the fourth response a no-data message is shown. When the
 * check passes, showContent fills the score labels, installs a three-page adapter and checks My
 * Picks. onPageSelected and the radio-group listener keep pager and buttons in step.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.assist.GameTypeCheckedChangedListener;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyJsonBaseBean;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickUserGame;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWriteActionResponse;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyXmlBaseBean;
import com.garlavo.android.nfl.library.dao.provider.fantasy.FantasyDataProvider;
import com.garlavo.android.nfl.library.ui.fragment.fantasy.weeklypickem.IFantasyMyPicksEventListener;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.android.nfl.library.util.FantasyUtil;
import com.garlavo.common.application.Log;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

/**
 * Also serves as the pager's page-change listener and as the My Picks event listener, whose score
 * callback updates the header labels.
 */
public class FantasyTabWeeklyPickEmFragment extends FantasyTabBaseFragment implements ViewPager.OnPageChangeListener, IFantasyMyPicksEventListener {
    private static final String S_TAG = "Fantasy";
    /**
     * A write action counts as successful only when its status equals this string exactly, with
     * matching case.
     */
    private static final String S_WRITE_ACTION_STATUS_KEY_SUCCESS = "success";

    private static final int S_WEEKLY_PICK_EM_ID_GROUP_TABS = R.id.fantasy_tab_weeklypickem_sub_tab_btn_radiogroup;
    /**
     * Button ids that onPageSelected checks for pager positions 0, 1 and 2.
     */
    private static final int S_WEEKLY_PICK_EM_ID_BTN_TABS_MY_PICKS = R.id.fantasy_tab_weeklypickem_sub_tab_btn_my_picks;
    private static final int S_WEEKLY_PICK_EM_ID_BTN_TABS_GROUPS = R.id.fantasy_tab_weeklypickem_sub_tab_btn_groups;
    private static final int S_WEEKLY_PICK_EM_ID_BTN_TABS_LEADERBOARD = R.id.fantasy_tab_weeklypickem_sub_tab_btn_leaderboard;

    private NFLProgressView mProgressView;
    private View mContentHolder;
    private RadioGroup mSubTabsGroup;
    private TextView mOverallPts;
    private TextView mWeekPts;
    /**
     * Package-private because the radio-group listener sets its current page directly.
     */
    ViewPager mWeekPickEmSubTabsPager;

    /**
     * Counts user-games responses since the last onResume and limits the create-entry and
     * join-group retries.
     */
    private int mTaskExcuteTimes;

    @Override
    protected int getLayout() {
        return R.layout.fantasy_fragment_tab_weekly_pick_em;
    }

    @Override
    protected String getTabName() {
        return ConfigManager.getValue("fantasyTabWeeklyPickEm");
    }

    @Override
    protected boolean isEnableBackIcon() {
        return true;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Views must be bound before loading starts, because every callback touches mProgressView
        // and mContentHolder.
        initComponent(v);
        loadUserGames();
    }

    private String getDefaultGroupId() {
        return ConfigManager.getValue("weeklyPickEmGroupId");
    }

    private String getDefaultGroupPassword() {
        return ConfigManager.getValue("weeklyPickEmGroupPassword");
    }

    /**
     * Checking My Picks makes the radio-group listener move the pager to page 0. A new adapter is
     * built with this userGame on every call.
     */
    private void showContent(FantasyWeeklyPickUserGame userGame) {
        onPicksScoreChanged(userGame.getOverallPts(), userGame.getWeekPts());
        mWeekPickEmSubTabsPager.setAdapter(new FantasyWeeklyPickEmAdapter(userGame, getChildFragmentManager()));
        mSubTabsGroup.check(R.id.fantasy_tab_weeklypickem_sub_tab_btn_my_picks);
    }

    private void loadUserGames() {
        Log.i(S_TAG, "loadUserGames");
        FantasyDataProvider.getInstance().loadUserGamesData(getTaskContext(), new FantasyUserGamesCallback());
    }

    private void createUserEntry() {
        Log.i(S_TAG, "createUserEntry");
        FantasyDataProvider.getInstance().createUserEntry(getTaskContext(), new FantasyCreateEntryCallback());
    }

    /**
     * Passes when no group id is configured or when any group's id equals it, ignoring case. For
     * "abc", a group with id "ABC" passes. A null or empty group list fails, and null entries are
     * skipped.
     */
    private boolean joinedDefaultGroup(FantasyWeeklyPickUserGame userGame, String groupId) {
        if (StringUtil.isAllBlankSpace(groupId)) return true;
        ArrayList<FantasyWeeklyPickUserGame.Group> groups = userGame.getGroups();
        if (groups != null) {
            int size = groups.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    FantasyWeeklyPickUserGame.Group group = groups.get(i);
                    if (group != null && groupId.equalsIgnoreCase(group.getId())) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh retry budget for the load loop.
        mTaskExcuteTimes = 0;
    }

    /**
     * On success the callback reloads user games, so the group check runs again on fresh data
     * instead of assuming the join worked.
     */
    private void joinDefaultGroup(String entryId, String groupId, String groupPwd) {
        Log.i(S_TAG, "joinDefaultGroup");
        FantasyDataProvider.getInstance().joinGroupEntry(getTaskContext(), entryId, groupId, groupPwd, new FantasyJoinGroupCallback());
    }

    private void initComponent(View rootView) {
        mWeekPickEmSubTabsPager = (ViewPager) rootView.findViewById(R.id.fantasy_tab_weeklypickem_view_pager);
        // Three pages on each side covers every page from any position, so no page fragment is
        // destroyed while swiping.
        mWeekPickEmSubTabsPager.setOffscreenPageLimit(3);
        mWeekPickEmSubTabsPager.setOnPageChangeListener(this);
        mProgressView = (NFLProgressView) rootView.findViewById(R.id.fantasy_tab_weeklypickem_progress);
        mProgressView.setBackgroundColorID(android.R.color.transparent);
        mProgressView.setErrorBackgroundColorID(android.R.color.transparent);
        mContentHolder = rootView.findViewById(R.id.fantasy_tab_weeklypickem_content_holder);
        mOverallPts = (TextView) rootView.findViewById(R.id.fantasy_tab_weeklypickem_score_btn_ovr_score);
        mWeekPts = (TextView) rootView.findViewById(R.id.fantasy_tab_weeklypickem_score_btn_week_score);
        mSubTabsGroup = (RadioGroup) rootView.findViewById(R.id.fantasy_tab_weeklypickem_sub_tab_btn_radiogroup);
        bindCheckedChangedListener(mSubTabsGroup);
    }

    /**
     * Created with the fragment, so it already exists when initComponent binds it to the radio
     * group.
     */
    private GameTypeCheckedChangedListener mCheckedChangedListener = new FantasyTabWeeklyPickEmFragment$1(this);

    private void bindCheckedChangedListener(RadioGroup radioGroup) {
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(mCheckedChangedListener);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //Do nothing.
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                mSubTabsGroup.check(S_WEEKLY_PICK_EM_ID_BTN_TABS_MY_PICKS);
                break;
            case 1:
                mSubTabsGroup.check(S_WEEKLY_PICK_EM_ID_BTN_TABS_GROUPS);
                break;
            case 2:
                mSubTabsGroup.check(S_WEEKLY_PICK_EM_ID_BTN_TABS_LEADERBOARD);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //Do nothing.
    }

    @Override
    public void onPicksScoreChanged(String overallPts, String weekPts) {
        mOverallPts.setText(" " + FantasyUtil.formatPicksScore(overallPts));
        mWeekPts.setText(" " + FantasyUtil.formatPicksScore(weekPts));
    }

    /**
     * Same edit-mode signature that the pager adapter calls on its page fragments.
     */
    public interface FantasyWeeklyPickListener {
        void notifyDataSetChanged(boolean isUserPickEditMode);
    }

    /**
     * Handles the join-group write: success restarts the load so the new membership is checked,
     * and failure shows the configured no-data message.
     */
    private class FantasyJoinGroupCallback extends FantasyDataProvider.FantasyProviderXmlCallback<FantasyWriteActionResponse> {

        @Override
        public void onPreExecute(boolean isFromCache) {
            mProgressView.show();
            mContentHolder.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(FantasyWriteActionResponse fantasyWriteActionResponse, boolean isFromCache) {
            Log.i(S_TAG, "JoinGroupCallback");
            // A null response or any status other than success is treated as an error with the
            // no-data message; no XML errors are passed.
            if (fantasyWriteActionResponse != null && S_WRITE_ACTION_STATUS_KEY_SUCCESS.equals(fantasyWriteActionResponse.getStatus())) {
                loadUserGames();
            } else {
                onError(null, ConfigManager.getValue("noDataMessage"), isFromCache);
            }
        }

        @Override
        public void onError(FantasyXmlBaseBean.XmlError[] errors, String msg, boolean isFromCache) {
            mProgressView.showErrorMsg(msg);
            mContentHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the create-entry write, which runs when the user-games data has no usable entry id.
     */
    private class FantasyCreateEntryCallback extends FantasyDataProvider.FantasyProviderXmlCallback<FantasyWriteActionResponse> {
        @Override
        public void onPreExecute(boolean isFromCache) {
            mProgressView.show();
            mContentHolder.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(FantasyWriteActionResponse resultBean, boolean isFromCache) {
            Log.i(S_TAG, "CreateEntryCallback");
            if (resultBean != null && S_WRITE_ACTION_STATUS_KEY_SUCCESS.equals(resultBean.getStatus())) {
                // With an entry id in the response the flow goes straight to joining the default
                // group. Without one it reloads, and the next user-games response decides.
                if (!StringUtil.isAllBlankSpace(resultBean.getEntryId())) {
                    Log.i(S_TAG, "after CreateEntry");
                    joinDefaultGroup(resultBean.getEntryId(), getDefaultGroupId(), getDefaultGroupPassword());
                } else {
                    loadUserGames();
                }
            } else {
                showNoDataMsg(isFromCache);
            }


        }

        private void showNoDataMsg(boolean isFromCache) {
            onError(null, ConfigManager.getValue("noDataMessage"), isFromCache);
        }

        @Override
        public void onError(FantasyXmlBaseBean.XmlError[] errors, String msg, boolean isFromCache) {
            mProgressView.showErrorMsg(msg);
            mContentHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Drives the load loop. Each response either shows content, starts another create or join
     * step, or ends with the no-data message.
     */
    private class FantasyUserGamesCallback extends FantasyDataProvider.FantasyProviderJsonCallback<FantasyWeeklyPickUserGame> {

        @Override
        public void onPreExecute(boolean isFromCache) {
            mProgressView.show();
            mContentHolder.setVisibility(View.GONE);
        }

        @Override
        public void onPostExecute(FantasyWeeklyPickUserGame userGames, boolean isFromCache) {
            Log.i(S_TAG, "UserGamesCallback");
            // Counted before the checks, so this response is included. Responses 1 to 3 may
            // trigger a create or join step, and a 4th that still fails shows no data.
            mTaskExcuteTimes++;

            if (hadEntryId(userGames)) {
                Log.i(S_TAG, "hadEntryId");
                String configGroupId = getDefaultGroupId();
                // For configured group "g1", an entry already in g1 shows content at once.
                // Otherwise the entry tries to join g1 and the loop reloads.
                if (joinedDefaultGroup(userGames, configGroupId)) {
                    Log.i(S_TAG, "joinedDefaultGroup");
                    mProgressView.hide();
                    mContentHolder.setVisibility(View.VISIBLE);
                    showContent(userGames);
                } else if (mTaskExcuteTimes < 4) {
                    Log.i(S_TAG, "not joinedDefaultGroup");
                    joinDefaultGroup(userGames.getEentryId(), configGroupId, getDefaultGroupPassword());
                } else {
                    showNoDataMsg(isFromCache);
                }
            } else if (mTaskExcuteTimes < 4) {
                Log.i(S_TAG, "not hadEntryId");
                createUserEntry();
            } else {
                showNoDataMsg(isFromCache);
            }

        }

        private boolean hadEntryId(FantasyWeeklyPickUserGame userGames) {
            // Treats null data, a first error id of userNotValid, or a blank entry id as having no
            // entry.
            return (userGames != null && !"userNotValid".equals(userGames.getFirstErrorId()))
                    && !StringUtil.isAllBlankSpace(userGames.getEentryId());
        }

        @Override
        public void onError(FantasyJsonBaseBean.JsonError[] errors, String msg, boolean isFromCache) {
            mProgressView.showErrorMsg(msg);
            mContentHolder.setVisibility(View.GONE);
        }

        private void showNoDataMsg(boolean isFromCache) {
            onError(null, ConfigManager.getValue("noDataMessage"), isFromCache);
        }
    }
}
