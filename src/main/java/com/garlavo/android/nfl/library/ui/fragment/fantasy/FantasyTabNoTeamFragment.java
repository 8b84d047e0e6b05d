/*
 * Shown when the signed-in user has no fantasy team: it records an analytics page event and offers
 * one button that opens the configured fantasy sign-up web page. It also enables the back icon so
 * the user can leave the tab.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy;

import android.os.Bundle;
import android.view.View;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventFantasyParams;
import com.garlavo.android.nfl.library.tracker.adobe.type.FantasyPageName;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.framework.application.config.ConfigManager;

public class FantasyTabNoTeamFragment extends FantasyTabBaseFragment
{
    @Override protected int getLayout()
    {
        return R.layout.fantasy_fragment_tab_no_team;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        AdobeAnalyticsTrackerImpl.getInstance().trackFantasyevent(EventFantasyParams.newInstance(FantasyPageName.FANTASYSIGNUP));

        initComponent(view);
    }

    private void initComponent(View view)
    {
        bindClickListener(R.id.fantasy_tab_no_team_sign_up);
    }

    @Override protected boolean isEnableBackIcon()
    {
        return true;
    }

    @Override public void onClick(View v)
    {
        super.onClick(v);

        int id = v.getId();
        switch (id)
        {
            case R.id.fantasy_tab_no_team_sign_up:
                // The address is read from ConfigManager at click time, so the configured value is
                // used each time the button is tapped.
                NFLUtils.openLink(getActivity(), ConfigManager.getValue("fantasyNoTeamSignUpUrl"));
                break;
            default:
                break;
        }
    }
}
