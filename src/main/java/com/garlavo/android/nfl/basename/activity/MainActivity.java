/*
 * Runs the main screen: it shows one content fragment at a time in a single container, switches it
 * when a drawer menu item is picked, and answers callbacks from hosted fragments by opening
 * account, free-game, video and search-playback activities. Top-level pages replace the container
 * without a back stack entry, while settings and game pages are added on top with one; popping
 * them calls resetNavigation to restore the tab and clear the back arrow. mCurTabDefault records
 * the current top-level page, and mFreeGameBundle is handed once to the next top-level fragment.
 * onCreate must run initComponents before openDefaultPage, because the latter reads the adapter
 * and navigation bar the former creates.
 */
package com.garlavo.android.nfl.basename.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.account.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLDialogManager;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.assist.AbstractDrawerListener;
import com.garlavo.android.nfl.library.bean.AppConfig;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.bean.arguments.GameArguments;
import com.garlavo.android.nfl.library.bean.arguments.VideoArguments;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.network.Program;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackerImpl;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.ui.adapter.MenuListAdapter;
import com.garlavo.android.nfl.library.ui.cc.ClosedCaptionActivity;
import com.garlavo.android.nfl.library.ui.fragment.GameDetailsFragment;
import com.garlavo.android.nfl.library.ui.fragment.GamePreviewFragment;
import com.garlavo.android.nfl.library.ui.fragment.GamesFragment;
import com.garlavo.android.nfl.library.ui.fragment.GamesScheduleFragment;
import com.garlavo.android.nfl.library.ui.fragment.MainFragment;
import com.garlavo.android.nfl.library.ui.fragment.NetworkFragment;
import com.garlavo.android.nfl.library.ui.fragment.RedzoneScheduleFragment;
import com.garlavo.android.nfl.library.ui.fragment.SearchFragment;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLFragment;
import com.garlavo.android.nfl.library.ui.widget.FreeGameView;
import com.garlavo.android.nfl.library.ui.widget.ListDrawerLayout;
import com.garlavo.android.nfl.library.ui.widget.NFLNavigationBar;
import com.garlavo.android.nfl.library.ui.widget.PreviewPanelView;
import com.garlavo.android.nfl.library.util.FragmentUtil;
import com.garlavo.android.nfl.library.util.GamesUtil;
import com.garlavo.android.nfl.library.util.NFLMessageUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.framework.application.config.ConfigManager;
import com.garlavo.framework.application.config.Tab;

import java.util.ArrayList;
import java.util.List;

/**
 * all pages entry.
 */
