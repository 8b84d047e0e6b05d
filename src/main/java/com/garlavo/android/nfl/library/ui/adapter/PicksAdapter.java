/*
 * Shows one row per fantasy game with team names, scores, a status line and two team logos that
 * act as pick buttons. setGames must run before the list is bound: it stores the FantasyGames
 * container and builds mSelecter, one int per game set to away (1), home (-1) or none (0) from
 * each game's selection flags. getView looks up both teams by abbreviation, and Holder.reset
 * derives colors, status text, lock and enabled state from that pick and from the game's upcoming
 * and winner state. Tapping a logo updates mSelecter in place, passes the roster slot and player
 * id to the IPicksEventListener, and redraws that row directly without notifying the adapter.
 */
package com.garlavo.android.nfl.library.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager.NFLTeam;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyGames;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyGames.FantasyGame;
import com.garlavo.android.nfl.library.util.NFLTeamImageUtil;
import com.garlavo.common.connection.image.ImageTaskContext;

import java.util.Locale;

public class PicksAdapter extends BaseAdapter
{
    private final LayoutInflater   mInflater;

    private final NFLTeamsManager  mNFLTeamsManager;

    private final IPicksEventListener      mPicksEventListener;

    private final IMakePicksEventListener mMakePickListener;

    private final Resources        mResources;

    private final ImageTaskContext mImageTaskContext;

    /**
     * The status strings and colors are resolved once in the constructor because they need the
     * Context's resources, so each bind avoids lookups.
     */
    private final String           CORRECT;

    private final String           INCORRECT;

    private final String           SELECTED;

    private final int              COLOR_PICK;

    private final int              COLOR_PICK_WINNER;

    private final int              COLOR_UNPICK;

    private final int              BACKGROUND_PICK;

    private final int              BACKGROUND_PICK_WIN;

    private final int              BACKGROUND_PICK_LOSE;

    private final int              BACKGROUND_PICK_SELECT;

    private final static int       SELECTED_NONE      = 0;

    private final static int       SELECTED_AWAY_TEAM = 1;

    /**
     * Home is the negation of away, giving -1, so together with SELECTED_NONE = 0 the three pick
     * states are distinct.
     */
    private final static int       SELECTED_HOME_TEAM = SELECTED_AWAY_TEAM * -1;

    private FantasyGame[]          mGames             = null;

    /**
     * Parallel to mGames: mSelecter[i] holds the current pick for mGames[i]. Taps write into it,
     * so picks survive row recycling until setGames replaces it.
     */
    private int[]                  mSelecter;

    private FantasyGames           mOriginalGames;

    public PicksAdapter(Context context, ImageTaskContext imageTaskContext, IPicksEventListener picksListener,
                        IMakePicksEventListener makePickListener)
    {
        mImageTaskContext = imageTaskContext;
        mInflater = LayoutInflater.from(context);
        mNFLTeamsManager = NFLTeamsManager.getInstance();
        mPicksEventListener = picksListener;
        mMakePickListener=makePickListener;
        mResources = context.getResources();
        CORRECT = mResources.getString(R.string.FANTASY_PICK_CORRECT);
        INCORRECT = mResources.getString(R.string.FANTASY_PICK_INCORRECT);
        SELECTED = mResources.getString(R.string.FANTASY_PICK_SELECTED);
        COLOR_PICK = mResources.getColor(R.color.nl_fantasy_pick_text);
        COLOR_PICK_WINNER = mResources.getColor(R.color.nl_fantasy_pick_text_correct);
        COLOR_UNPICK = mResources.getColor(R.color.nl_fantasy_unpick_text);
        BACKGROUND_PICK = mResources.getColor(R.color.nl_fantasy_pick);
        BACKGROUND_PICK_WIN = mResources.getColor(R.color.nl_fantasy_pick_win);
        BACKGROUND_PICK_LOSE = mResources.getColor(R.color.nl_fantasy_pick_lose);
        BACKGROUND_PICK_SELECT = mResources.getColor(R.color.nl_fantasy_pick_select);
    }

    public FantasyGames getOriginalData()
    {
        return mOriginalGames;
    }

    public void setGames(FantasyGames games)
    {
        mOriginalGames = games;
        // mGames and mSelecter are replaced together, which keeps their lengths equal for getView
        // and onClick.
        mGames = mOriginalGames.getGames();
        mSelecter = createSelecter(mGames);
    }

    @Override
    public int getCount()
    {
        return mGames != null ? mGames.length : 0;
    }

