/*
 * Feeds a schedule list of games for one season and week, binding each Game to a recycled row that
 * shows both teams' cities, logos, scores, possession markers and a period or redzone line.
 * setGames stores the array together with its season and week, or clears all three when the array
 * is null, and getCount and getItem read from that array. getView first works out every visual
 * choice into local variables (logo resources, visibilities, text colors, backgrounds) from the
 * game status, the shared GamesContext flags and the blackout checks. It then applies them all to
 * the Holder in one pass. Team display data comes from NFLTeamsManager, looked up by each team's
 * id.
 */
package com.garlavo.android.nfl.library.ui.adapter;

import android.content.res.ColorStateList;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.assist.GamesContext;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameDetails;
import com.garlavo.android.nfl.library.bean.game.GameTeam;
import com.garlavo.android.nfl.library.util.NFLTeamImageUtil;
import com.garlavo.common.connection.image.ImageTaskContext;

import java.util.Locale;

public class GamesAdapter extends BaseAdapter
{
    /**
     * Shared display settings read on every bind: inflater, color lists, selected game, and the
     * score, time-format, blackout and VIP flags.
     */
    private final GamesContext mGamesContext;

    private final NFLTeamsManager mNFLTeamsManager;

    private final ImageTaskContext mImageTaskContext;

    private String mSeason = null;

    private int mWeek = -1;

    /**
     * Null means no data; getCount then reports 0.
     */
    private Game[] mGames = null;

    public GamesAdapter(GamesContext gamesContext, ImageTaskContext imageTaskContext)
    {
        mGamesContext = gamesContext;
        mImageTaskContext = imageTaskContext;
        mNFLTeamsManager = NFLTeamsManager.getInstance();
    }

    /**
     * A null array resets season to null and week to -1 whatever arguments are passed, so
     * getSeason and getWeek don't go on describing a cleared adapter.
     */
    public void setGames(String season, int week, Game[] games)
    {
        if (games == null)
        {
            mSeason = null;
            mWeek = -1;
            mGames = null;
        }
        else
        {
            mSeason = season;
            mWeek = week;
            mGames = games;
        }
    }

    public int getWeek()
    {
        return mWeek;
    }

    public String getSeason()
    {
        return mSeason;
    }

    public Game[] getGames()
    {
        return mGames;
    }

    @Override
    public int getCount()
    {
        return mGames != null ? mGames.length : 0;
    }

