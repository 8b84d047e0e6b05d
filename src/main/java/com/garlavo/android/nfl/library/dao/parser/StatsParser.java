/*
 * Converts a JSON game-statistics payload into display-ready text rows for the home and away
 * teams. parse hands the JSON to CommonParser to fill a Statistics bean, then builds one
 * NFLGameState per team from two lists. The first list holds player rows: seven sections in fixed
 * order, each starting with a title row. The second holds team rows: one label/value pair per
 * entry of TITLES_TEAMS, with the value computed by getTotalText. Android Resources is threaded
 * through every builder so that headers and labels come out as localized strings, and the results
 * are returned in the nested holder classes.
 */
package com.garlavo.android.nfl.library.dao.parser;

import android.content.res.Resources;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.game.pbp.Statistics;
import com.garlavo.android.nfl.library.bean.game.pbp.Team;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.player.Defensive;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.player.KickReturns;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.player.Kicking;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.player.Passing;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.player.Punting;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.player.Receiving;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.player.Rushing;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.team.ExtraPointStats;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.team.FieldGoalStats;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.team.FumbleStats;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.team.KickoffStats;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.team.OffensiveConversionStats;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.team.PassingStats;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.team.PenaltyStats;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.team.PuntingStats;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.team.TeamStats;
import com.garlavo.common.parser.CommonParser;

import java.util.ArrayList;

/**
 * Holds only static members. Callers use parse and read the returned StatsResult; every other
 * method is a private step of that call.
 */
public class StatsParser {

    /**
     * Index 0 is the section heading shown in the player-name column, and indices 1 to 4 are the
     * column headers. Each section builder sizes its cell array from this length and writes
     * indices 0 to 4. If the array is shortened, those writes throw
     * ArrayIndexOutOfBoundsException. If it is lengthened, the extra cells stay null. The same
     * rule holds for the other six section arrays.
     */
    private static final int[] TITLE_PASSING = new int[]{R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING, R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING_CP_AT, R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING_YDS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING_TD, R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASSING_INT};

    private static final int[] TITLE_RUSHING = new int[]{R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING, R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_ATT, R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_YDS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_TD, R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_LG};

    private static final int[] TITLE_RECEIVING = new int[]{R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING, R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING_REC, R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING_YDS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_RECEIVING_TD, R.string.GAME_DETAILS_TEAM_STATS_TITLE_RUSHING_LG};

    private static final int[] TITLE_KICKING = new int[]{R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING, R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING_FG, R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING_LG,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING_XP, R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKING_PTS};

    private static final int[] TITLE_PUNTING = new int[]{R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING, R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING_NO, R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING_AVG,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING_I20, R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTING_LG};

    private static final int[] TITLE_KICK_RETURNS = new int[]{R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS, R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS_NO, R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS_AVG,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS_TD, R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICK_RETURNS_LG};

    private static final int[] TITLE_DEFENSIVE = new int[]{R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE, R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE_TA, R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE_SCK,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE_INT, R.string.GAME_DETAILS_TEAM_STATS_TITLE_DEFENSIVE_FF};

    /**
     * Row order in the team table follows this array. Each ID here is also the key that
     * getTotalText compares against. An ID added here without a matching branch there produces a
     * row whose value is null.
     */
    private static final int[] TITLES_TEAMS = new int[]{R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_FIRST_DOWNS, R.string.GAME_DETAILS_TEAM_STATS_TITLE_THIRD_DOWN_EFFICIENCY,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_FOURTH_DOWN_EFFICIENCY, R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_NETS_YARDS, R.string.GAME_DETAILS_TEAM_STATS_TITLE_NET_TARDS_RUSHING,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_NET_YARDS_PASSING, R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASS_COMP_ATT_INT, R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKOFFS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTS, R.string.GAME_DETAILS_TEAM_STATS_TITLE_FGS_BLOCK, R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_RETURN_YARDAGE,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_PENALTIES, R.string.GAME_DETAILS_TEAM_STATS_TITLE_FUMBLES, R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOUCHDOWNS,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_EXTRA_POINTS, R.string.GAME_DETAILS_TEAM_STATS_TITLE_FIELD_GOALS, R.string.GAME_DETAILS_TEAM_STATS_TITLE_RED_ZONE,
            R.string.GAME_DETAILS_TEAM_STATS_TITLE_GOAL_TO_GO_EFFICIENCY, R.string.GAME_DETAILS_TEAM_STATS_TITLE_SAFETIES, R.string.GAME_DETAILS_TEAM_STATS_TITLE_TIME_OF_POSSESSION};