    @Override
    public FantasyGame getItem(int position)
    {
        return mGames != null ? mGames[position] : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.nl_comp_picks_list, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        FantasyGame item = getItem(position);
        // The pick comes from mSelecter rather than from the game's flags, so a tap made since
        // setGames is still shown after the row is recycled.
        int selected = mSelecter[position];
        NFLTeam away = mNFLTeamsManager.getNFLTeamByAbbr(item.getAwayTeamAbbr());
        NFLTeam home = mNFLTeamsManager.getNFLTeamByAbbr(item.getHomeTeamAbbr());
        // reset runs first because it rebinds this holder's position and teams, which onClick
        // later reads; otherwise a recycled view would act on the row it showed before.
        holder.reset(item, away, home, selected, position);
        // Locale.US keeps uppercasing independent of the device language, for example avoiding the
        // Turkish dotted capital I.
        holder.awayTeamName.setText(away.getAbbr().toUpperCase(Locale.US));
        holder.awayTeamScore.setText(item.getAwayTeamScore());

        holder.homeTeamName.setText(home.getAbbr().toUpperCase(Locale.US));
        holder.homeTeamScore.setText(item.getHomeTeamScore());
        return convertView;
    }

    private int[] createSelecter(FantasyGame[] games)
    {
        // Away is checked first, so a game flagged for both sides counts as an away pick; a game
        // flagged for neither gets 0.
        int[] selecters = new int[games.length];
        for (int i = 0, len = games.length; i < len; ++i) {
            FantasyGame game = games[i];
            if (game.isSelectAwayTeam()) {
                selecters[i] = SELECTED_AWAY_TEAM;
            } else if (game.isSelectHomeTeam()) {
                selecters[i] = SELECTED_HOME_TEAM;
            } else {
                selecters[i] = SELECTED_NONE;
            }
        }
        return selecters;
    }

    /**
     * One object serves as both the view cache and the click listener for the two logos, so each
     * click reads the position and teams set by the latest reset.
     */
    private class Holder implements OnClickListener
    {
        private final View     awayTeamLogo;

        private final TextView awayTeamName;

        private final TextView awayTeamScore;

        private final View     homeTeamLogo;

        private final TextView homeTeamName;

        private final TextView homeTeamScore;

        private final TextView periodTxt;

        private final View     lock;

        private NFLTeam        awayNFLTeam;

        private NFLTeam        homeNFLTeam;

        private int            position;

        public Holder(View rootView)
        {
            awayTeamLogo = rootView.findViewById(R.id.awayteam_logo);
            awayTeamLogo.setOnClickListener(this);
            awayTeamName = (TextView) rootView.findViewById(R.id.awayteam_name);
            awayTeamScore = (TextView) rootView.findViewById(R.id.awayteam_score);
            homeTeamLogo = rootView.findViewById(R.id.hometeam_logo);
            homeTeamLogo.setOnClickListener(this);
            homeTeamName = (TextView) rootView.findViewById(R.id.hometeam_name);
            homeTeamScore = (TextView) rootView.findViewById(R.id.hometeam_score);
            periodTxt = (TextView) rootView.findViewById(R.id.stats);
            lock = rootView.findViewById(R.id.lock);
        }

        @Override
        public void onClick(View v)
        {
            // The row's current pick; tapping the side that is already picked returns below
            // without calling the listener.
            int selected = PicksAdapter.this.mSelecter[position];
            int awayTeamLogoFlag = awayNFLTeam.res_Schedule_L;
            int homeTeamLogoFlag = homeNFLTeam.res_Schedule_R;
            boolean currentSelectedIsAway=false;
            FantasyGame item = getItem(position);
            NFLTeam selectTeam=null;
            // On a change, mSelecter is updated before the listener is told, and the listener gets
            // the roster slot id plus the player id of the side just chosen, along with the
            // make-pick listener from the constructor.
            switch (v.getId()) {
            case R.id.awayteam_logo:
                if (selected != SELECTED_AWAY_TEAM) {
                    mSelecter[position] = SELECTED_AWAY_TEAM;
                    selectTeam=awayNFLTeam;
                    mPicksEventListener.onPickClick(item.getRosterSlotId(), item.getAwayTeamPlayerId(),mMakePickListener);
                    currentSelectedIsAway=true;
                } else {
                    return;
                }
                break;
            case R.id.hometeam_logo:
                if (selected != SELECTED_HOME_TEAM) {
                    selectTeam=homeNFLTeam;
                    mSelecter[position] = SELECTED_HOME_TEAM;
                    mPicksEventListener.onPickClick(item.getRosterSlotId(), item.getHomeTeamPlayerId(),mMakePickListener);
                    currentSelectedIsAway=false;
                } else {
                    return;
                }
                break;
            }
            // selectTeam stays null only when the click came from some other view, in which case
            // the status text becomes empty.
            String period = selectTeam==null? "": selectTeam.team.toUpperCase(Locale.US)  + " "+SELECTED;
            periodTxt.setText(period);
            
            // The status line uses the same text color and select background that reset gives a
            // pick on an undecided game, so rebinding later shows the same state.
            periodTxt.setTextColor(COLOR_PICK);
            periodTxt.setBackgroundColor(mResources.getColor(R.color.nl_fantasy_pick_select));
            // The tapped side is redrawn with the selected flag true and the other side with
            // false.
            NFLTeamImageUtil.setTeamImage(mImageTaskContext, awayNFLTeam, awayTeamLogo, awayTeamLogoFlag, currentSelectedIsAway);
            NFLTeamImageUtil.setTeamImage(mImageTaskContext, homeNFLTeam, homeTeamLogo, homeTeamLogoFlag, !currentSelectedIsAway); 
        }

