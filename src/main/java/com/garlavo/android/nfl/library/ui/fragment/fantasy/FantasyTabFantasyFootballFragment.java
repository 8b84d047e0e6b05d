/*
 * Shows the signed-in user's fantasy football leagues as swipeable pages, with the current team
 * and league names in a header and arrow buttons to step between them. After the view is created
 * it records an analytics page event, binds the views, then asks FantasyDataProvider for the
 * user's leagues. The provider callback toggles a progress view and the content holder, and builds
 * the pager only once data arrives. Page changes, from swipes or arrows, flow through
 * onPageSelected into setCurrentTeam, which keeps the header and arrow enablement in step with the
 * visible page.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyJsonBaseBean;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyTeams;
import com.garlavo.android.nfl.library.dao.provider.fantasy.FantasyDataProvider;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventFantasyParams;
import com.garlavo.android.nfl.library.tracker.adobe.type.FantasyPageName;
import com.garlavo.android.nfl.library.ui.widget.NFLProgressView;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.Locale;

public class FantasyTabFantasyFootballFragment extends FantasyTabBaseFragment implements ViewPager.OnPageChangeListener
{
    public static final String S_FANTASY_WEEK_TYPE = "REG";

    /**
     * Null until the views are bound; it has no adapter until the leagues have loaded.
     */
    private ViewPager mFootballViewPager;
    private FantasyFootballPagerAdapter mFootballAdapter;

    private TextView mTeamName;
    private TextView mLeagueName;

    private View mLeftBtn;
    private View mRightBtn;

    /**
     * Stays visible while loading and also shows the provider's error text; content is hidden in
     * both cases.
     */
    NFLProgressView mProgressView;
    View            mContentHolder;

    @Override protected int getLayout()
    {
        return R.layout.fantasy_fragment_tab_fantasy_football;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        AdobeAnalyticsTrackerImpl.getInstance().trackFantasyevent(
            EventFantasyParams.newInstance(FantasyPageName.FANTASYLEAGUE_HOME));

        // Views must be bound before the load starts, because the callback touches the progress
        // view and content holder straight away.
        initComponent(view);
        getTeams();
    }

    private void getTeams()
    {
        FantasyDataProvider.getInstance().loadUserLeagues(getTaskContext(), teamsProviderCallback);
    }

    /**
     * Called only after a non-empty league list has arrived, so the adapter is never built empty.
     */
    final void initViews(ArrayList<FantasyTeams.League> teams)
    {
        // Keeps up to three pages on each side of the current one alive, so nearby league pages
        // are not rebuilt while swiping.
        mFootballViewPager.setOffscreenPageLimit(3);
        mFootballViewPager.setOnPageChangeListener(this);
        mFootballAdapter = new FantasyFootballPagerAdapter(getActivity(), getTaskContext(), teams);
        mFootballViewPager.setAdapter(mFootballAdapter);
    }

    /**
     * Enables the arrows only where there is a neighbour to move to. With three leagues, position
     * 0 disables left and enables right, and position 2 disables right because 2 < 3 - 1 fails.
     */
    final void setCurrentTeam(int position)
    {
        ArrayList<FantasyTeams.League> items = null;
        if(mFootballAdapter != null) items = mFootballAdapter.getLeagues();
        mLeftBtn.setEnabled(items != null && position > 0);
        mRightBtn.setEnabled(items != null &&  position < items.size() - 1);

        FantasyTeams.League league = items.get(position);
        if(league != null)
        {
            // Upper-casing with Locale.US keeps the result independent of the device locale.
            mTeamName.setText(league.getTeamName().toUpperCase(Locale.US));
            mLeagueName.setText(league.getLeagueName().toUpperCase(Locale.US));
        }
    }

    private FantasyDataProvider.FantasyProviderJsonCallback<FantasyTeams> teamsProviderCallback = new FantasyDataProvider.FantasyProviderJsonCallback<FantasyTeams>() {
        // The fromCache flag is ignored in every callback, so cached and network results are
        // handled the same way.
        @Override public void onPreExecute(boolean fromCache)
        {
            mProgressView.show();
            mContentHolder.setVisibility(View.GONE);
        }

        @Override public void onError(FantasyJsonBaseBean.JsonError[] errors, String errorMessage, boolean fromCache)
        {
            mProgressView.showErrorMsg(errorMessage);
            mContentHolder.setVisibility(View.GONE);
        }

        @Override public void onPostExecute(FantasyTeams fantasyTeams, boolean fromCache)
        {
            mProgressView.hide();
            mContentHolder.setVisibility(View.VISIBLE);

            // A missing or empty league list means the user has no team, so control passes to the
            // no-team tab rather than showing an empty pager.
            if(fantasyTeams.getLeagues() != null && fantasyTeams.getLeagues().size() > 0)
            {
                initViews(fantasyTeams.getLeagues());
                // The header is set directly for the first league instead of relying on a
                // page-change callback from this selection.
                setSelection(0);
                setCurrentTeam(0);
            }
            else
            {
                getListener().tabTo(FactasyListener.FantasyTab.NO_TEAM_TAB);
            }
        }
    };

    private void initComponent(View view)
    {
        mContentHolder = view.findViewById(R.id.fantasy_tab_football_content_holder);

        mFootballViewPager = (ViewPager) view.findViewById(R.id.fantasy_tab_football_view_pager);

        mTeamName = (TextView) view.findViewById(R.id.fantasy_tab_football_team_name);
        mLeagueName = (TextView) view.findViewById(R.id.fantasy_tab_football_league_name);

        mProgressView = (NFLProgressView) view.findViewById(R.id.fantasy_tab_football_progress);
        // Transparent backgrounds let the fragment's own background show behind the loading and
        // error states.
        mProgressView.setBackgroundColorID(android.R.color.transparent);
        mProgressView.setErrorBackgroundColorID(android.R.color.transparent);

        mLeftBtn = findViewById(R.id.fantasy_tab_football_team_selection_left);
        bindClickListener(mLeftBtn);

        mRightBtn = findViewById(R.id.fantasy_tab_football_team_selection_right);
        bindClickListener(mRightBtn);

        // Each of these opens a web page whose address comes from ConfigManager in onClick.
        bindClickListener(R.id.fantasy_tab_football_item_edit_lineup);
        bindClickListener(R.id.fantasy_tab_football_item_game_center);
        bindClickListener(R.id.fantasy_tab_football_item_add_player);
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override public void onPageSelected(int position)
    {
        setCurrentTeam(position);
    }

    @Override public void onPageScrollStateChanged(int state)
    {
    }

    @Override public void onClick(View v)
    {
        // The base class's click handling runs before the clicks specific to this tab.
        super.onClick(v);

        int id = v.getId();
        switch (id)
        {
            case R.id.fantasy_tab_football_item_edit_lineup:
                NFLUtils.openLink(getActivity(), ConfigManager.getValue("fantasyFootballWebEditLineup"));
                break;
            case R.id.fantasy_tab_football_item_game_center:
                NFLUtils.openLink(getActivity(), ConfigManager.getValue("fantasyFootballWebGameCenter"));
                break;
            case R.id.fantasy_tab_football_item_add_player:
                NFLUtils.openLink(getActivity(), ConfigManager.getValue("fantasyFootballWebAddPlayer"));
                break;
            case R.id.fantasy_tab_football_team_selection_left:
                toLeft();
                break;
            case R.id.fantasy_tab_football_team_selection_right:
                toRight();
                break;
            default:
                break;
        }
    }

    /**
     * There is no bounds check here; setCurrentTeam disables the arrow buttons at either end of
     * the list.
     */
    private void toRight()
    {
        setSelection(mFootballViewPager.getCurrentItem() + 1);
    }

    private void toLeft()
    {
        setSelection(mFootballViewPager.getCurrentItem() - 1);
    }

    /**
     * Scrolls with animation, and the resulting onPageSelected updates the header.
     */
    final void setSelection(int position)
    {
        mFootballViewPager.setCurrentItem(position, true);
    }

    @Override protected String getTabName()
    {
        return ConfigManager.getValue("fantasyTabFootball");
    }

    @Override protected boolean isEnableBackIcon()
    {
        return true;
    }
}
