/*
 * Lists the fantasy sections the signed-in user can open (football, an optional weekly pick'em,
 * and logout) and switches tabs when one is tapped. The list is built once when the view is
 * created, and the pick'em entry is included only when the "showPickem" config value parses as
 * true. Item clicks are dispatched by the entry's fixed id, not by its row position.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.account.fantasy.NFLFantasyAccount;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventFantasyParams;
import com.garlavo.android.nfl.library.tracker.adobe.type.FantasyPageName;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

public class FantasyTabSelectorFragment extends FantasyTabBaseFragment implements AdapterView.OnItemClickListener
{
    /**
     * These ids identify the entries regardless of row order. Without pick'em the list is
     * [football, logout], so logout sits at row 1; matching by row would break.
     */
    public static final int S_FANTASY_TAB_SELECTOR_ITEM_ID_FOOTBALL = 10011;
    public static final int S_FANTASY_TAB_SELECTOR_ITEM_ID_WEEKLY_PICK_EM = 10012;
    public static final int S_FANTASY_TAB_SELECTOR_ITEM_ID_LOGOUT = 10013;

    private ListView mTabsListView;
    private FantasyTabsAdapter mTabsAdapter;

    @Override protected int getLayout()
    {
        return R.layout.fantasy_fragment_tab_selector;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        AdobeAnalyticsTrackerImpl.getInstance().trackFantasyevent(EventFantasyParams.newInstance(FantasyPageName.FANTASYLEAGUE));

        initComponent(view);
    }

    private void initComponent(View view)
    {
        mTabsListView = (ListView) view.findViewById(R.id.fantasy_tab_selector_listview);
        mTabsAdapter = new FantasyTabsAdapter(getActivity(), createTabsList());
        mTabsListView.setAdapter(mTabsAdapter);
        mTabsListView.setOnItemClickListener(this);
    }

    private boolean showPickem()
    {
        return ParseUtil.parseBoolean(ConfigManager.getValue("showPickem"));
    }

    private List<FantasySubTab> createTabsList()
    {
        // The capacity of 2 is only a starting size; the list grows to three entries when pick'em
        // is shown.
        List<FantasySubTab> subTabList = new ArrayList<FantasySubTab>(2);
        subTabList.add(new FantasySubTab(ConfigManager.getValue("fantasyTabFootball"), S_FANTASY_TAB_SELECTOR_ITEM_ID_FOOTBALL));

        if (showPickem())
        {
            subTabList.add(new FantasySubTab(ConfigManager.getValue("fantasyTabWeeklyPickEm"), S_FANTASY_TAB_SELECTOR_ITEM_ID_WEEKLY_PICK_EM));
        }

        subTabList.add(new FantasySubTab(ConfigManager.getValue("fantasyTabLogout"), S_FANTASY_TAB_SELECTOR_ITEM_ID_LOGOUT));

        return subTabList;
    }

    /**
     * An unknown id matches none of the branches and does nothing.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        FantasySubTab fantasySubTab = mTabsAdapter.getItem(position);
        if (fantasySubTab.getId() == S_FANTASY_TAB_SELECTOR_ITEM_ID_FOOTBALL)
        {
            getListener().tabTo(FactasyListener.FantasyTab.FANTASY_FOOTBALL_TAB);
        }
        else if (fantasySubTab.getId() == S_FANTASY_TAB_SELECTOR_ITEM_ID_WEEKLY_PICK_EM)
        {
            getListener().tabTo(FactasyListener.FantasyTab.WEEKLY_PICK_EM_TAB);
        }
        else if (fantasySubTab.getId() == S_FANTASY_TAB_SELECTOR_ITEM_ID_LOGOUT)
        {
            // The account is logged out before the login tab is shown, so that tab starts from a
            // logged-out state.
            NFLFantasyAccount.getInstance().logout();
            getListener().tabTo(FactasyListener.FantasyTab.LOGIN_TAB);
        }
    }
}