    /**
     * Joins paired numbers in team rows and in the defensive tackles cell, for example "7 - 45".
     */
    private static final String SEPERATOR_MINUS = " - ";

    /**
     * Goes between successes and attempts in the efficiency rows, for example "4/11". The player
     * rows write a literal "/" instead of using this constant.
     */
    private static final String SEPERATOR_SIGN_GANG = "/";

    /**
     * Returns null only when CommonParser yields no Statistics. Otherwise both teams are read
     * without null checks, so a payload missing a team throws here. The away state is built first,
     * but the constructor takes home first.
     */
    public static StatsParser.StatsResult parse(final Resources res, final String json) {
        final Statistics statistics = CommonParser.parse(json, new Statistics());
        StatsResult result;
        if (statistics == null) {
            result = null;
        } else {
            Team awayTeam = statistics.getAwayTeam();
            Team homeTeam = statistics.getHomeTeam();

            // The abbreviation becomes NFLGameState.teamName. Player rows and team rows are built
            // independently from the same Team.
            NFLGameState awayTeamState = new NFLGameState(awayTeam.getAbbr(), parsePlayerState(res, awayTeam), parseTeamState(res, awayTeam));
            NFLGameState homeTeamSate = new NFLGameState(homeTeam.getAbbr(), parsePlayerState(res, homeTeam), parseTeamState(res, homeTeam));

            // The argument order must match the StatsResult constructor, which is (home, away).
            result = new StatsResult(homeTeamSate, awayTeamState);
        }
        return result;
    }

    /**
     * Appends the elements in array order, so the order of calls in parsePlayerState decides the
     * order of rows on display.
     */
    private static void addStringsToList(final ArrayList<NFLGameState.NFLGamePlayerState> stringList, final NFLGameState.NFLGamePlayerState[] strings) {
        for (NFLGameState.NFLGamePlayerState nflGamePlayerState : strings) {
            stringList.add(nflGamePlayerState);
        }
    }

    /**
     * Produces the concatenation passing, rushing, receiving, kicking, punting, kick returns,
     * defensive. Every section contributes its title row even when it has no players, so a team
     * with no player data still yields seven title-only rows.
     */
    private static NFLGameState.NFLGamePlayerState[] parsePlayerState(Resources res, final Team team) {
        final ArrayList<NFLGameState.NFLGamePlayerState> playerStates = new ArrayList<>();
        addStringsToList(playerStates, parsePassing(res, team));
        addStringsToList(playerStates, parseRushing(res, team));
        addStringsToList(playerStates, parseReceiving(res, team));
        addStringsToList(playerStates, parseKicking(res, team));
        addStringsToList(playerStates, parsePunting(res, team));
        addStringsToList(playerStates, parseKickReturns(res, team));
        addStringsToList(playerStates, parseDefensive(res, team));

        // The zero-length typed array only fixes the element type of toArray; the list allocates a
        // correctly sized array itself.
        final NFLGameState.NFLGamePlayerState[] playerStateArray = new NFLGameState.NFLGamePlayerState[]
                {};
        return playerStates.toArray(playerStateArray);
    }

    /**
     * The output has exactly TITLES_TEAMS.length entries, in the same order. Labels are resolved
     * here, and values come from getTotalText, which may return null.
     */
    private static NFLGameState.NFLGameTeamState[] parseTeamState(Resources res, final Team team) {
        final NFLGameState.NFLGameTeamState[] teamStates = new NFLGameState.NFLGameTeamState[TITLES_TEAMS.length];
        for (int i = 0; i < TITLES_TEAMS.length; i++) {
            int titleResID = TITLES_TEAMS[i];
            final String complexString = getTotalText(team, titleResID);
            teamStates[i] = new NFLGameState.NFLGameTeamState(res.getString(titleResID), complexString);
        }
        return teamStates;
    }