    @Override
    public Game getItem(int position)
    {
        return mGames != null ? mGames[position] : null;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so they aren't tied to a particular game across setGames calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Holder holder;
        if (convertView == null)
        {
            convertView = mGamesContext.layoutInflater.inflate(R.layout.nl_comp_games_schedule_list, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }
        // Hides the stats background first, because only blackout and redzone rows set it again
        // and a recycled view may still show the previous row's background.
        holder.reset();

        final Game game = getItem(position);
        final GameDetails.GameDetail gameDetail = game.getGameExtras();
        boolean isFGOW = gameDetail != null && gameDetail.isFGOW();
        final GameTeam awayGameTeam = game.getAwayTeam();
        final GameTeam homeGameTeam = game.getHomeTeam();
        // Team lookup uses the game team's id as the abbreviation key.
        final NFLTeamsManager.NFLTeam awayNFLTeam = mNFLTeamsManager.getNFLTeamByAbbr(awayGameTeam.getId());
        final NFLTeamsManager.NFLTeam homeNFLTeam = mNFLTeamsManager.getNFLTeamByAbbr(homeGameTeam.getId());

        CharSequence gamePeriodText;
        String awayTeamScoreText = null;
        String homeTeamScoreText = null;
        // The defaults describe a plain row: full-color logos, score views visible but empty, no
        // possession markers and normal colors.
        int awayTeamLogoRes = awayNFLTeam.res_Schedule_L;
        int homeTeamLogoRes = homeNFLTeam.res_Schedule_R;
        int awayTeamPossessionVisibility = View.INVISIBLE;
        int homeTeamPossessionVisibility = View.INVISIBLE;
        int awayScoreVisibility = View.VISIBLE;
        int homeScoreVisibility = View.VISIBLE;
        ColorStateList awayColor = mGamesContext.colorStateList_Normal;
        ColorStateList homeColor = mGamesContext.colorStateList_Normal;
        int bgRes = R.drawable.nl_games_list_pressed_state;
        if (mGamesContext.selectable && Game.isSame(mGamesContext.game, game))
        {//if selectable, the selected game's backgound res is different from other's.
            bgRes = R.drawable.nl_common_list_pressed;
        }
        // A non-zero status leads to the score handling; status 0 goes to the check below that may
        // dim the logos.
        if (game.getS() != 0)
        {
            //We need to show score ?
            if (mGamesContext.showScores)
            {
                awayTeamScoreText = String.valueOf(awayGameTeam.getP());
                homeTeamScoreText = String.valueOf(homeGameTeam.getP());
                awayScoreVisibility = homeScoreVisibility = View.VISIBLE;
                if (game.getS() == 2)
                {
                    //for final game status: color show winner
                    int awayScore = formatScore(awayGameTeam.getP());
                    // Scores that fail to parse count as 0. For example, away 24 and home 17 color
                    // the away side as winner, while 21 to 21 leaves both sides normal.
                    int homeScore = formatScore(homeGameTeam.getP());
                    if (awayScore != homeScore)
                    {
                        if (awayScore > homeScore)
                        {
                            awayColor = mGamesContext.colorStateList_Winner;
                        }
                        else
                        {
                            homeColor = mGamesContext.colorStateList_Winner;
                        }
                    }
                }
                else
                {
                    //show possession
                    if (awayGameTeam.getB() == 1)
                        awayTeamPossessionVisibility = View.VISIBLE;
                    if (homeGameTeam.getB() == 1)
                        homeTeamPossessionVisibility = View.VISIBLE;
                }
            }
            else
            {
                // INVISIBLE keeps the score views' space in the layout while hiding their
                // contents.
                awayScoreVisibility = homeScoreVisibility = View.INVISIBLE;
            }
        }
        else if (!game.isPregame())
{
    //not pregame: we need show grayd icon
    awayTeamLogoRes = awayNFLTeam.res_Schedule_L_D;
    homeTeamLogoRes = homeNFLTeam.res_Schedule_R_D;
}

// A row is blacked out when both the context and the game carry the Gb blackout flag, or when the
// game reports itself blocked for the current VIP state.
boolean isBlackout = (mGamesContext.isGbBlackout && game.isGbBlackout()) || game.isBlocked(mGamesContext.isVip);
int blockoutVisibility = View.GONE;


        String redzone = null;

        //If blockout, grayd icon and top text is not redzone
        if (isBlackout)
        {
            holder.setStatsBackground(R.drawable.nl_item_games_screen_game_background_blocked);
            awayTeamLogoRes = awayNFLTeam.res_Schedule_L_D;
            homeTeamLogoRes = homeNFLTeam.res_Schedule_R_D;
            blockoutVisibility = View.VISIBLE;
        }
        else
        {
            // Redzone text is read only for rows that aren't blacked out, so a blacked-out game
            // always falls back to the period text.
            redzone = game.getRedzoneText();
        }


        if (redzone != null)
        {
            // The redzone background overrides the earlier reset; its text is wrapped by
            // redzoneFormat and parsed as HTML.
            holder.setStatsBackground(R.drawable.nl_item_games_screen_game_background_redzone);
            //If redzone, show redzone text
            gamePeriodText = Html.fromHtml(String.format(mGamesContext.redzoneFormat, redzone));
        }
        else
        {
            // localeTime chooses between the game's locale-formatted period text and its plain
            // period text.
            gamePeriodText = mGamesContext.localeTime ? game.getLocalePeriodText() : game.getPeriodText();
        }

        //Set image res
        holder.bg.setBackgroundResource(bgRes);
        holder.awayTeamTxt.setText(awayNFLTeam.getCity().toUpperCase(Locale.US));
        holder.homeTeamTxt.setText(homeNFLTeam.getCity().toUpperCase(Locale.US));
        holder.gamePeriodTxt.setText(gamePeriodText);

        // The chosen logo resource, normal or dimmed, is passed to NFLTeamImageUtil together with
        // the image task context.
        NFLTeamImageUtil.setTeamImage(mImageTaskContext, awayNFLTeam, holder.awayTeamImg, awayTeamLogoRes);
        NFLTeamImageUtil.setTeamImage(mImageTaskContext, homeNFLTeam, holder.homeTeamImg, homeTeamLogoRes);

        //Set visibility
        holder.blockoutIndicator.setVisibility(blockoutVisibility);
        // Visibility and text are set on every bind, including null score text, which TextView
        // shows as empty, so recycled rows don't keep old scores or markers.
        holder.awayScoreTxt.setVisibility(awayScoreVisibility);
        holder.homeScoreTxt.setVisibility(homeScoreVisibility);
        holder.awayPossessionImg.setVisibility(awayTeamPossessionVisibility);
        holder.homePossessionImg.setVisibility(homeTeamPossessionVisibility);

        //Set data
        holder.awayScoreTxt.setText(awayTeamScoreText);
        holder.homeScoreTxt.setText(homeTeamScoreText);

        // Team name and score share one color, so the winner's whole side is highlighted.
        holder.awayTeamTxt.setTextColor(awayColor);
        holder.awayScoreTxt.setTextColor(awayColor);

        holder.homeTeamTxt.setTextColor(homeColor);
        holder.homeScoreTxt.setTextColor(homeColor);

        /**
         * If is GPWatching, and the time of not FGOW, we should set the cell enable = false.
         */
        holder.enabled.setVisibility(mGamesContext.isWatchingFreeGame && isFGOW
                || !mGamesContext.isWatchingFreeGame ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * Integer.valueOf throws on a null or non-numeric string; the catch turns that into 0.
     */
    private int formatScore(String score)
    {
        int result = 0;
        try
        {
            result = Integer.valueOf(score);
        }
        catch (Exception e)
        {

        }
        return result;
    }

    /**
     * Static, so it holds no reference to the adapter; it caches the row's child views, looked up
     * once when the row is inflated.
     */
    private static class Holder
    {
        public final View bg;
        public final View enabled;
        public final View statsView;
        public final View awayTeamImg;
        public final View homeTeamImg;
        public final View awayPossessionImg;
        public final View homePossessionImg;
        public final View blockoutIndicator;
        public final TextView awayTeamTxt;
        public final TextView homeTeamTxt;
        public final TextView awayScoreTxt;
        public final TextView homeScoreTxt;
        public final TextView gamePeriodTxt;

        public Holder(View convertView)
        {
            bg = convertView.findViewById(R.id.bg);
            statsView = convertView.findViewById(R.id.stats_bg);
            enabled = convertView.findViewById(R.id.enabled);
            awayTeamImg = convertView.findViewById(R.id.awayTeamImg);
            homeTeamImg = convertView.findViewById(R.id.homeTeamImg);
            awayPossessionImg = convertView.findViewById(R.id.awayPossessionImg);
            homePossessionImg = convertView.findViewById(R.id.homePossessionImg);
            blockoutIndicator = convertView.findViewById(R.id.blockoutIndicator);
            awayTeamTxt = (TextView) convertView.findViewById(R.id.awayTeamTxt);
            homeTeamTxt = (TextView) convertView.findViewById(R.id.homeTeamTxt);
            awayScoreTxt = (TextView) convertView.findViewById(R.id.awayScoreTxt);
            homeScoreTxt = (TextView) convertView.findViewById(R.id.homeScoreTxt);
            gamePeriodTxt = (TextView) convertView.findViewById(R.id.gamePeriodTxt);
        }

        /**
         * A resId of 0 or less hides the stats view instead of setting a background.
         */
        public void setStatsBackground(int resId)
        {
            if (resId <= 0)
            {
                statsView.setVisibility(View.GONE);
            }
            else
            {
                statsView.setVisibility(View.VISIBLE);
                statsView.setBackgroundResource(resId);
            }
        }

        public void reset()
        {
            statsView.setVisibility(View.GONE);
        }
    }
}
