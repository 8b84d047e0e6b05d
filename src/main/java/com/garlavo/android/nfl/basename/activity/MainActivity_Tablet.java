/*
 * Runs the tablet main screen. It wires a navigation bar, a list drawer menu, a preview countdown
 * panel and a free-game banner around two fragment containers: a main content container and a
 * separate fantasy container. A MainFragment with no view is added on a fresh start and reports
 * account, preview and free-game events back through the IMainEventsListener callbacks. Menu
 * clicks and schedule items go through openPage, which swaps fragments only when the tab's default
 * page changes. Account, settings and other launched screens come back through onActivityResult by
 * request code.
 */
package com.garlavo.android.nfl.basename.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.assist.AbstractDrawerListener;
import com.garlavo.android.nfl.library.bean.arguments.FullScreenArguments;
import com.garlavo.android.nfl.library.bean.arguments.GameArguments;
import com.garlavo.android.nfl.library.bean.arguments.NetworkArguments;
import com.garlavo.android.nfl.library.bean.arguments.RedzoneArguments;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.ui.adapter.MenuListAdapter;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionActivity;
import com.garlavo.android.nfl.library.ui.fragment.GamesFragment_Tablet;
import com.garlavo.android.nfl.library.ui.fragment.MainFragment;
import com.garlavo.android.nfl.library.ui.fragment.PlayerScheduleFragment;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.FreeGameView;
import com.garlavo.android.nfl.library.ui.widget.LeftFrameLayout;
import com.garlavo.android.nfl.library.ui.widget.ListDrawerLayout;
import com.garlavo.android.nfl.library.ui.widget.NFLClosedCaptionSelector;
import com.garlavo.android.nfl.library.ui.widget.NFLNavigationBar;
import com.garlavo.android.nfl.library.ui.widget.PreviewPanelView;
import com.garlavo.android.nfl.library.util.FragmentUtil;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Page;
import com.garlavo.framework.application.config.Tab;