    /**
     * Size is player count plus one, because index 0 is the title row. Example: 2 passers give
     * length 3, with stats[0] at index 1 and stats[1] at index 2. A null stats array yields only
     * the title row. A null getPlayerStats() or a null element is not caught here and propagates
     * out of parse.
     */
    private static NFLGameState.NFLGamePlayerState[] parsePassing(Resources res, final Team team) {
        final Passing.PassingStat[] stats = team.getPlayerStats().getPassing();
        final int statsSize = (stats == null ? 0 : stats.length) + 1;
        final NFLGameState.NFLGamePlayerState[] strings = new NFLGameState.NFLGamePlayerState[statsSize];
        strings[0] = createTitle(res, TITLE_PASSING);
        // Starts at 1 to skip the title slot, hence stats[i - 1].
        for (int i = 1; i < statsSize; i++) {
            final Passing.PassingStat item = stats[i - 1];
            final String[] stringArray = new String[TITLE_PASSING.length];
            stringArray[0] = item.getName();
            // Completions and attempts form one cell, for example 22 and 31 give "22/31".
            stringArray[1] = item.getPassingCompletions() + "/" + item.getPassingAttempts();
            stringArray[2] = String.valueOf(item.getPassingYards());
            stringArray[3] = String.valueOf(item.getPassingTouchdowns());
            stringArray[4] = String.valueOf(item.getPassingInterceptions());
            // false marks a data row, in contrast to the row built by createTitle.
            strings[i] = new NFLGameState.NFLGamePlayerState(false, stringArray);
        }
        return strings;
    }

    /**
     * Same layout as parsePassing: title at index 0, then one five-cell row per rusher holding
     * attempts, yards, touchdowns and long.
     */
    private static NFLGameState.NFLGamePlayerState[] parseRushing(Resources res, final Team team) {
        final Rushing.RushingStat[] stats = team.getPlayerStats().getRushing();
        final int statsSize = (stats == null ? 0 : stats.length) + 1;
        final NFLGameState.NFLGamePlayerState[] strings = new NFLGameState.NFLGamePlayerState[statsSize];
        strings[0] = createTitle(res, TITLE_RUSHING);
        for (int i = 1; i < statsSize; i++) {
            final Rushing.RushingStat item = stats[i - 1];
            final String[] stringArray = new String[TITLE_RUSHING.length];
            stringArray[0] = item.getName();
            stringArray[1] = String.valueOf(item.getRushingAttempts());
            stringArray[2] = String.valueOf(item.getRushingYards());
            stringArray[3] = String.valueOf(item.getRushingTouchdowns());
            stringArray[4] = String.valueOf(item.getRushingLong());
            strings[i] = new NFLGameState.NFLGamePlayerState(false, stringArray);
        }
        return strings;
    }

    /**
     * Same layout as parsePassing, with cells for receptions, yards, touchdowns and long run per
     * receiver.
     */
    private static NFLGameState.NFLGamePlayerState[] parseReceiving(Resources res, final Team team) {
        final Receiving.ReceivingStat[] stats = team.getPlayerStats().getReceiving();
        final int statsSize = (stats == null ? 0 : stats.length) + 1;
        final NFLGameState.NFLGamePlayerState[] strings = new NFLGameState.NFLGamePlayerState[statsSize];
        strings[0] = createTitle(res, TITLE_RECEIVING);
        for (int i = 1; i < statsSize; i++) {
            final Receiving.ReceivingStat item = stats[i - 1];
            final String[] stringArray = new String[TITLE_RECEIVING.length];
            stringArray[0] = item.getName();
            stringArray[1] = String.valueOf(item.getReceivingReceptions());
            stringArray[2] = String.valueOf(item.getReceivingYards());
            stringArray[3] = String.valueOf(item.getReceivingTouchdowns());
            stringArray[4] = String.valueOf(item.getReceivingLong());
            strings[i] = new NFLGameState.NFLGamePlayerState(false, stringArray);
        }
        return strings;
    }

    /**
     * Same layout as parsePassing. Two of the five cells are made/attempted pairs.
     */
    private static NFLGameState.NFLGamePlayerState[] parseKicking(Resources res, final Team team) {
        final Kicking.KickingStat[] stats = team.getPlayerStats().getKicking();
        final int statsSize = (stats == null ? 0 : stats.length) + 1;
        final NFLGameState.NFLGamePlayerState[] strings = new NFLGameState.NFLGamePlayerState[statsSize];
        strings[0] = createTitle(res, TITLE_KICKING);
        for (int i = 1; i < statsSize; i++) {
            final Kicking.KickingStat item = stats[i - 1];
            final String[] stringArray = new String[TITLE_KICKING.length];
            stringArray[0] = item.getName();
            // The concatenation already yields a String, so valueOf returns it unchanged. For
            // example, 2 field goals made of 3 gives "2/3".
            stringArray[1] = String.valueOf(item.getKickingFgMade() + "/" + item.getKickingFgAttempts());
            stringArray[2] = String.valueOf(item.getKickingFgLong());
            // Extra points use the same made/attempted form, for example 4 of 4 gives "4/4".
            stringArray[3] = String.valueOf(item.getKickingXpMade() + "/" + item.getKickingXpAttempts());
            stringArray[4] = String.valueOf(item.getKickingTotalPoints());
            strings[i] = new NFLGameState.NFLGamePlayerState(false, stringArray);
        }
        return strings;
    }

