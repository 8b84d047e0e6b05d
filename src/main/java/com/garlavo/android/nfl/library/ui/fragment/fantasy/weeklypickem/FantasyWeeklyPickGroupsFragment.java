/*
 * Shows the user's weekly pick groups, one pager page per group, with left and right arrows and a
 * title naming the current group. onViewCreated reads the groups from the first game's entry. With
 * no groups it shows the no-group message; otherwise it builds a FantasyGroupsPagerAdapter and
 * selects page 0. Page changes, whether from swipes or arrow clicks, go through onPageSelected to
 * setCurrentTeam, which refreshes the title and the arrow states. openJoinAGroupUrl is static so
 * the adapter's list rows can open the same link.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy.weeklypickem;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickUserGame;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.Locale;

public class FantasyWeeklyPickGroupsFragment extends FantasyWeeklyPickBaseFragment implements ViewPager.OnPageChangeListener {

    private ViewPager mGroupsViewPager;
    private View mLeftBtn;
    private View mRightBtn;
    private FantasyGroupsPagerAdapter mGroupsAdapter;
    private TextView mGroupName;
    private View mContentHolder;
    private View mNoGroupHolder;

    @Override
    protected int getLayout() {
        return R.layout.fantasy_fragment_tab_weekly_pick_em_sub_groups;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super reads the user games from the arguments, and getGroups below depends on them.
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
        ArrayList<FantasyWeeklyPickUserGame.Group> groups = getGroups();
        // A null or empty group list shows the no-group message, and no adapter is created.
        if (groups != null && groups.size() > 0) {
            showContent(groups);
        } else {
            showNoGroupMsg();
        }
    }

    private void showNoGroupMsg() {
        mContentHolder.setVisibility(View.GONE);
        mNoGroupHolder.setVisibility(View.VISIBLE);
    }

    private void showContent(ArrayList<FantasyWeeklyPickUserGame.Group> groups) {
        mContentHolder.setVisibility(View.VISIBLE);
        mNoGroupHolder.setVisibility(View.GONE);
        initViews(groups);
        // setCurrentTeam(0) is called directly so the title and arrows are set at once, without
        // relying on a page-change callback.
        setSelection(0);
        setCurrentTeam(0);
    }

    private ArrayList<FantasyWeeklyPickUserGame.Group> getGroups() {
        return  getUserGames().getUser().getGames()[0].getEntry().getGroups();
    }

    private void initViews(ArrayList<FantasyWeeklyPickUserGame.Group> groups) {
        // Keeps up to three pages on each side alive; a kept page keeps its holder, so standings
        // already loaded for it are not fetched again while it stays in that range.
        mGroupsViewPager.setOffscreenPageLimit(3);
        mGroupsViewPager.setOnPageChangeListener(this);
        mGroupsAdapter = new FantasyGroupsPagerAdapter(getActivity(), getTaskContext(), groups);
        mGroupsViewPager.setAdapter(mGroupsAdapter);
    }

    private void setCurrentTeam(int position) {
        ArrayList<FantasyWeeklyPickUserGame.Group> groups = mGroupsAdapter == null?null: mGroupsAdapter.getGroups();
        // Arrows are enabled only where a neighbour exists: with 3 groups, position 0 disables
        // left, position 2 disables right, and position 1 enables both.
        mLeftBtn.setEnabled(groups != null && position > 0);
        mRightBtn.setEnabled(groups != null && position < groups.size() - 1);
        FantasyWeeklyPickUserGame.Group group = groups.get(position);
        if(group!=null){
            mGroupName.setText(group.getName().toUpperCase(Locale.US));
        }
    }


    private void initComponent(View view) {
        mGroupsViewPager = (ViewPager) view.findViewById(R.id.fantasy_tab_weekly_pick_groups_view_pager);
        mGroupName = (TextView) view.findViewById(R.id.fantasy_tab_weekly_pick_groups_name);
        mContentHolder = view.findViewById(R.id.fantasy_tab_weekly_pick_groups_content_hoder);
        mNoGroupHolder = view.findViewById(R.id.fantasy_tab_weekly_pick_groups_no_group_holder);
        // The join-group button is looked up in the fragment view, and bindClickListener skips it
        // if it is absent.
        bindClickListener(R.id.fantasy_list_item_tab_weekly_pick_groups_btn_join_group);
        bindClickListener(mLeftBtn = findViewById(R.id.fantasy_tab_weekly_pick_groups_selection_left));
        bindClickListener(mRightBtn = findViewById(R.id.fantasy_tab_weekly_pick_groups_selection_right));
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        setCurrentTeam(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // An arrow click moves one page through setSelection, and the resulting onPageSelected
        // updates the title and arrows.
        switch (view.getId()){
            case R.id.fantasy_tab_weekly_pick_groups_selection_left:
                toLeft();
                break;
            case R.id.fantasy_tab_weekly_pick_groups_selection_right:
                toRight();
                break;
            case R.id.fantasy_list_item_tab_weekly_pick_groups_btn_join_group:
                openJoinAGroupUrl(getActivity());
                break;
        }
    }

    public static void openJoinAGroupUrl(Context context) {
        // The link target comes from the config value stored under fantasyWeeklyPickJoinAGroup.
        NFLUtils.openLink(context, ConfigManager.getValue("fantasyWeeklyPickJoinAGroup"));
    }

    private void toRight() {
        setSelection(mGroupsViewPager.getCurrentItem() + 1);
    }

    private void toLeft() {
        setSelection(mGroupsViewPager.getCurrentItem() - 1);
    }

    private void setSelection(int index) {
        // Scrolls with animation; ViewPager clamps the index to the valid page range.
        mGroupsViewPager.setCurrentItem(index, true);
    }


}
