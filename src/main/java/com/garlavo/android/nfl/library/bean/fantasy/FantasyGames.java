/*
 * Combines three parsed sources into one bean: the schedule Games, the available game picks and
 * the picks already made. The constructor only stores the three sources in final fields. The
 * merged FantasyGame array and the overall and weekly point strings start as null and stay null
 * until their setters are called. Each FantasyGame row keeps one game's teams, scores, state and
 * chosen player id, and derives its selection and status flags from those fields.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.common.util.StringUtil;

public class FantasyGames extends FantasyJsonBaseBean {

    private static final long serialVersionUID = 7116385665121137152L;

    /**
     * Kept exactly as passed to the constructor, so callers can still reach the raw sources next
     * to the merged rows; none of the three is checked for null.
     */
    private final Games originalGames;
    private final FantasyGamePicksParent originalPicks;
    private final FantasyMyPicksParent originalMyPicks;

    /**
     * Null until setGames is called; nothing in this class derives it from the original sources.
     */
    private FantasyGame[] games;
    private String overallPts;
    private String weekPts;

    public FantasyGames(Games games, FantasyGamePicksParent picks, FantasyMyPicksParent myPicks) {
        originalGames = games;
        originalPicks = picks;
        originalMyPicks = myPicks;
    }

    public Games getOriginalGames() {
        return originalGames;
    }

    public FantasyGamePicksParent getOriginalPicks() {
        return originalPicks;
    }

    public FantasyMyPicksParent getOriginalMyPicks() {
        return originalMyPicks;
    }

    /**
     * @return the games
     */
    public FantasyGame[] getGames() {
        return games;
    }

    /**
     * @param games the games to set
     */
    public void setGames(FantasyGame[] games) {
        this.games = games;
    }

    /**
     * @return the overallPts
     */
    public String getOverallPts() {
        return overallPts;
    }

    /**
     * @param overallPts the overallPts to set
     */
    public void setOverallPts(String overallPts) {
        this.overallPts = overallPts;
    }

    /**
     * @return the weekPts
     */
    public String getWeekPts() {
        return weekPts;
    }

    /**
     * @param weekPts the weekPts to set
     */
    public void setWeekPts(String weekPts) {
        this.weekPts = weekPts;
    }

    /**
     * One merged row per game. It is plain mutable state with no validation, so every flag below
     * reflects only what the setters last stored.
     */
    public static class FantasyGame {

        private String periodText;
        private String gameId;
        private String pickPlayerId;
        private String awayTeamPlayerId;
        private String homeTeamPlayerId;
        private String awayTeamAbbr;
        private String homeTeamAbbr;
        private String awayTeamScore;
        private String homeTeamScore;
        private String rosterSlotId;
            
        /**
         * awayTeamWinner only means something when hasWinner is true. With hasWinner false, a
         * false from isAwayTeamWin does not mean the home side won.
         */
        private boolean isPlayOff, awayTeamWinner, hasWinner;
        /**
         * Defaults to 0, so a new row reads as upcoming until setState is called. Only 0 and 2 are
         * interpreted below; any other value makes both isUpcoming and isFinal return false.
         */
        private int state;

        public String getAwayTeamScore() {
            return awayTeamScore;
        }

        public void setAwayTeamScore(String awayTeamScore) {
            this.awayTeamScore = awayTeamScore;
        }

        public String getHomeTeamScore() {
            return homeTeamScore;
        }

        public void setHomeTeamScore(String homeTeamScore) {
            this.homeTeamScore = homeTeamScore;
        }

        public boolean isPlayOff() {
            return isPlayOff;
        }

        public void setPlayOff(boolean isPlayOff) {
            this.isPlayOff = isPlayOff;
        }

        public String getRosterSlotId() {
            return rosterSlotId;
        }

        public void setRosterSlotId(String rosterSlotId) {
            this.rosterSlotId = rosterSlotId;
        }

        public boolean hasWinner() {
            return hasWinner;
        }

        public void setHasWinner(boolean hasWinner) {
            this.hasWinner = hasWinner;
        }

        public boolean isAwayTeamWin() {
            return awayTeamWinner;
        }

        public void setAwayTeamWin(boolean awayTeamWin) {
            this.awayTeamWinner = awayTeamWin;
        }

        public boolean isUpcoming() {
            return state == 0;
        }

        public boolean isFinal() {
            return state == 2;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getGameId() {
            return gameId;
        }

        public void setGameId(String gameId) {
            this.gameId = gameId;
        }

        public String getAwayTeamAbbr() {
            return awayTeamAbbr;
        }

        public void setAwayTeamAbbr(String awayTeamAbbr) {
            this.awayTeamAbbr = awayTeamAbbr;
        }

        public String getHomeTeamAbbr() {
            return homeTeamAbbr;
        }

        public void setHomeTeamAbbr(String homeTeamAbbr) {
            this.homeTeamAbbr = homeTeamAbbr;
        }

        public String getAwayTeamPlayerId() {
            return awayTeamPlayerId;
        }

        public void setAwayTeamPlayerId(String awayTeamPlayerId) {
            this.awayTeamPlayerId = awayTeamPlayerId;
        }

        public String getHomeTeamPlayerId() {
            return homeTeamPlayerId;
        }

        public void setHomeTeamPlayerId(String homeTeamPlayerId) {
            this.homeTeamPlayerId = homeTeamPlayerId;
        }

        /**
         * @return the pickPlayerId
         */
        public String getPickPlayerId() {
            return pickPlayerId;
        }

        /**
         * @param pickPlayerId the pickPlayerId to set
         */
        public void setPickPlayerId(String pickPlayerId) {
            this.pickPlayerId = pickPlayerId;
        }

        public String getPeriodText() {
            return periodText;
        }

        public void setPeriodText(String periodText) {
            this.periodText = periodText;
        }

        /**
         * A row counts as selected exactly when StringUtil.isAllBlankSpace returns false for the
         * pick id. The two side checks below both require this first.
         */
        public boolean hasSelected() {
            return !StringUtil.isAllBlankSpace(pickPlayerId);
        }

        /**
         * Compares the pick case-insensitively with the away player id. For example, pick "ab12"
         * with away id "AB12" gives true, and a null away id gives false because equalsIgnoreCase
         * returns false for null.
         */
        public boolean isSelectAwayTeam() {
            return hasSelected() && pickPlayerId.equalsIgnoreCase(awayTeamPlayerId);
        }

        /**
         * Same test against the home id. If the away and home ids were equal, this and
         * isSelectAwayTeam would both return true for the same pick.
         */
        public boolean isSelectHomeTeam() {
            return hasSelected() && pickPlayerId.equalsIgnoreCase(homeTeamPlayerId);
        }

    }

}
