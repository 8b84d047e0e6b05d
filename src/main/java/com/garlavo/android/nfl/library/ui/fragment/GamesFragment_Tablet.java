/*
 * Two-pane tablet games page with a GamesScheduleFragment on the left and, on the right, either a
 * GamePreviewFragment countdown or a GameDetailsFragment. Schedule selections and live-start
 * events from the preview both go through selecteGame, which uses the live and animation flags to
 * choose between preview and details. mFullscreenMode, read from the arguments or set by a
 * schedule item click, is consumed by the next details screen as its play-list flag. Back presses
 * are offered only to the details fragment.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.bean.arguments.FullScreenArguments;
import com.garlavo.android.nfl.library.bean.arguments.GameArguments;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.util.NFLUtils;
import com.garlavo.android.nfl.library.util.PlayoffUtil;

public class GamesFragment_Tablet extends NFLBaseFragment
        implements GamePreviewFragment.IGamePreviewEventsListener,
        GamesScheduleFragment.GamesScheduleEventsListener,
        PlayerScheduleFragment.IPlayerScheduleOnItemClickListener
{

    /**
     * Set from GameArguments at creation and by onScheduleItemClick, and reset to false each time
     * a details fragment is built.
     */
    private boolean mFullscreenMode;

    /**
     * Reused from the child fragment manager after recreation, so a second schedule is never
     * added.
     */
    private GamesScheduleFragment mGamesFragment;
    /**
     * Null while a preview is showing, so back presses are not consumed then.
     */
    private GameDetailsFragment mGameDetailsFragment;
    private PlayerScheduleFragment.IPlayerScheduleOnItemClickListener mFullScreenChangedListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The activity must implement this interface, or the cast fails at attach.
        mFullScreenChangedListener = (PlayerScheduleFragment.IPlayerScheduleOnItemClickListener) activity;
    }

    @Override
    public void onDetach()
    {
        mFullScreenChangedListener = null;
        super.onDetach();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.nl_page_games_tablet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        CustomData.getCurrentInstance().setFirstGameCall();
        initComponent();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        PlayoffUtil.promptPlayoff(getActivity());
    }

    @Override
    public boolean onBackPressed()
    {
        // Returns false, meaning not consumed, when no details fragment is showing.
        return mGameDetailsFragment != null && mGameDetailsFragment.onBackPressed();
    }

    /**
     * Does nothing on tablet, whereas GamesFragment forwards the refresh to its schedule.
     */
    public void refreshImmediately()
    {
    }

    @Override
    public void onGameSelected(String season, String week, Game game, boolean withAnimation)
    {
        // Schedule selections are never live: with animation they open the preview, without
        // animation they go straight to details.
        selecteGame(season, week, game, false, withAnimation);
    }

    @Override
    public void onLiveGameStarted(String season, String week, Game game)
    {
        // A live start always opens details, whatever the animation state.
        selecteGame(season, week, game, true, false);
    }

    @Override
    public void onScheduleItemClick(int position, FullScreenArguments item)
    {
        mFullscreenMode = true;
        // Fullscreen mode is set before both branches. Position 0 reselects the game through the
        // schedule fragment, with the week parsed to an integer; any other position goes to the
        // activity.
        if (0 == position)
        {
            mGamesFragment.onGameSelected(item.season, NFLUtils.parseStringToInteger(item.week), item.game);
        }
        else
        {
            mFullScreenChangedListener.onScheduleItemClick(position, item);
        }
    }

    private void initComponent()
    {
        final Bundle arguments = getArguments();
        // Get fullscreen-mode state
        GameArguments gameArguments = GameArguments.newInstance(arguments);
        // Missing arguments mean non-fullscreen mode.
        mFullscreenMode = (gameArguments == null) ? false : gameArguments.fullscreenMode;

        // Checked first so a schedule fragment restored by the child fragment manager is reused.
        mGamesFragment = (GamesScheduleFragment) getChildFragmentManager().findFragmentById(R.id.left_fragment_container);
        if (mGamesFragment == null)
        {
            mGamesFragment = GamesScheduleFragment.newInstance(arguments, true, true);

            // Show schedule fragment
            getChildFragmentManager().beginTransaction().add(R.id.left_fragment_container, mGamesFragment).commit();
        }
    }

    private void selecteGame(String season, String week, Game game, boolean live, boolean withAnimation)
    {
        // Only a non-live selection with animation gets the preview. For example, live=false with
        // withAnimation=true shows the preview, while live=true or withAnimation=false shows
        // details.
        final boolean isNotForImmediate = !live && withAnimation;
        if (isNotForImmediate)
        {
            // Cleared so onBackPressed stops delegating to a details fragment that this preview
            // replaces.
            mGameDetailsFragment = null;
            final GamePreviewFragment previewFragment = new GamePreviewFragment();
            previewFragment.setArguments(GameArguments.createBundle(season, week, game));
            getChildFragmentManager().beginTransaction().replace(R.id.games_detail_container,
                    previewFragment).commitAllowingStateLoss();
        }
        else
        {
            // Get fullscreen-mode state
            final boolean showPlayList = mFullscreenMode;
            // One-shot flag: only the first details screen after entering fullscreen mode opens
            // with the play list.
            mFullscreenMode = false;

            mGameDetailsFragment = new GameDetailsFragment();
            mGameDetailsFragment.setArguments(GameArguments.createBundle(season, week, game, showPlayList, true));
            getChildFragmentManager().beginTransaction().replace(R.id.games_detail_container,
                    mGameDetailsFragment).commitAllowingStateLoss();
        }
    }
}
