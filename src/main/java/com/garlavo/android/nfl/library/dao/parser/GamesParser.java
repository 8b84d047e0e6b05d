/*
 * Fetches weekly game, game-detail and fantasy-pick feeds and joins them into game beans. The
 * schedule and the per-game details are downloaded separately; mergeWeeklyGameWithExtras then
 * hangs each detail on its game by id, and mergeWeeklyGameWithGame copies already attached details
 * from one Games set to another. For fantasy play, the league picks and the user's picks are
 * loaded separately, and mergeGamesWithPicks joins them with the games into one FantasyGames.
 * Every member is static and no state is kept between calls; the private constructor prevents
 * instances.
 */
package com.garlavo.android.nfl.library.dao.parser;

import android.annotation.SuppressLint;

import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyGamePicksParent;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyGames;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyMyPicksParent;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameDetails;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.common.connection.HttpDataService;
import com.garlavo.common.connection.exception.ConnectionException;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.ArrayList;

/**
 * The lint suppression covers the locale-free toLowerCase call used when building the weekly feed
 * URL.
 */
@SuppressLint("DefaultLocale")
public class GamesParser {
    private GamesParser() {
    }

    /**
     * The URL comes from the weeklyGamesFeedUrl config template, filled with season, the
     * lowercased type and week. A null parse result and a false result from initialize (given the
     * team filter and flags, plus null as its last argument) both end in NotFoundException, so a
     * returned Games is never null.
     */
    public static Games parseWeeklyGames(String season, String type, String week, String[] teamIds,
                                         String division, boolean includeTeam, boolean isBye, boolean isLocked) throws NotFoundException {
        Games _item = null;

        String url = ConfigManager.getValue("weeklyGamesFeedUrl", null,
                new String[]{"season", season},
                new String[]{"type", type.toLowerCase()},
                new String[]{"week", week});

        _item = CommonParser.parse(url, new Games());
        if (_item == null) {
            throw new NotFoundException();
        }

        if (!_item.initialize(teamIds, division, includeTeam, isBye, isLocked, null)) {
            throw new NotFoundException();
        }

        return _item;
    }

    /**
     * Returns null when the download yields no data or parsing fails. A ConnectionException still
     * reaches the caller even though it is not declared, because it is passed through rethrow
     * unchecked. The URL depends on the lock flag.
     */
    public static GameDetails parseWeeklyGamesExtra(String season, String type, String week, String[] teamIds,
                                                    String division, boolean includeTeam, boolean isLockedValue) {
        GameDetails result = null;

        String url = NFLAccountManager.getGameDetailsUrl(season, type, week, isLockedValue);
        GameDetails feedResult = null;
        try {
            String remoteData = HttpDataService.getRemoteData(url);
            if (remoteData != null) {
                feedResult = CommonParser.parseFromString(remoteData.trim(),
                        new GameDetails());
            }
        } catch (Exception ex) {
            // connection failures reach the caller, other failures are ignored
            if (ex instanceof ConnectionException) {
                // rethrow never returns; writing throw in front lets the compiler see that this
                // branch ends here.
                throw rethrow(ex);
            }
        }

        if (feedResult != null) {

            GameDetails.GameDetail[] eis = feedResult
                    .getGamesExtras();
            // When access is not locked, every non-null detail is marked unblocked, whatever the
            // feed said.
            if (!isLockedValue && eis != null) {
                for (int i = 0, size = eis.length; i < size; i++) {
                    GameDetails.GameDetail ei = eis[i];
                    if (ei != null) {
                        ei.setBlocked(false);
                    }
                }
            }
            result = feedResult;
        }
        return result;
    }

    public static FantasyGamePicksParent parseFantasyGamePicks(String season, String week) {
        return CommonParser.parse(ConfigManager.getValue("fantasyGamePicksUrl", null,
                new String[]{"season", season},
                new String[]{"week", week}), new FantasyGamePicksParent());
    }

    public static FantasyMyPicksParent parseFantasyGameMyPicks(String week, String eliasid) {
        return CommonParser.parse(ConfigManager.getValue("fantasyGameMyPicksUrl", null,
                new String[]{"week", week},
                new String[]{"entryId", eliasid}), new FantasyMyPicksParent());
    }

