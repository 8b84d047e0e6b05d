/*
 * Shows a countdown to an upcoming game's start time, together with both teams' helmets, their
 * uppercased city and team names, a formatted game date and an optional blocking message.
 * onViewCreated parses the GameArguments and registers a GamePreviewReceiver for three broadcast
 * actions. It then builds the views and a tablet countdown timer that drives nine ClockNumberView
 * digits. When the timer completes, or the receiver finds the game published in a refreshed
 * schedule, onLiveGameStarted passes season, week and game to the listener resolved in onAttach.
 * The receiver reads mGameDate, mGameBlock and mArguments directly, so those fields are
 * package-visible.
 */
package com.garlavo.android.nfl.library.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.arguments.GameArguments;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.ui.fragment.base.NFLBaseFragment;
import com.garlavo.android.nfl.library.ui.widget.ClockNumberView;
import com.garlavo.android.nfl.library.util.NFLTeamImageUtil;
import com.garlavo.android.nfl.library.util.SettingsUtil;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.DateUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Fragment which shows the preview of an upcoming game with a countdown clock
 */
public class GamePreviewFragment extends NFLBaseFragment implements ClockNumberView.OnCompletedListener
{
    /**
     * Implemented by the parent fragment or the host activity; onAttach checks the parent fragment
     * first.
     */
    public interface IGamePreviewEventsListener
    {
        /**
         * Season and week always come from this fragment's arguments; the game is either the
         * argument game, when the countdown ends, or the published game taken from a schedule
         * update.
         */
        void onLiveGameStarted(String season, String week, Game game);
    }

    /**
     * Date pattern letters for full weekday, full month name and unpadded day of month, giving
     * text like "Sunday, September 7".
     */
    private static final String FORMAT_GAME_TIME = "EEEE, MMMM d";
    /**
     * Delay handed to the timer together with the completion listener.
     */
    private static final long DELAY_SHOW_DETAILS = 0L;

    // View
    TextView mGameBlock;

    /**
     * Updated by GamePreviewReceiver whenever the locale-time setting changes, as is mGameBlock
     * when the block state changes.
     */
    TextView mGameDate;

    private TextView mAwayTeamCity;
    private TextView mAwayTeamName;
    private TextView mHomeTeamCity;
    private TextView mHomeTeamName;

    /**
     * Three digit views for days and two each for hours, minutes and seconds; initComponent wires
     * all of them into mClockCountDownTimer.
     */
    private ClockNumberView mClockNumber_D_L;
    private ClockNumberView mClockNumber_D_M;
    private ClockNumberView mClockNumber_D_R;

    private ClockNumberView mClockNumber_H_L;
    private ClockNumberView mClockNumber_H_R;

    private ClockNumberView mClockNumber_M_L;
    private ClockNumberView mClockNumber_M_R;

    private ClockNumberView mClockNumber_S_L;
    private ClockNumberView mClockNumber_S_R;

    /**
     * Parsed in onViewCreated before initComponent; read by initComponent, by the receiver and by
     * onLiveGameStarted.
     */
    GameArguments mArguments;

    /**
     * Replaced on each initComponent run, cancelled and set to null in onDestroy.
     */
    private ClockNumberView.ClockCountDownTimer_Tablet mClockCountDownTimer;
    /**
     * Created with the fragment so it already exists when onViewCreated registers it.
     */
    private BroadcastReceiver mBroadcastReceiver = new GamePreviewReceiver(this);