public class MainActivity extends MainActivity_Base implements GamePreviewFragment.IGamePreviewEventsListener,
        GamesScheduleFragment.GamesScheduleEventsListener, MainFragment.IMainEventsListener,
        NetworkFragment.INetworkEventsListener,
        RedzoneScheduleFragment.IRedzoneScheduleEventsListener,
        SearchFragment.ISearchEventsListener {

    /**
     * Tag of the MainFragment that initComponents adds with no container view, so it holds no
     * screen area.
     */
    private static final String TAG_FRAGMENT = "TAG_FRAGMENT";

    ListDrawerLayout mDrawerLayout;
    NFLNavigationBar mNavigationBar;
    /**
     * Default-page name of the top-level tab now shown; the menu listener compares it to skip
     * reloading the same page, and resetNavigation looks the tab up by it.
     */
    String mCurTabDefault;
    /**
     * Arguments saved by onShowFreeGame; the next top-level fragment created takes them and the
     * field is reset to null, so they are used at most once.
     */
    Bundle mFreeGameBundle;
    private PreviewPanelView mPreviewView;
    private FreeGameView mFreegameView;
    private MenuListAdapter mListAdapter;

    /**
     * Set when a result with request code 20 arrives. While set, every resetNavigation refreshes
     * the menu; it is cleared only when the account reports hidden redzone, the drawer exists and
     * the current tab is "RedzonePage".
     */
    private boolean mPendingToResetMenu;
    /**
     * True from launching an account activity until its result returns; onStart passes the
     * negation to the message helper.
     */
    private boolean isShowingAccount = false;
    private ImageView mMainHeaderLogo;

    private OnMenuItemClickListener mMenuClickListener = new OnMenuItemClickListener() {

        @Override
        public void onOpenNFLContentPage(Tab tab, int index) {
            mDrawerLayout.hideDrawer();
            // Reselecting the tab whose default page is already showing only closes the drawer. A
            // null current page always loads.
            if (mCurTabDefault == null || !mCurTabDefault.equals(tab.getDefaultPage())) {
                mNavigationBar.setTab(tab);
                mCurTabDefault = tab.getDefaultPage();
                // The pending free-game arguments are taken and cleared before the fragment is
                // built, so a later tab switch does not reuse them.
                Bundle args = mFreeGameBundle;
                mFreeGameBundle = null;

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // replace with no back stack entry: a top-level switch cannot be undone with back,
                // which goes to the exit dialog instead.
                transaction.replace(R.id.fragments_container,
                        NFLFragment.createFragment(tab.getDefaultPage(), args));
                transaction.commit();
            }
        }

        @Override
        public void onOpenSettingsPage(Tab tab) {
            mDrawerLayout.hideDrawer();

            mNavigationBar.setBack(true);
            mNavigationBar.setTab(tab);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Added on top of the current page with a back stack entry, so back pops it and
            // onBackPressed then calls resetNavigation to restore the previous tab.
            transaction.add(R.id.fragments_container, NFLFragment
                    .createFragment(tab.getDefaultPage(), null));
            transaction.addToBackStack(null);
            transaction.commit();
        }

        @Override
        public void onOpenSharePage(int type) {
            mDrawerLayout.hideDrawer();

            // Only types 0 and 1 share something; any other value just closes the drawer.
            if (type == 0) {
                shareWithFacebook();
            } else if (1 == type) {
                // The page is looked up by name in ConfigManager and its fragment is cast to
                // DialogFragment, so that page must produce one.
                DialogFragment dialog = (DialogFragment) ConfigManager.getPage("ShareTwitterPage")
                        .createFragment(null);
                dialog.show(getSupportFragmentManager(), "ShareTwitterPage");
            }
        }
    };

    private AbstractDrawerListener mListDrawerListener = new AbstractDrawerListener() {
        @Override
        public void onDrawerOpened(View drawerView) {
            mNavigationBar.setMenuOn();
            AdobeAnalyticsTrackerImpl.getInstance().trackAction(TrackerActionType.MENU, "navmenu");
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mNavigationBar.setMenuOff();
        }
    };

    private NFLNavigationBar.INavigationBarChangedListener mNavigationBarChangedListener = new NFLNavigationBar
            .INavigationBarChangedListener() {
        @Override
        public void onNavigationBarMenuClick() {
            hideInputKeyBoard();
            mDrawerLayout.toggleDrawer();
        }

        @Override
        public void onBack() {
            hideInputKeyBoard();
            // Nav-bar back goes through onBackPressed so the current fragment can intercept it
            // like the hardware key.
            onBackPressed();
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resetLogo(mMainHeaderLogo);
        isShowingAccount = false;
        if (requestCode == 1) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                NFLMessageUtil.showNFLMessage(this, 0, true);
            }
        } else {
            NFLMessageUtil.showNFLMessageImmediately(this);
        }

        // For code 20 the menu is marked for refresh. If the back arrow is showing (a page on the
        // back stack), the refresh waits until that page is popped and resetNavigation runs.
        if (requestCode == 20) {
            mPendingToResetMenu = true;
            if (!mNavigationBar.isBackState()) {
                resetNavigation();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nl_activity_main);
        // A null savedInstanceState means a fresh start. On recreation the fragment manager
        // restores MainFragment itself, so adding it again would make a duplicate.
        initComponents(savedInstanceState == null);
        openDefaultPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        NFLMessageUtil.showNFLMessage(this, 0, !isShowingAccount);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The cast assumes every fragment placed in the container is an NFLBaseFragment.
        NFLBaseFragment currentFragment = (NFLBaseFragment) fragmentManager.findFragmentById(R.id.fragments_container);
        if (currentFragment != null && currentFragment.onBackPressed()) {
            // handled by the current fragment
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            resetNavigation();
        } else {
            NFLDialogManager.showConfirmExitDialog(this, null);
        }
    }

    // ---------------------------------------------------------------------------------------------
    // IMainEventsListener
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onCountryChanged(String countryName) {
    }

    // ---------------------------------------------------------------------------------------------
    // IGamePreviewEventsListener
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onPreviewDisabled() {
        if (mFreegameView != null) {
            mFreegameView.hide();
        }
        if (mPreviewView != null) {
            mPreviewView.hide();
        }
    }

    @Override
    public void onPreviewStopped() {
        if (mFreegameView != null) {
            mFreegameView.hide();
        }
        if (mPreviewView != null) {
            mPreviewView.show();
            mPreviewView.stopCountdown();
        }
    }

    @Override
    public void onPreviewStarted(long state, long left) {
        if (mFreegameView != null) {
            mFreegameView.hide();
        }
        if (mPreviewView != null) {
            mPreviewView.show();
            mPreviewView.startCountdown(state, left);
        }

    }

    @Override
    public void onRequestAccountPage() {
        isShowingAccount = true;
        if (mFreegameView != null) {
            mFreegameView.hide();
        }
        if (mPreviewView != null) {
            mPreviewView.hide();
        }
        CustomData.getCurrentInstance().getAccount().endPreview();

        Intent intent = new Intent(this,
                NFLManager.getInstance().isUsingAdobepass() ? AdobePassLoginActivity.class : AccountActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task instead
        // of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onShowAccountPage(Bundle args) {
        isShowingAccount = true;
        if (mFreegameView != null) {
            mFreegameView.hide();
        }
        if (mPreviewView != null) {
            mPreviewView.hide();
        }
        Intent intent = new Intent(this, AccountActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onShowFreeGame(Bundle bundle) {
        if (mFreegameView != null) {
            mFreegameView.show();
            sendBroadcast(new Intent(Extras.key(K.FREEGAME.ACTION_NOTIFICATION)));
        }

        if (mPreviewView != null) {
            mPreviewView.hide();
            mPreviewView.stopCountdown();
        }

        mFreeGameBundle = bundle;
    }

    @Override
    public void onShowFreeGamePage() {
        Intent intent = new Intent(this, FreeGameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // onActivityResult has no branch for code 3, so this result only triggers the immediate
        // message.
        startActivityForResult(intent, 3);
    }

    // ---------------------------------------------------------------------------------------------
    // GamesScheduleEventsListener
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onRefreshGamesImmediately() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof GamesFragment) {
                    ((GamesFragment) fragment).refreshImmediately();
                    return;
                }
            }
        }
    }

    @Override
    public void onGameSelected(String game, String week, Game gameBean, boolean preview) {
        startGameFragment(gameBean, game, week, preview);
    }

    @Override
    public void onLiveGameStarted(String game, String week, Game gameBean) {
        startGameFragment(gameBean, game, week, false);
    }

    // ---------------------------------------------------------------------------------------------
    // IRedzoneScheduleEventsListener
    // ---------------------------------------------------------------------------------------------
    @Override
    public boolean onPlayRedzoneVideo(String season, RedZoneWeeks.RedZoneWeek week, boolean live) {
        Intent intent = new Intent();
        Bundle bundle = VideoArguments.createRedzoneArguments(season, week, true);

        intent.setClass(this, VideoPlayerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        return true;
    }

    @Override
    public void onRequestClosedCaptionPage() {
        startActivity(ClosedCaptionActivity.class);
    }

    // ---------------------------------------------------------------------------------------------
    // INetworkEventsListener
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onPlayNetworkLive(boolean live) {
        if (live) {
            Intent intent = new Intent();
            Bundle bundle = VideoArguments.createNetworkLiveArguments(true, true);

            intent.setClass(this, VideoPlayerActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onPlayNetworkArchive(AppConfig.AppConfig_Shows.Show.Season season, Program program) {
        Intent intent = new Intent();
        Bundle bundle = VideoArguments.createNetworkArchiveArguments(season.getValue(), program
                .getId(), program.getName(), true);

        intent.setClass(this, VideoPlayerActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------------
    // ISearchEventsListener
    // ---------------------------------------------------------------------------------------------
    @Override
    public void onPlayPbp(ArrayList<SearchResult.Doc> items, int index, boolean playLive) {
        SearchResult.Doc doc = items.get(index);
        String game = GamesUtil.formatGameOptional(doc, playLive);

        Intent intent = new Intent();
        Bundle bundle = VideoArguments.createPbpArguments(items, index, false, game, playLive,
                true);

        intent.setClass(this, SearchVideoActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // ---------------------------------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public NFLNavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    //导航栏状态跟随当前Fragment发送变化
    @Override
    public void resetNavigation() {
        // When no refresh is pending, only the tab and back arrow are reset. The tab comes from
        // looking up mCurTabDefault in the adapter, so the bar shows the top-level page again.
        if (mPendingToResetMenu) {
            resetMenu();
            if (NFLAdobePassAccount.getInstance().needHideRedzone() && mDrawerLayout != null) {
                if (mCurTabDefault.equals("RedzonePage")) {
                    mDrawerLayout.setSelection(0);
                    mPendingToResetMenu = false;
                }
            }
        }
        Tab tab = mListAdapter.getItem(mCurTabDefault);
        mNavigationBar.setTab(tab);
        mNavigationBar.setBack(false);
    }

    @Override
    public void setLeftDrawerLayoutEnabled(boolean enabled) {
        // When disabled, the drawer is locked closed, so it can be neither opened nor left open.
        mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    // ---------------------------------------------------------------------------------------------
    // Private
    // ---------------------------------------------------------------------------------------------

    private void initComponents(boolean newCreate) {
        mNavigationBar = (NFLNavigationBar) findViewById(R.id.main_navigation_bar);
        mNavigationBar.setOnNavigationBarChangedListener(mNavigationBarChangedListener);

        mPreviewView = (PreviewPanelView) findViewById(R.id.main_preview);
        mFreegameView = (FreeGameView) findViewById(R.id.main_freegame);

        mDrawerLayout = (ListDrawerLayout) findViewById(R.id.main_drawer_layout);
        mDrawerLayout.setOnItemClickListener(mMenuClickListener);
        mDrawerLayout.setDrawerListener(mListDrawerListener);
        mListAdapter = new MenuListAdapter(this);
        mDrawerLayout.setAdapter(mListAdapter);

        mMainHeaderLogo = (ImageView) findViewById(R.id.main_header_logo);
        CheckBox scoreBox = (CheckBox) findViewById(R.id.main_scores);
        scoreBox.setChecked(SettingsUtil.getDisplayScores(this));
        scoreBox.setOnCheckedChangeListener(mScoreCheckedChangedListener);

        // Under that manager flag the score checkbox and its label are hidden; the checkbox is
        // still bound above, so its state stays in sync.
        if (NFLManager.getInstance().isUsingAdobepass()) {
            resetLogo(mMainHeaderLogo);
            scoreBox.setVisibility(View.GONE);
            findViewById(R.id.main_scores_label).setVisibility(View.GONE);
        }

        if (newCreate) {
            MainFragment mainFragment = new MainFragment();
            mainFragment.setArgumentsByActivity(this);
            FragmentManager fragmentManager = getSupportFragmentManager();
            // add first, then commit
            fragmentManager.beginTransaction().add(mainFragment, TAG_FRAGMENT).commit();
            // Runs the add at once so MainFragment is attached before openDefaultPage commits its
            // own transaction.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * A game page shown over a preview replaces it: the pop is queued before the add, so back
     * returns to the list, not to the preview. Each entry is named "gamesFragment".
     */
    private void startGameFragment(Game gameBean, String game, String week, boolean preview) {
        NFLFragment fragment;
        if (preview) {
            fragment = new GamePreviewFragment();
        } else {
            fragment = new GameDetailsFragment();
        }
        Bundle args = GameArguments.createBundle(game, week, gameBean);
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        NFLBaseFragment baseFragment = (NFLBaseFragment) fragmentManager.findFragmentById(R.id.fragments_container);
        if (baseFragment instanceof GamePreviewFragment) {
            fragmentManager.popBackStack();
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragments_container, fragment);
        transaction.addToBackStack("gamesFragment");
        transaction.commit();

        // The back arrow stays until onBackPressed pops the entry and resetNavigation clears it.
        mNavigationBar.setBack(true);
    }

    private void openDefaultPage() {
        // Index 0 with the inclusive flag removes every back stack entry, so the default page
        // starts from an empty stack.
        popBackStackImmediate(0);
        // The first menu item is the default page on every creation.
        Tab tab = mListAdapter.getItem(0);
        mCurTabDefault = tab.getDefaultPage();
        mNavigationBar.setTab(tab);

        Bundle args = mFreeGameBundle;
        mFreeGameBundle = null;
        NFLBaseFragment fragment = FragmentUtil.newFragment(tab, args);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragments_container, fragment);
        transaction.commit();
    }

    /**
     * Pops the entry at index and all above it at once. For example, with 3 entries and index 0,
     * entries 0 to 2 are popped and the stack is empty; with a count not above index, nothing
     * happens.
     */
    private void popBackStackImmediate(int index) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > index) {
            int back = fragmentManager.getBackStackEntryAt(index).getId();
            fragmentManager.popBackStackImmediate(back, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void resetMenu() {
        // The adapter is notified so menu items rebuild from current state; the null check allows
        // calls before initComponents.
        resetLogo(mMainHeaderLogo);
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }
}