    /**
     * With a detail array, each game gets its detail matched by id (or null when none matches),
     * after audio types are set from the home and away team ids. Boolean.valueOf is true only for
     * "true" in any case, so a missing showBlackoutAudio key hides audio. Without an array, each
     * game gets a fresh empty detail whose blocked flag is isLocked, so no game is left without
     * details.
     */
    public static void mergeWeeklyGameWithExtras(Games games, GameDetails.GameDetail[] gameExtras, boolean isLocked) {
        Game[] gs = games.getGames();
        boolean showAudio = Boolean.valueOf(ConfigManager.getValue("showBlackoutAudio"));
        for (Game g : gs) {
            if (gameExtras != null) {
                GameDetails.GameDetail ei = findGameExtras(g.getId(),
                        gameExtras);
                if (ei != null) {
                    ei.initAudioTypes(g.getHomeTeam().getId(), g
                            .getAwayTeam().getId());
                    if (!showAudio) {
                        ei.setHasAudio(false);
                    }
                    g.setGameExtras(ei);
                } else {
                    g.setGameExtras(null);
                }
            } else {
                GameDetails.GameDetail ei = new GameDetails.GameDetail();
                ei.setBlocked(isLocked);
                g.setGameExtras(ei);
            }
        }
    }

    /**
     * Each game in g takes the details of the first game in templateGame whose id matches,
     * ignoring case; games with no match keep the details they had.
     */
    public static void mergeWeeklyGameWithGame(Games g, Games templateGame) {

        for (Game myG : g.getGames()) {
            for (Game dataG : templateGame.getGames()) {
                if (myG.getId().equalsIgnoreCase(dataG.getId())) {
                    myG.setGameExtras(dataG.getGameExtras());
                    break;
                }
            }
        }
    }

    /**
     * There are three outcomes. If either source reports an error, the result has no games and
     * carries the errors. If all three inputs have arrays, the result has one entry per league
     * pick, in league order. Otherwise, including when the league pick array is empty, it returns
     * null.
     */
    public static FantasyGames mergeGamesWithPicks(Games games, FantasyGamePicksParent gamePicks,
                                                   FantasyMyPicksParent myPicks) {
        FantasyGames ng = null;
        if ((gamePicks != null && gamePicks.hasErrorMsg())
                || (myPicks != null && myPicks.hasErrorMsg())) {
            ng = new FantasyGames(null, null, null);
            if (gamePicks != null) {
                ng.setErrors(gamePicks.getErrors());
            }
            // The hasErrorMsg check runs on the new result, so the user's pick errors are copied
            // only when the league picks supplied none, for example when gamePicks is null.
            if (!ng.hasErrorMsg() && myPicks != null) {
                ng.setErrors(myPicks.getErrors());
            }

        } else if ((gamePicks != null && gamePicks.getPicks() != null)
                && (myPicks != null && myPicks.getPicks() != null)
                && (games != null && games.getGames() != null)) {

            Game g;
            ArrayList<FantasyGames.FantasyGame> list = null;
            for (FantasyGamePicksParent.FantasyGamePick p : gamePicks.getPicks()) {
                // Games are matched on their getElias value, not getId, ignoring case; an
                // unmatched pick still produces an entry with fallback values.
                g = findGame(p.getNflGameId(), games);
                String scoreAway = g != null ? g.getAwayTeam().getP() : "";
                String scoreHome = g != null ? g.getHomeTeam().getP() : "";

                String rsi = p.getRosterSlotId();
                // The away team wins only if at least one score is non-blank and it parses higher.
                // For example, away "21" and home "17" give true; away "" and home "3" give 0 > 3,
                // which is false; a tie is false.
                boolean isAwayTeamWin = StringUtil.isAllBlankSpace(scoreAway + scoreHome) ? false :
                        (formatScore(scoreAway) > formatScore(scoreHome));
                FantasyMyPicksParent.FantasyMyPick mp = findMyPick(rsi, myPicks);

                FantasyGames.FantasyGame fg = new FantasyGames.FantasyGame();
                fg.setRosterSlotId(rsi);
                // An unmatched game falls back to state 2.
                fg.setState(g != null ? g.getS() : 2);
                fg.setPlayOff(g != null ? g.isPlayoff() : false);
                fg.setPeriodText(g != null ? g.getPeriodText() : null);
                // isFinal reads the state set above, so setState has to come before this line.
                fg.setHasWinner(g != null && fg.isFinal());
                fg.setAwayTeamScore(StringUtil.isAllBlankSpace(scoreAway) ? "" : scoreAway);
                fg.setHomeTeamScore(StringUtil.isAllBlankSpace(scoreHome) ? "" : scoreHome);
                fg.setAwayTeamWin(isAwayTeamWin);
                fg.setAwayTeamAbbr(p.getAwayTeamAbbr());
                fg.setHomeTeamAbbr(p.getHomeTeamAbbr());
                fg.setAwayTeamPlayerId(p.getAwayTeamPlayerId());
                fg.setHomeTeamPlayerId(p.getHomeTeamPlayerId());

                // The pick id is null when the user has no pick for this roster slot.
                fg.setPickPlayerId(mp != null ? mp.getPlayerId() : null);

                if (list == null) {
                    // The list is created lazily and sized to the number of league picks.
                    list = new ArrayList<>(gamePicks.getPicks().length);
                }
                list.add(fg);
            }

            // Points come from myPicks entries whose type is "overall" or "week", ignoring case. A
            // later entry of the same type overwrites an earlier one, and other types are skipped.
            ng = new FantasyGames(games, gamePicks, myPicks);
            FantasyMyPicksParent.FantasyPts[] pts = myPicks.getPts();
            if (pts != null) {
                for (FantasyMyPicksParent.FantasyPts pt : pts) {
                    if (pt.getType().equalsIgnoreCase("overall")) {
                        ng.setOverallPts(pt.getPts());
                    } else if (pt.getType().equalsIgnoreCase("week")) {
                        ng.setWeekPts(pt.getPts());
                    }

                }
            }
            if (list != null && list.size() > 0) {
                ng.setGames(list.toArray(new FantasyGames.FantasyGame[list.size()]));
            } else {
                // With no entries built, the whole result, including the points just set, is
                // dropped and null is returned.
                ng = null;
            }
        }

        return ng;
    }