    private IGamePreviewEventsListener mEventsListener;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The parent fragment wins, so a preview nested in a container such as
        // GamesFragment_Tablet reports to that container even if the activity also implements the
        // interface.
        if (getParentFragment() instanceof IGamePreviewEventsListener)
        {
            mEventsListener = (IGamePreviewEventsListener) getParentFragment();
        }
        else if (activity instanceof IGamePreviewEventsListener)
        {
            mEventsListener = (IGamePreviewEventsListener) activity;
        }
        else
        {
            // Attaching with no implementer fails here, at attach time, instead of at the first
            // start event.
            throw new NullPointerException("parent fragment or activity should implements GamePreviewEventsListener.");
        }
    }

    @Override
    public void onDetach()
    {
        // Released on detach; the next onAttach resolves it again.
        mEventsListener = null;

        super.onDetach();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.nl_fragment_game_preview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Must run before initComponent, which reads mArguments.game.
        mArguments = GameArguments.newInstance(getArguments());

        // The same receiver is registered once per action; GamePreviewReceiver tells them apart by
        // the intent action.
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.SETTINGS.LOCALE_TIME)));
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.GAME_REWIND_BLOCK.ACTION)));
        registerReceiver(mBroadcastReceiver, new IntentFilter(Extras.key(K.GAMES_SCHEDULE.NOTIFY_DATA_SET_CHANGED)));

        initComponent();
    }

    @Override
    public void onResume()
    {
        // The timer is created in onViewCreated, so it exists by the time onResume and onPause
        // run.
        mClockCountDownTimer.setResumed(true);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        mClockCountDownTimer.setResumed(false);
    }

    @Override
    public void onDestroy()
    {
        // Guarded because the timer only exists once initComponent has run.
        if (mClockCountDownTimer != null)
        {
            // Destroy Clock counter
            mClockCountDownTimer.cancel();
            mClockCountDownTimer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onCompleted()
    {
        // The countdown reached the game time, so the argument game is reported as started.
        onLiveGameStarted(mArguments.game);
    }

    private void initComponent()
    {
        final Game game = mArguments.game;
        boolean isLocaleTime = SettingsUtil.isLocaleTime(getActivity());

        // Load Team Logo
        final NFLTeamsManager teamsManager = NFLTeamsManager.getInstance();
        // Teams are looked up by abbreviation using each game team's id; the away team takes the
        // left helmet resource and the home team the right one.
        final NFLTeamsManager.NFLTeam awayTeam = teamsManager.getNFLTeamByAbbr(game.getAwayTeam().getId());
        final NFLTeamsManager.NFLTeam homeTeam = teamsManager.getNFLTeamByAbbr(game.getHomeTeam().getId());

        ImageView teamHelmet = (ImageView) findViewById(R.id.teamHelmet_Left);
        NFLTeamImageUtil.setTeamImage(getImageTaskContext(), awayTeam, teamHelmet, awayTeam.res_Helmet_L);

        teamHelmet = (ImageView) findViewById(R.id.teamHelmet_Right);
        NFLTeamImageUtil.setTeamImage(getImageTaskContext(), homeTeam, teamHelmet, homeTeam.res_Helmet_R);

        mAwayTeamCity = (TextView) findViewById(R.id.awayteam_city);
        // Uppercased with Locale.US so the text does not change with the device locale, for
        // example a Turkish dotless i.
        mAwayTeamCity.setText(awayTeam.getRealCity().toUpperCase(Locale.US));

        mAwayTeamName = (TextView) findViewById(R.id.awayteam_name);
        mAwayTeamName.setText(awayTeam.team.toUpperCase(Locale.US));

        mHomeTeamCity = (TextView) findViewById(R.id.hometeam_city);
        mHomeTeamCity.setText(homeTeam.getRealCity().toUpperCase(Locale.US));

        mHomeTeamName = (TextView) findViewById(R.id.hometeam_name);
        mHomeTeamName.setText(homeTeam.team.toUpperCase(Locale.US));

        mGameBlock = (TextView) findViewById(R.id.game_block);
        // The message is only set when the account is blocked; otherwise the layout's text stays
        // until the receiver sets or clears it.
        if (CustomData.getCurrentInstance().getAccount().isGRBlocked())
        {
            mGameBlock.setText(ConfigManager.getValue("disableVideoMsg"));
        }

        mGameDate = (TextView) findViewById(R.id.game_date);
        mGameDate.setText(formatGameDate(isLocaleTime, game));

        // Clock Number Views
        mClockNumber_D_L = (ClockNumberView) findViewById(R.id.CDC_D_L);
        mClockNumber_D_M = (ClockNumberView) findViewById(R.id.CDC_D_M);
        mClockNumber_D_R = (ClockNumberView) findViewById(R.id.CDC_D_R);

        mClockNumber_H_L = (ClockNumberView) findViewById(R.id.CDC_H_L);
        mClockNumber_H_R = (ClockNumberView) findViewById(R.id.CDC_H_R);

        mClockNumber_M_L = (ClockNumberView) findViewById(R.id.CDC_M_L);
        mClockNumber_M_R = (ClockNumberView) findViewById(R.id.CDC_M_R);

        mClockNumber_S_L = (ClockNumberView) findViewById(R.id.CDC_S_L);
        mClockNumber_S_R = (ClockNumberView) findViewById(R.id.CDC_S_R);

        // ClockCountDownTimer
        if (mClockCountDownTimer != null)
        {
            // Stops a timer left over from an earlier view creation on the same fragment, so that
            // two timers never drive the same digits.
            mClockCountDownTimer.cancel();
        }
        // Counts down to game.getTime(), the same millisecond value that formatGameDate wraps in a
        // Date.
        mClockCountDownTimer = new ClockNumberView.ClockCountDownTimer_Tablet(game.getTime());
        mClockCountDownTimer.setDays(mClockNumber_D_L, mClockNumber_D_M, mClockNumber_D_R);
        mClockCountDownTimer.setHours(mClockNumber_H_L, mClockNumber_H_R);
        mClockCountDownTimer.setMinutes(mClockNumber_M_L, mClockNumber_M_R);
        mClockCountDownTimer.setSeconds(mClockNumber_S_L, mClockNumber_S_R);
        mClockCountDownTimer.setOnCompletedListener(this, DELAY_SHOW_DETAILS);
        // Started only after all digit views and the completion listener are attached.
        mClockCountDownTimer.start();
    }

    /**
     * Format the game date
     */
    final String formatGameDate(final boolean isLocaleTime, final Game game)
    {
        final Date date = new Date(game.getTime());
        // With locale time the date is formatted in the device's default time zone; otherwise
        // DateUtil's shorter overload is used. Both use the same pattern.
        final String gameDate = isLocaleTime
                ? DateUtil.format(date, FORMAT_GAME_TIME, TimeZone.getDefault().getID(), Locale.US, true)
                : DateUtil.format(date, FORMAT_GAME_TIME, true);
        return gameDate;
    }

    final void onLiveGameStarted(final Game game)
    {
        // Dereferences mEventsListener, which is only set between onAttach and onDetach.
        mEventsListener.onLiveGameStarted(mArguments.season, mArguments.week, game);
    }
}
