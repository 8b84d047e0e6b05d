/*
 * Models a matchup reply as a nested tree. It holds leagues, each with one Matchup giving the week
 * and the away and home Team. Each Team holds a Player list, and each Player holds weekly actual
 * and projected points and video entries. The top-level shortcut getters read only the first
 * league and return null when the array is null or empty or the matchup is missing, so callers
 * avoid walking the tree. Team.getPts filters its raw value through parserNumberStr, and
 * Player.buildEmptyKicker builds a placeholder kicker row.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class FantasyMatchup extends FantasyJsonBaseBean implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = -7709947869606350683L;

    /**
     * May be null or empty; the shortcuts below treat both the same way, as no data.
     */
    private Leagues[] leagues;

    public Leagues[] getLeagues() {
        return leagues;
    }

    /**
     * Only leagues[0] is consulted, so with two leagues the second league's teams are never
     * returned here.
     */
    public Team getAwayTeam() {
        Team team = null;
        if (leagues != null && leagues.length >= 1) {
            Matchup matchup = leagues[0].getMatchup();
            if (matchup != null) {
                team = matchup.getAwayTeam();
            }
        }
        return team;
    }

    /**
     * Same walk as getAwayTeam, but returns the home side of the first league's matchup.
     */
    public Team getHomeTeam() {
        Team team = null;
        if (leagues != null && leagues.length >= 1) {
            Matchup matchup = leagues[0].getMatchup();
            if (matchup != null) {
                team = matchup.getHomeTeam();
            }
        }
        return team;
    }

    /**
     * Reads the week from the first league's Matchup, not from any Team or Player. It stays null
     * when leagues is null or empty, or when that league has no matchup.
     */
    public String getWeek() {
        String week = null;
        if (leagues != null && leagues.length >= 1) {
            Matchup matchup = leagues[0].getMatchup();
            if (matchup != null) {
                week = matchup.getWeek();
            }
        }
        return week;
    }

    @Override
    public String toString() {
        return "FantasyMatchup [leagues=" + Arrays.toString(leagues) + ", toString()=" + super.toString() + "]";
    }

    public static class Leagues implements Serializable {

        private static final long serialVersionUID = 7371519255016605326L;

        private String id;
        private String name;
        private String season;
        private Matchup matchup;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getSeason() {
            return season;
        }

        public Matchup getMatchup() {
            return matchup;
        }

        @Override
        public String toString() {
            return "Leagues [id=" + id + ", name=" + name + ", season=" + season + ", matchup=" + matchup + "]";
        }

    }

    public static class Matchup implements Serializable {

        private static final long serialVersionUID = -7089389103109332746L;

        private String week;
        private Team awayTeam;
        private Team homeTeam;

        public String getWeek() {
            return week;
        }

        public Team getAwayTeam() {
            return awayTeam;
        }

        public Team getHomeTeam() {
            return homeTeam;
        }

        @Override
        public String toString() {
            return "Matchup [week=" + week + ", awayTeam=" + awayTeam + ", homeTeam=" + homeTeam + "]";
        }

    }

    /**
     * One side of a matchup. The counters are boxed Integers, so a counter that was never assigned
     * stays null rather than 0, and callers must check before unboxing.
     */
    public static class Team implements Serializable {

        private static final long serialVersionUID = -6616049929845495120L;

        private String id;
        private String name;
        private String logoId;
        private String logoUrl;
        private String rank;
        private String divisionRank;
        private String record;
        private String pts;
        private String outcome;
        private Integer numPlayersPlayed;
        private Integer numPlayersPlaying;
        private Integer numPlayersYetToPlay;
        private Integer minutesRemaining;
        private ArrayList<Player> players;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogoId() {
            return logoId;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public String getRank() {
            return rank;
        }

        public String getDivisionRank() {
            return divisionRank;
        }

        public String getRecord() {
            return record;
        }

        /**
         * Filtered through parserNumberStr, so a stored "null" or "false" reads as null here,
         * while toString below still prints the raw value.
         */
        public String getPts() {
            return parserNumberStr(pts);
        }

        public String getOutcome() {
            return outcome;
        }

        public Integer getNumPlayersPlayed() {
            return numPlayersPlayed;
        }

        public Integer getNumPlayersPlaying() {
            return numPlayersPlaying;
        }

        public Integer getNumPlayersYetToPlay() {
            return numPlayersYetToPlay;
        }

        public Integer getMinutesRemaining() {
            return minutesRemaining;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made by the caller alter this
         * Team; setPlayers replaces it outright.
         */
        public ArrayList<Player> getPlayers() {
            return players;
        }

        public void setPlayers(ArrayList<Player> players) {
            this.players = players;
        }

        @Override
        public String toString() {
            return "Team [id=" + id + ", name=" + name + ", logoId=" + logoId + ", logoUrl=" + logoUrl + ", rank=" + rank + ", divisionRank="
                    + divisionRank + ", record=" + record + ", pts=" + pts + ", outcome=" + outcome + ", numPlayersPlayed=" + numPlayersPlayed
                    + ", numPlayersPlaying=" + numPlayersPlaying + ", numPlayersYetToPlay=" + numPlayersYetToPlay + ", minutesRemaining="
                    + minutesRemaining + ", players=" + players + "]";
        }

    }

    public static class Player implements Serializable {

        private static final long serialVersionUID = 1670124368050169391L;

        /**
         * Public markers that buildEmptyKicker writes into its placeholder. Callers can compare a
         * player's name or points with them to recognise that placeholder.
         */
        public static final String S_FANTASY_PLAYER_NAME_EMPTY = "--empty--";
        public static final String S_FANTASY_PLAYER_POSITION_K = "K";
        public static final String S_FANTASY_PLAYER_PTS = "--";

        /**
         * Compared with equals in isBench, so only the exact uppercase "BN" marks a bench player,
         * and a null roster slot gives false.
         */
        private static final String S_BENCH_ROSTERSLOT = "BN";

        private String id;
        private String esbid;
        private String gsisPlayerId;
        private String name;
        private String position;
        private String teamAbbr;
        private String opponentTeamAbbr;
        private String rosterSlot;
        private String injuryGameStatus;
        private FantasyPts fantasyPts;
        private FantasyProjectedPts fantasyProjectedPts;
        private Videos[] videos;

        /**
         * Builds a placeholder with position "K", name "--empty--" and weekly points "--", so
         * getFantasyPts returns "--" for it. Its id, team fields, projected points and videos stay
         * null, and its Week has a null season and week.
         */
        public static Player buildEmptyKicker() {
            Player player = new Player();
            player.position = S_FANTASY_PLAYER_POSITION_K;
            player.name = S_FANTASY_PLAYER_NAME_EMPTY;
            player.fantasyPts = new FantasyPts();
            player.fantasyPts.setWeek(new Week(null, null, S_FANTASY_PLAYER_PTS));
            return player;
        }

        public String getId() {
            return id;
        }

        public String getEsbid() {
            return esbid;
        }

        public String getGsisPlayerId() {
            return gsisPlayerId;
        }

        public String getName() {
            return name;
        }

        public String getPosition() {
            return position;
        }

        public String getTeamAbbr() {
            return teamAbbr;
        }

        public String getOpponentTeamAbbr() {
            return opponentTeamAbbr;
        }

        public String getRosterSlot() {
            return rosterSlot;
        }

        public String getInjuryGameStatus() {
            return injuryGameStatus;
        }

        /**
         * Walks fantasyPts and then its Week, returning null if either level is missing. Only the
         * weekly actual points string is exposed, unlike getFantasyProjectedPts, which returns the
         * whole object.
         */
        public String getFantasyPts() {
            return (fantasyPts != null) ? (fantasyPts.getWeek() != null ? fantasyPts.getWeek().getPts() : null) : null;
        }

        public FantasyProjectedPts getFantasyProjectedPts() {
            return fantasyProjectedPts;
        }

        public Videos[] getVideos() {
            return videos;
        }

        public boolean isBench() {
            return S_BENCH_ROSTERSLOT.equals(getRosterSlot());
        }

        @Override
        public String toString() {
            return "Players [id=" + id + ", esbid=" + esbid + ", gsisPlayerId=" + gsisPlayerId + ", name=" + name + ", position=" + position
                    + ", teamAbbr=" + teamAbbr + ", opponentTeamAbbr=" + opponentTeamAbbr + ", rosterSlot=" + rosterSlot + ", injuryGameStatus="
                    + injuryGameStatus + ", fantasyPts=" + fantasyPts + ", fantasyProjectedPts=" + fantasyProjectedPts + ", videos="
                    + Arrays.toString(videos) + "]";
        }

    }

    /**
     * Wrapper for actual points. Unlike FantasyProjectedPts it has a setter, which
     * buildEmptyKicker uses to attach its placeholder Week.
     */
    public static class FantasyPts implements Serializable {

        private static final long serialVersionUID = 7116221798027890486L;
        private Week week;

        public void setWeek(Week week) {
            this.week = week;
        }

        public Week getWeek() {
            return week;
        }

        @Override
        public String toString() {
            return "FantasyPts [week=" + week + "]";
        }

    }

    public static class FantasyProjectedPts implements Serializable {

        private static final long serialVersionUID = 7236392244944620541L;

        private Week week;

        public Week getWeek() {
            return week;
        }

        @Override
        public String toString() {
            return "FantasyProjectedPts [week=" + week + "]";
        }

    }

    /**
     * Used for both actual and projected points. pts is a string, so a placeholder such as "--"
     * fits alongside numeric values.
     */
    public static class Week implements Serializable {

        private static final long serialVersionUID = 6961537738678691714L;

        private String season;
        private String week;
        private String pts;

        /**
         * Declared explicitly because declaring the three-argument constructor removes Java's
         * implicit no-argument one; without it, new Week() would not compile.
         */
        public Week() {
        }

        public Week(String season, String week, String pts) {
            this.season = season;
            this.week = week;
            this.pts = pts;
        }

        public String getSeason() {
            return season;
        }

        public String getWeek() {
            return week;
        }

        public String getPts() {
            return pts;
        }

        @Override
        public String toString() {
            return "Week [season=" + season + ", week=" + week + ", pts=" + pts + "]";
        }

    }

    /**
     * One video entry of a player. Every field is a plain string, including the dates and the
     * photo URL, and this class parses none of them.
     */
    public static class Videos implements Serializable {

        private static final long serialVersionUID = -1543218965024599167L;

        private String id;
        private String contentId;
        private String playId;
        private String briefHeadline;
        private String captionBlurb;
        private String originalPublishDate;
        private String modifiedDate;
        private String mediumPhotoUrl;

        public String getId() {
            return id;
        }

        public String getContentId() {
            return contentId;
        }

        public String getPlayId() {
            return playId;
        }

        public String getBriefHeadline() {
            return briefHeadline;
        }

        public String getCaptionBlurb() {
            return captionBlurb;
        }

        public String getOriginalPublishDate() {
            return originalPublishDate;
        }

        public String getModifiedDate() {
            return modifiedDate;
        }

        public String getMediumPhotoUrl() {
            return mediumPhotoUrl;
        }

        @Override
        public String toString() {
            return "Videos [id=" + id + ", contentId=" + contentId + ", playId=" + playId + ", briefHeadline=" + briefHeadline
                    + ", captionBlurb=" + captionBlurb + ", originalPublishDate=" + originalPublishDate + ", modifiedDate=" + modifiedDate
                    + ", mediumPhotoUrl=" + mediumPhotoUrl + "]";
        }

    }

}