    /**
     * Returns the first game whose getElias value equals elias ignoring case, or null. elias must
     * not be null.
     */
    private static Game findGame(String elias, Games games) {
        Game[] gameArray = games.getGames();
        for (Game game : gameArray) {
            if (elias.equalsIgnoreCase(game.getElias())) {
                return game;
            }
        }

        return null;
    }

    /**
     * Returns the user's first pick for the roster slot, ignoring case, or null. rsi must not be
     * null and the picks array must exist.
     */
    private static FantasyMyPicksParent.FantasyMyPick findMyPick(String rsi, FantasyMyPicksParent mps) {
        FantasyMyPicksParent.FantasyMyPick[] fps = mps.getPicks();
        for (FantasyMyPicksParent.FantasyMyPick fmp : fps) {
            if (rsi.equalsIgnoreCase(fmp.getRosterSlotId())) {
                return fmp;
            }
        }
        return null;
    }

    /**
     * Both ids are trimmed and compared ignoring case, so " 2012 " matches "2012". Null entries
     * and null ids are skipped. The result is null for a null or empty array or a null or blank
     * gameID.
     */
    private static GameDetails.GameDetail findGameExtras(String gameID, GameDetails.GameDetail[] gds) {
        GameDetails.GameDetail ret = null;
        if (gds != null && gds.length != 0) {
            if (gameID != null) {
                gameID = gameID.trim();
                String _id;
                if (gameID.length() != 0) {
                    int length = gds.length;
                    for (int i = 0; i < length; i++) {
                        GameDetails.GameDetail gd = gds[i];
                        _id = gd != null ? gd.getId() : null;
                        if (_id != null && gameID.equalsIgnoreCase(_id.trim())) {
                            ret = gd;
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Any parse failure gives 0. Integer.valueOf does not trim, so " 7", "", null and out-of-range
     * values all score 0.
     */
    private static int formatScore(String score) {
        int value = 0;
        try {
            value = Integer.valueOf(score);
        } catch (Exception e) {
        }

        return value;
    }

    // Throws the given exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
