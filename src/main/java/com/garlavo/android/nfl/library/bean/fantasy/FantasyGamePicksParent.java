/*
 * Holds a parsed list of games that can be picked. The outer bean also carries any errors through
 * its base class, and it wraps one FantasyGamePicks object that holds the pick entries along with
 * the season and week strings. The outer getPicks reaches through that middle layer, so callers
 * need not check it themselves. Each FantasyGamePick carries one game's ids, the player ids and
 * abbreviations for both sides, and an int that is written only through setStatus.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class FantasyGamePicksParent extends FantasyJsonBaseBean implements CommonParser.IJSONObject {

    private static final long serialVersionUID = 9156500344464327699L;

    /**
     * The key given to AutoFill, "games", differs from the field name. If this object is null,
     * getPicks below returns null instead of throwing.
     */
    @AutoFill(key = "games")
    private FantasyGamePicks gamePicks;

    public FantasyGamePick[] getPicks() {
        return gamePicks != null ? gamePicks.getPicks() : null;
    }

    public static class FantasyGamePicks implements CommonParser.IJSONObject {
        @AutoFill(key = "game")
        private FantasyGamePick[] picks;
        private String season;
        private String week;

        public FantasyGamePick[] getPicks() {
            return picks;
        }

        public String getSeason() {
            return season;
        }

        public String getWeek() {
            return week;
        }
    }

    public static class FantasyGamePick implements CommonParser.IJSONObject {
        
        private String rosterSlotId;
        private String nflGameId;
        private String awayTeamPlayerId;
        private String homeTeamPlayerId;
        private String awayTeamAbbr;
        private String homeTeamAbbr;
        private String awayNflTeamId;
        private String homeNflTeamId;
        /**
         * This is the only field here marked ignore = true, and it is written only by setStatus.
         * Until that call it holds Java's default of 0.
         */
        @AutoFill(ignore = true)
        private int stats;

        public String getRosterSlotId() {
            return rosterSlotId;
        }

        public String getNflGameId() {
            return nflGameId;
        }

        public String getAwayTeamPlayerId() {
            return awayTeamPlayerId;
        }

        public String getHomeTeamPlayerId() {
            return homeTeamPlayerId;
        }

        public String getAwayTeamAbbr() {
            return awayTeamAbbr;
        }

        public String getHomeTeamAbbr() {
            return homeTeamAbbr;
        }

        public String getAwayNflTeamId() {
            return awayNflTeamId;
        }

        public String getHomeNflTeamId() {
            return homeNflTeamId;
        }
        
        public int getStats() {
            return stats;
        }
        
        public void setStatus(int status) {
            this.stats = status;
        }

    }

}