    /**
     * Same layout as parsePassing, with cells for punt count, net average, punts inside the 20,
     * and long.
     */
    private static NFLGameState.NFLGamePlayerState[] parsePunting(Resources res, final Team team) {
        final Punting.PuntingStat[] stats = team.getPlayerStats().getPunting();
        final int statsSize = (stats == null ? 0 : stats.length) + 1;
        final NFLGameState.NFLGamePlayerState[] strings = new NFLGameState.NFLGamePlayerState[statsSize];
        strings[0] = createTitle(res, TITLE_PUNTING);
        for (int i = 1; i < statsSize; i++) {
            final Punting.PuntingStat item = stats[i - 1];
            final String[] stringArray = new String[TITLE_PUNTING.length];
            stringArray[0] = item.getName();
            stringArray[1] = String.valueOf(item.getPuntingPunts());
            // The net average fills the column headed by the AVG title resource.
            stringArray[2] = String.valueOf(item.getPuntingNetAverageYards());
            stringArray[3] = String.valueOf(item.getPuntingPuntsInside20());
            stringArray[4] = String.valueOf(item.getPuntingLong());
            strings[i] = new NFLGameState.NFLGamePlayerState(false, stringArray);
        }
        return strings;
    }

    /**
     * Same layout as parsePassing, with cells for returns, average yards, touchdowns and long.
     */
    private static NFLGameState.NFLGamePlayerState[] parseKickReturns(Resources res, final Team team) {
        final KickReturns.KickReturnsStat[] stats = team.getPlayerStats().getKickReturns();
        final int statsSize = (stats == null ? 0 : stats.length) + 1;
        final NFLGameState.NFLGamePlayerState[] strings = new NFLGameState.NFLGamePlayerState[statsSize];
        strings[0] = createTitle(res, TITLE_KICK_RETURNS);
        for (int i = 1; i < statsSize; i++) {
            final KickReturns.KickReturnsStat item = stats[i - 1];
            final String[] stringArray = new String[TITLE_KICK_RETURNS.length];
            stringArray[0] = item.getName();
            stringArray[1] = String.valueOf(item.getKickReturns());
            stringArray[2] = String.valueOf(item.getKickReturnsAverageYards());
            stringArray[3] = String.valueOf(item.getKickReturnsTouchdowns());
            stringArray[4] = String.valueOf(item.getKickReturnsLong());
            strings[i] = new NFLGameState.NFLGamePlayerState(false, stringArray);
        }
        return strings;
    }

    /**
     * Same layout as parsePassing, with cells for tackles, sacks, interceptions and forced
     * fumbles.
     */
    private static NFLGameState.NFLGamePlayerState[] parseDefensive(Resources res, final Team team) {
        final Defensive.DefensiveStat[] stats = team.getPlayerStats().getDefensive();
        final int statsSize = (stats == null ? 0 : stats.length) + 1;
        final NFLGameState.NFLGamePlayerState[] strings = new NFLGameState.NFLGamePlayerState[statsSize];
        strings[0] = createTitle(res, TITLE_DEFENSIVE);
        for (int i = 1; i < statsSize; i++) {
            final Defensive.DefensiveStat item = stats[i - 1];
            final String[] stringArray = new String[TITLE_DEFENSIVE.length];
            stringArray[0] = item.getName();
            // Solo tackles and assists share one cell with " - " between them, for example 5 and 3
            // give "5 - 3".
            stringArray[1] = String.valueOf(item.getDefensiveSoloTackles() + SEPERATOR_MINUS + item.getDefensiveAssist());
            stringArray[2] = String.valueOf(item.getDefensiveSacks());
            stringArray[3] = String.valueOf(item.getDefensiveInterceptions());
            stringArray[4] = String.valueOf(item.getDefensiveForcedFumbles());
            strings[i] = new NFLGameState.NFLGamePlayerState(false, stringArray);
        }
        return strings;
    }

    /**
     * Resolves each resource ID in array order, so header cell k lines up with data cell k of the
     * same section.
     */
    private static NFLGameState.NFLGamePlayerState createTitle(Resources res, int[] titles) {
        final String[] titleStrings = new String[titles.length];
        for (int i = 0, titlesLength = titles.length; i < titlesLength; i++) {
            titleStrings[i] = res.getString(titles[i]);
        }
        // true lets consumers tell header rows apart from player rows in the same flat array.
        return new NFLGameState.NFLGamePlayerState(true, titleStrings);
    }