public class MainActivity_Tablet extends MainActivity_Base implements MainFragment.IMainEventsListener,
        PlayerScheduleFragment.IPlayerScheduleOnItemClickListener, NFLClosedCaptionSelector.IVideoClosedCaptionEventsListener{

    /**
     * Default page name that is routed to the fantasy container instead of the main content
     * container.
     */
    private static final String PAGE_FANTASY = "FantasyPage";

    private static final int DEFAULT_PAGE_POSITION = 0;
    /**
     * Read from a dimension resource in onCreate. Used as the top padding of the left containers
     * while the preview panel is visible.
     */
    private int LEFT_FRAGMENT_PADDING_TOP;

    private static final int REQUEST_CODE_ACCOUNT = 2;
    private static final int REQUEST_CODE_FREEGAMES = 3;
    /**
     * Set before the account screen is launched and cleared in onActivityResult. When returning,
     * Android runs onStart before onActivityResult, so onStart sees true and passes false to
     * showNFLMessage. The account branch then shows the message itself.
     */
    private boolean isShowingAccount = false;
    ListDrawerLayout mDrawerLayout;
    NFLNavigationBar mNavigationBar;

    private MenuListAdapter mListAdapter;
    private String mCurTabDefault;
    private NFLBaseFragment mFantasyFragment;
    private NFLBaseFragment mCurrentFragment;
    private FreeGameView mFreeGameView;
    private PreviewPanelView mPreviewPanelView;
    private ImageView mMainHeaderLogo;

    //bundle of the last shown free game, used when opening pages from the menu.
    private Bundle mFreeGameBundle;

    /**
     * Drawer menu callbacks. Each one hides the drawer before acting, so the drawer never stays
     * open over the new page or dialog.
     */
    private OnMenuItemClickListener mMenuItemClickListener = new OnMenuItemClickListener() {
        @Override
        public void onOpenNFLContentPage(Tab tab, int position) {
            mDrawerLayout.hideDrawer();
            openPage(tab, position);
        }

        @Override
        public void onOpenSettingsPage(Tab tab) {
            mDrawerLayout.hideDrawer();
            // Request code 4 is the settings branch in onActivityResult, where a sign-in flag in
            // the result opens the account screen.
            startActivityForResult(SettingsDialogActivity.class, 4);
        }

        @Override
        public void onOpenSharePage(int which) {
            mDrawerLayout.hideDrawer();
            // 0 shares to Facebook and 1 opens the Twitter share page as a dialog. Any other value
            // only closes the drawer.
            if (which == 0) {
                shareWithFacebook();
            } else if(1 == which) {
                Page tab = ConfigManager.getPage("ShareTwitterPage");
                // The page's fragment must be a DialogFragment, or this cast throws a
                // ClassCastException.
                DialogFragment df = (DialogFragment) tab.createFragment(null);
                df.show(getSupportFragmentManager(), "ShareTwitterPage");
            }
        }
    };

    private NFLNavigationBar.INavigationBarChangedListener mNavigationBarChangedListener = new NFLNavigationBar.INavigationBarChangedListener() {
        @Override
        public void onNavigationBarMenuClick() {
            hideInputKeyBoard();
            mDrawerLayout.toggleDrawer();
        }

        @Override
        public void onBack() {
            hideInputKeyBoard();
            onBackPressed();
        }
    };

    /**
     * Keeps the navigation bar's menu button state in step with the drawer, and records an
     * analytics action each time the drawer opens.
     */
    private AbstractDrawerListener mListDrawerListener = new AbstractDrawerListener() {
        @Override
        public void onDrawerOpened(View view) {
            mNavigationBar.setMenuOn();
            AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.MENU, "navmenu");
        }

        @Override
        public void onDrawerClosed(View view) {
            mNavigationBar.setMenuOff();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.nl_activity_main_tablet);

        LEFT_FRAGMENT_PADDING_TOP = getResources().getDimensionPixelSize(R.dimen.nl_left_fragment_padding_top);

        // The MainFragment is only created on a fresh start. After recreation the fragment manager
        // restores it under its tag, and adding it again would create a second one.
        initComponent(savedInstanceState == null);

        // Runs even on recreation, so the default page is shown again and any restored fantasy
        // fragment is removed.
        openDefaultPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        NFLMessageUtil.showNFLMessage(this, 0, !isShowingAccount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.isShowingAccount = false;
        if(requestCode == REQUEST_CODE_ACCOUNT) {
            // Cancelling the account screen closes this activity as well.
            if(resultCode == Activity.RESULT_CANCELED)
                this.finish();
            else
                NFLMessageUtil.showNFLMessage(this, 0, true);
        }else if(requestCode == 4) {
            if (data != null && data.getBooleanExtra(Extras.key(K.SETTINGS.SIGNIN), false)) {
                Intent accountIntent = new Intent(this, AccountActivity_Tablet.class);
                accountIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(accountIntent, REQUEST_CODE_ACCOUNT);
            }
        } else {
            NFLMessageUtil.showNFLMessageImmediately(this);
        }

        // Not part of the chain above, so request 20 first gets the immediate message and then a
        // menu reset.
        if (requestCode == 20) {
            resetMenu();
        }
    }

    @Override
    public void onBackPressed() {
        // The fantasy fragment sits above the main content, so it gets the first chance to consume
        // back. Only if neither fragment consumes it does the activity's default handling run.
        if (mFantasyFragment != null && mFantasyFragment.onBackPressed()) {
            return;
        }
        if (mCurrentFragment != null && mCurrentFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    //MainFragment.IMainEventsListener
    @Override
    public void onCountryChanged(String countryCode) {
    }

    @Override
    public void onPreviewDisabled() {
        if (mPreviewPanelView != null) {
            mPreviewPanelView.hide();
            // A padding of 0 lets the left containers move back up once the panel is gone.
            fixPreviewLayoutPadding(0);
        }
    }

    @Override
    public void onPreviewStarted(long currentTime, long startGameTime) {
        if (mFreeGameView != null) {
            mFreeGameView.hide();
        }
        if (mPreviewPanelView != null) {
            mPreviewPanelView.show();
            mPreviewPanelView.startCountdown(currentTime, startGameTime);
            // Pushes the left containers down so their content is not covered by the visible
            // preview panel.
            fixPreviewLayoutPadding(LEFT_FRAGMENT_PADDING_TOP);
        }
    }

    @Override
    public void onPreviewStopped() {
        if (mFreeGameView != null) {
            mFreeGameView.hide();
        }
        if (mPreviewPanelView != null) {
            mPreviewPanelView.show();
            mPreviewPanelView.stopCountdown();
            fixPreviewLayoutPadding(LEFT_FRAGMENT_PADDING_TOP);
        }
    }

    @Override
    public void onRequestAccountPage() {
        this.isShowingAccount = true;
        // Cleared so that pages opened later from the menu are no longer created with the free
        // game's arguments.
        mFreeGameBundle = null;
        if(mFreeGameView != null) {
            mFreeGameView.hide();
        }
        if(mPreviewPanelView != null) {
            mPreviewPanelView.hide();
            fixPreviewLayoutPadding(0);
        }
        // Unlike onShowAccountPage, this also ends the account's preview before switching to the
        // account screen.
        CustomData.getCurrentInstance().getAccount().endPreview();

        Intent intent = new Intent(this, AccountActivity_Tablet.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivityForResult(intent, REQUEST_CODE_ACCOUNT);
    }

    @Override
    public void onShowAccountPage(Bundle bundle) {
        this.isShowingAccount = true;
        mFreeGameBundle = null;
        if(mFreeGameView != null) {
            mFreeGameView.hide();
        }
        if(mPreviewPanelView != null) {
            mPreviewPanelView.hide();
            fixPreviewLayoutPadding(0);
        }

        Intent intent = new Intent(this, AccountActivity_Tablet.class);
        if(bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivityForResult(intent, REQUEST_CODE_ACCOUNT);
    }

    @Override
    public void onShowFreeGame(Bundle bundle) {
        if(mFreeGameView != null) {
            // The broadcast is only sent while the view exists. With Adobe Pass, initComponent
            // sets mFreeGameView to null, so neither the show nor the broadcast happens.
            mFreeGameView.show();
            sendBroadcast(new Intent(Extras.key(K.FREEGAME.ACTION_NOTIFICATION)));
        }
        if (mPreviewPanelView != null) {
            mPreviewPanelView.hide();
            mPreviewPanelView.stopCountdown();
            fixPreviewLayoutPadding(0);
        }

        // Kept even when there is no view, and passed as arguments by openPage(Tab, int) until an
        // account page clears it.
        mFreeGameBundle = bundle;
    }

    @Override
    public void onShowFreeGamePage() {
        Intent intent = new Intent(this, FreeGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_CODE_FREEGAMES);
    }

    @Override
    public void onRefreshGamesImmediately() {
        if(mCurrentFragment == null)
            return;

        if (mCurrentFragment instanceof GamesFragment_Tablet) {
            ((GamesFragment_Tablet) mCurrentFragment).refreshImmediately();
        }
    }

    @Override
    public void onRequestClosedCaptionOption() {
        startActivity(ClosedCaptionActivity.class);
    }

    @Override
    public void onScheduleItemClick(int itemType, FullScreenArguments liveGame) {
        // itemType is both the adapter index for the tab and the selector for the bundle. For
        // example, itemType 2 builds a Redzone bundle from liveGame.redzoneWeek. itemType 1 does
        // not read liveGame at all, while every other value reads its season, week and game.
        Tab tab = mListAdapter.getTab(itemType);
        Bundle bundle;
        if(itemType == 1) {
            bundle = NetworkArguments.createNetworkBundle(true, true, true);
        }else if(itemType == 2) {
            bundle = RedzoneArguments.createRedzoneBundle(liveGame.redzoneWeek, true);
        }else {
            bundle = GameArguments.createBundle(liveGame.season, liveGame.week, liveGame.game, true, true);
        }

        if(tab != null)
            openPage(tab, itemType, bundle);
    }

    @Override
    public NFLNavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    @Override
    public void resetNavigation() {
        // Brings the bar back to the tab of the page currently shown and removes the back button.
        Tab tab = mListAdapter.getItem(mCurTabDefault);

        mNavigationBar.setTab(tab);
        mNavigationBar.setBack(false);
    }

    @Override
    public void setLeftDrawerLayoutEnabled(boolean enabled){
        mDrawerLayout.setDrawerLockMode(enabled? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    private void initComponent(boolean createMainFragment) {
        mNavigationBar = (NFLNavigationBar) findViewById(R.id.main_navigation_bar);
        mNavigationBar.setOnNavigationBarChangedListener(mNavigationBarChangedListener);

        mDrawerLayout = (ListDrawerLayout) findViewById(R.id.main_drawer_layout);
        mDrawerLayout.setOnItemClickListener(mMenuItemClickListener);
        mDrawerLayout.setDrawerListener(mListDrawerListener);

        mListAdapter = new MenuListAdapter(this);
        mDrawerLayout.setAdapter(mListAdapter);

        mPreviewPanelView = (PreviewPanelView) findViewById(R.id.main_preview);
        mFreeGameView = (FreeGameView) findViewById(R.id.main_freegame);

        mMainHeaderLogo = (ImageView) findViewById(R.id.main_header_logo);

        CheckBox checkScores = (CheckBox) findViewById(R.id.main_scores);
        checkScores.setChecked(SettingsUtil.getDisplayScores(this));
        checkScores.setOnCheckedChangeListener(mScoreCheckedChangedListener);

        // The free-game field is also set to null here, so every free-game null check later in the
        // class skips it.
        if (NFLManager.getInstance().isUsingAdobepass()) {
            // with Adobe Pass, hide the scores switch and the free game view
            resetLogo(mMainHeaderLogo);
            checkScores.setVisibility(View.GONE);
            findViewById(R.id.main_scores_label).setVisibility(View.GONE);
            mFreeGameView.setVisibility(View.GONE);
            mFreeGameView = null;
        }

        if(createMainFragment) {
            MainFragment mainFragment = new MainFragment();
            mainFragment.setArgumentsByActivity(this);
            // Added without a container id, so the fragment has no view and only drives the
            // callbacks above.
            getSupportFragmentManager().beginTransaction().add(mainFragment, "MainFragment_Tablet").commit();
        }
    }

    final void openPage(Tab tab, int position) {
        // Menu-driven pages receive the last free-game bundle, which is null unless onShowFreeGame
        // stored one.
        openPage(tab, position, mFreeGameBundle);
    }

    @SuppressWarnings("UnusedParameters")
    private void openPage(Tab tab, int position, Bundle bundle) {

        // Nothing happens when the tab's default page is already the current one, so selecting the
        // same menu item twice does not rebuild the page.
        if (mCurTabDefault == null || !mCurTabDefault.equals(tab.getDefaultPage())) {
            mNavigationBar.setTab(tab);
            mCurTabDefault = tab.getDefaultPage();

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // The fantasy page goes into its own container and leaves mCurrentFragment in place
            // underneath it.
            if (PAGE_FANTASY.equals(tab.getDefaultPage())) {
                mFantasyFragment = FragmentUtil.newFragment(tab, bundle);
                fragmentTransaction.replace(R.id.fragments_fantasy_container, mFantasyFragment).commit();
            } else {
                // Leaving the fantasy page always removes it, even when the main fragment is kept.
                if (mFantasyFragment != null) {
                    fragmentTransaction.remove(mFantasyFragment);
                    mFantasyFragment = null;
                }

                // Compared case-insensitively. For example, going from a games page to fantasy and
                // back to the same games page keeps the existing fragment and commits only the
                // fantasy removal.
                if (mCurrentFragment == null || !mCurrentFragment.getTab().equalsIgnoreCase(tab.getDefaultPage())) {
                    mCurrentFragment = FragmentUtil.newFragment(tab, bundle);
                    fragmentTransaction.replace(R.id.fragments_container, mCurrentFragment);

                    // A non-null bundle comes from a schedule item or a free game, and that path
                    // commits allowing state loss.
                    if (bundle == null) fragmentTransaction.commit();
                    else fragmentTransaction.commitAllowingStateLoss();
                }else {
                    fragmentTransaction.commit();
                }
            }
        }
    }

    private void openDefaultPage() {
        // Position 0 of the menu is the default page, and mCurTabDefault is set to match so the
        // same item is skipped by openPage later.
        Tab defaultTab = mListAdapter.getItem(DEFAULT_PAGE_POSITION);
        mCurTabDefault = defaultTab.getDefaultPage();

        mNavigationBar.setTab(defaultTab);
        mCurrentFragment = FragmentUtil.newFragment(defaultTab, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // After recreation mFantasyFragment is null, but the fragment manager may have restored a
        // fantasy fragment. It is removed so that it cannot stay over the default page.
        Fragment restoredFantasy = getSupportFragmentManager().findFragmentById(R.id.fragments_fantasy_container);
        if (restoredFantasy != null) {
            fragmentTransaction.remove(restoredFantasy);
        }
        fragmentTransaction.replace(R.id.fragments_container, mCurrentFragment);
        fragmentTransaction.commit();
    }

    private void resetMenu() {
        resetLogo(mMainHeaderLogo);
        // If Redzone must be hidden while it is the page being shown, the menu selection is moved
        // to item 0. The adapter is then refreshed so the menu rebuilds its items.
        if (NFLAdobePassAccount.getInstance().needHideRedzone()) {
            if (mDrawerLayout != null && mCurTabDefault.equals("RedzonePage")) {
                mDrawerLayout.setSelection(0);
            }
        }
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    private void fixPreviewLayoutPadding(int sPaddingTop) {
        // The padding is a static field on LeftFrameLayout, so the value is shared by every
        // instance. The two containers found below are then asked to apply it.
        LeftFrameLayout.sPaddingTop = sPaddingTop;
        View leftContainer = findViewById(R.id.left_fragment_container);
        // Either left container may be missing from the current layout, in which case it is
        // skipped.
        if(leftContainer != null)
            ((LeftFrameLayout) leftContainer).fixPadding();

        leftContainer = findViewById(R.id.left_fragment_container2);
        if(leftContainer != null)
            ((LeftFrameLayout) leftContainer).fixPadding();
    }
}