        /**
         * Decision rules: with no pick, the text uses COLOR_UNPICK on BACKGROUND_PICK. With a
         * pick, the row starts as the lose background with INCORRECT. If the game has a winner and
         * the pick matches it, it becomes the win background, the winner color for that team and
         * CORRECT. If there is no winner yet, it becomes the select background with "<TEAM>
         * <selected>". For example, a home pick (-1) on a game where hasWinner is true and
         * isAwayTeamWin is false ends as win background with CORRECT.
         */
        public void reset(FantasyGame game, NFLTeam away, NFLTeam home, int selected, int position)
        {
            this.position = position;
            awayNFLTeam = away;
            homeNFLTeam = home;
            boolean awayTeamSelected = false;
            boolean homeTeamSelected = false;
            int awayTeamColor = COLOR_PICK;
            int homeTeamColor = COLOR_PICK;

            int awayTeamLogoFlag = awayNFLTeam.res_Schedule_L;
            int homeTeamLogoFlag = homeNFLTeam.res_Schedule_R;

            boolean upcoming = game.isUpcoming();

            int colorText = COLOR_PICK;
            int colorBackground = BACKGROUND_PICK;

            String period = INCORRECT;

            // A game with no pick that is not upcoming keeps INCORRECT as its status text.
            if (selected == SELECTED_NONE) {
                colorText = COLOR_UNPICK;
                colorBackground = BACKGROUND_PICK;
                period = INCORRECT;
            } else {
                colorText = COLOR_PICK;
                colorBackground = BACKGROUND_PICK_LOSE;
                period = INCORRECT;

                if (selected == SELECTED_AWAY_TEAM) {
                    awayTeamSelected = true;
                    if (game.hasWinner()) {
                        if (game.isAwayTeamWin()) {
                            colorBackground = BACKGROUND_PICK_WIN;
                            awayTeamColor = COLOR_PICK_WINNER;
                            period = CORRECT;
                        }
                    } else {
                        colorBackground = BACKGROUND_PICK_SELECT;
                        period = awayNFLTeam.team.toUpperCase(Locale.US) + " "+ SELECTED;
                    }
                } else if (selected == SELECTED_HOME_TEAM) {
                    homeTeamSelected = true;
                    if (game.hasWinner()) {
                        if (!game.isAwayTeamWin()) {
                            colorBackground = BACKGROUND_PICK_WIN;
                            homeTeamColor = COLOR_PICK_WINNER;
                            period = CORRECT;
                        }
                    } else {
                        colorBackground = BACKGROUND_PICK_SELECT;
                        period = homeNFLTeam.team.toUpperCase(Locale.US) + " "+SELECTED;
                    }
                }
            }

            if (upcoming && selected == SELECTED_NONE) {// show game period only for No-Pick-Status in UPCOMING
                period = game.getPeriodText();
            }
            periodTxt.setText(period);
            periodTxt.setTextColor(colorText);
            periodTxt.setBackgroundColor(colorBackground);

            awayTeamName.setTextColor(awayTeamColor);
            awayTeamScore.setTextColor(awayTeamColor);
            // Logos are clickable only while the game is upcoming, and the lock view shows
            // otherwise, so picks cannot be changed after that point.
            awayTeamLogo.setEnabled(upcoming);

            homeTeamName.setTextColor(homeTeamColor);
            homeTeamScore.setTextColor(homeTeamColor);
            homeTeamLogo.setEnabled(upcoming);

            lock.setVisibility(upcoming ? View.GONE : View.VISIBLE);

            // Each logo gets whether its side is the current pick, which matches the flags that
            // onClick passes after a tap.
            NFLTeamImageUtil.setTeamImage(mImageTaskContext, awayNFLTeam, awayTeamLogo, awayTeamLogoFlag, awayTeamSelected); 
            NFLTeamImageUtil.setTeamImage(mImageTaskContext, homeNFLTeam, homeTeamLogo, homeTeamLogoFlag, homeTeamSelected);
        }
    }
    
    /**
     * The adapter never calls onMakePickDone itself; it only passes this listener on with each
     * pick.
     */
    public interface IMakePicksEventListener
    {
        void onMakePickDone();
    }
    
    public interface IPicksEventListener
    {
        /**
         * Called once for each changed pick, with the game's roster slot id and the chosen team's
         * player id.
         */
        void onPickClick(String rosterslotId, String playerId,IMakePicksEventListener makeupPickListener);
    }
}