    /**
     * Picks the formatting branch by comparing the resource ID with each TITLES_TEAMS constant.
     * Any exception inside, such as a missing sub-stats object, is swallowed, and the method
     * returns null. An ID that matches no branch also returns null.
     */
    private static String getTotalText(final Team team, final int titleResID) {
        try {
            // A null TeamStats throws on first use and is handled by the catch below, giving null.
            final TeamStats stats = team.getTeamStats();
            if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_FIRST_DOWNS) {
                return String.valueOf(stats.getTotalStats().getTotalFirstDowns());
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_THIRD_DOWN_EFFICIENCY) {
                OffensiveConversionStats offensiveConversionStats = stats.getOffensiveConversionStats();
                // Formats "conversions/attempts - percent%", using integer division that
                // truncates. Example: 4 of 11 gives 400 / 11 = 36, so the result is "4/11 - 36%".
                // The zero-attempts check prevents division by zero, and zero conversions
                // short-circuit to 0.
                return offensiveConversionStats.getThirdDownConversions() + SEPERATOR_SIGN_GANG + offensiveConversionStats.getThirdDownAttempts() + SEPERATOR_MINUS
                        + (offensiveConversionStats.getThirdDownConversions() == 0 || offensiveConversionStats.getThirdDownAttempts() == 0 ? 0 :
                        (offensiveConversionStats.getThirdDownConversions() * 100) / offensiveConversionStats.getThirdDownAttempts()) + "%";
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_FOURTH_DOWN_EFFICIENCY) {
                OffensiveConversionStats offensiveConversionStats = stats.getOffensiveConversionStats();
                // Same format and zero handling as the third-down branch. Example: 1 of 2 gives
                // "1/2 - 50%".
                return offensiveConversionStats.getFourthDownConversions() + SEPERATOR_SIGN_GANG + offensiveConversionStats.getFourthDownAttempts() + SEPERATOR_MINUS
                        + (offensiveConversionStats.getFourthDownConversions() == 0 || offensiveConversionStats.getFourthDownAttempts() == 0 ? 0 :
                        (offensiveConversionStats.getFourthDownConversions() * 100) / offensiveConversionStats.getFourthDownAttempts()) + "%";
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_NETS_YARDS) {
                return String.valueOf(stats.getTotalStats().getTotalYards());
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_NET_TARDS_RUSHING) {
                return String.valueOf(stats.getRushingStats().getRushingYards());
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_NET_YARDS_PASSING) {
                return String.valueOf(stats.getPassingStats().getPassingYards());
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_PASS_COMP_ATT_INT) {
                PassingStats passingStats = stats.getPassingStats();
                // Interceptions are read from TeamStats directly, not from PassingStats, for
                // example "20 - 33 - 1".
                return passingStats.getPassingCompletions() + SEPERATOR_MINUS + passingStats.getPassingAttempts() + SEPERATOR_MINUS + stats.getInterceptions();
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_KICKOFFS) {
                KickoffStats kickoffStats = stats.getKickoffStats();
                // Three kickoff counts joined in the order total, in end zone, touchbacks.
                return kickoffStats.getKickoffs() + SEPERATOR_MINUS + kickoffStats.getKickoffsInEndzone() + SEPERATOR_MINUS + kickoffStats.getKickoffsTouchbacks();
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_PUNTS) {
                PuntingStats puntingStats = stats.getPuntingStats();
                // The punt count and gross average are joined, and the average is printed as its
                // getter returns it.
                return puntingStats.getPunt() + SEPERATOR_MINUS + puntingStats.getGrossPuntAvg();
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_FGS_BLOCK) {
                // Combines blocked field goals and blocked extra-point kicks from two different
                // sub-stats objects. A null in either throws and ends in null.
                return stats.getFieldGoalStats().getFgBlocked() + SEPERATOR_MINUS + stats.getExtraPointStats().getExtraPointKickingBlocked();
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOTAL_RETURN_YARDAGE) {
                return String.valueOf(stats.getTotalReturnYardageNotIncluding());
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_PENALTIES) {
                PenaltyStats penaltyStats = stats.getPenaltyStats();
                return penaltyStats.getPenalties() + SEPERATOR_MINUS + penaltyStats.getPenaltyYards();
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_FUMBLES) {
                FumbleStats fumbleStats = stats.getFumbleStats();
                return fumbleStats.getFumbles() + SEPERATOR_MINUS + fumbleStats.getLostFumbles();
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TOUCHDOWNS) {
                return String.valueOf(stats.getTotalStats().getTotalTouchdowns());
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_EXTRA_POINTS) {
                ExtraPointStats extraPointStats = stats.getExtraPointStats();
                return extraPointStats.getTotalExtraPointSuccesses() + SEPERATOR_MINUS + extraPointStats.getTotalExtraPointAttempts();
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_FIELD_GOALS) {
                FieldGoalStats fieldGoalStats = stats.getFieldGoalStats();
                return fieldGoalStats.getFgMade() + SEPERATOR_MINUS + fieldGoalStats.getFgAttempts();
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_RED_ZONE) {
                OffensiveConversionStats offensiveConversionStats = stats.getOffensiveConversionStats();
                // Only attempts are checked for zero here, because successes of zero already yield
                // 0 through the division. Example: 2 of 3 gives 200 / 3 = 66, so the result is
                // "2/3 - 66%".
                return offensiveConversionStats.getRedzoneSuccesses() + SEPERATOR_SIGN_GANG + offensiveConversionStats.getRedzoneAttempts() + SEPERATOR_MINUS
                        + (offensiveConversionStats.getRedzoneAttempts() == 0 ? 0 : (offensiveConversionStats.getRedzoneSuccesses() * 100) / offensiveConversionStats.getRedzoneAttempts()) + "%";
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_GOAL_TO_GO_EFFICIENCY) {
                OffensiveConversionStats offensiveConversionStats = stats.getOffensiveConversionStats();
                // Same rule as the red-zone branch. Example: 3 of 4 gives "3/4 - 75%".
                return offensiveConversionStats.getGoalToGoSuccesses() + SEPERATOR_SIGN_GANG + offensiveConversionStats.getGoalToGoAttempts() + SEPERATOR_MINUS
                        + (offensiveConversionStats.getGoalToGoAttempts() == 0 ? 0 : (offensiveConversionStats.getGoalToGoSuccesses() * 100) / offensiveConversionStats.getGoalToGoAttempts()) + "%";
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_SAFETIES) {
                return String.valueOf(stats.getSafeties());
            } else if (titleResID == R.string.GAME_DETAILS_TEAM_STATS_TITLE_TIME_OF_POSSESSION) {
                // Time of possession is shown exactly as its getter's value converts to text; no
                // reformatting is applied.
                return String.valueOf(stats.getTotalStats().getTimeOfPossession());
            }
        } catch (Exception e) {
        }
        // Reached after a caught exception or when no branch matched the ID.
        return null;
    }

    /**
     * Holds the two per-team results from parse. The constructor takes home before away, the
     * reverse of the order in which parse builds them.
     */
    public static class StatsResult {
        public final NFLGameState homeStats;
        public final NFLGameState awayStats;

        public StatsResult(NFLGameState homeStats, NFLGameState awayStats) {
            this.homeStats = homeStats;
            this.awayStats = awayStats;
        }
    }

    /**
     * One team's display data. teamName receives the team abbreviation from parse; playerStates is
     * the flat list of sections, and teamStates is the label/value table.
     */
    public static class NFLGameState {
        public final String teamName;

        public final NFLGameState.NFLGamePlayerState[] playerStates;

        public final NFLGameState.NFLGameTeamState[] teamStates;

        public NFLGameState(String teamName, final NFLGameState.NFLGamePlayerState[] playerStates, final NFLGameState.NFLGameTeamState[] teamStates) {
            this.teamName = teamName;
            this.playerStates = playerStates;
            this.teamStates = teamStates;
        }

        /**
         * One row of a player-stat section. When isTitle is true, values holds the localized
         * heading and column headers; otherwise values holds a player name followed by four stat
         * strings. Both forms have the length of the section's title array.
         */
        public static class NFLGamePlayerState {
            public final boolean isTitle;

            public final String[] values;

            public NFLGamePlayerState(final boolean isTitle, final String[] values) {
                this.isTitle = isTitle;
                this.values = values;
            }
        }

        /**
         * One team-stat row. name is the localized label, and value is the text from getTotalText,
         * which is null when that lookup failed.
         */
        public static class NFLGameTeamState {
            public final String name;

            public final String value;

            public NFLGameTeamState(final String name, final String value) {
                this.name = name;
                this.value = value;
            }
        }
    }
}
