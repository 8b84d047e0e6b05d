/*
 * Holds a parsed teams response made of one User with an id, an ArrayList of League records and an
 * array of autopick strings. Each field sits behind a setter and getter that store and return the
 * same reference, so a caller that changes a returned list or array changes this bean. All three
 * types implement Serializable with fixed serialVersionUID values, so instances can be written out
 * and read back only while those ids and the field layouts stay matched.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class FantasyTeams extends FantasyJsonBaseBean implements CommonParser.IJSONObject, Serializable {

    /**
     * Fixed serialization id: if it changes, instances serialized under the old value can no
     * longer be read into this class.
     */
    private static final long serialVersionUID = 2622915389754013258L;

    private User user;
    private ArrayList<League> leagues;
    private String[] autopicks;

    public void setUser(final User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list show through
     * getLeagues.
     */
    public void setLeagues(final ArrayList<League> leagues) {
        this.leagues = leagues;
    }

    public ArrayList<League> getLeagues() {
        return leagues;
    }

    public void setAutopicks(final String[] autopicks) {
        this.autopicks = autopicks;
    }

    public String[] getAutopicks() {
        return autopicks;
    }

    @Override
    public String toString() {
        // Arrays.toString is needed for autopicks because an array's own toString prints only its
        // type and hash, while leagues, being an ArrayList, already prints its elements; the base
        // class text is appended last.
        return "FantasyTeams [user=" + user + ", leagues=" + leagues + ", autopicks=" + Arrays.toString(autopicks)
                + ", toString()=" + super.toString() + "]";
    }

    /**
     * Carries only an id; its toString is what FantasyTeams.toString prints for the user field.
     */
    public static class User implements Serializable {
        private static final long serialVersionUID = -7697369129758664194L;
        private String id;

        public void setId(final String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return "User [id=" + id + "]";
        }
    }

    /**
     * One league record. Every value, including the team count, ranks and record, is held as a
     * String exactly as supplied, so callers must parse numbers themselves, and any field left
     * unset stays null.
     */
    public static class League implements Serializable {
        private static final long serialVersionUID = -7321072922191640731L;
        private String leagueId;
        private String leagueName;
        private String numTeams;
        private String teamId;
        private String teamName;
        private String logoId;
        private String logoUrl;
        private String rank;
        private String divisionRank;
        private String record;
        private String streak;
        private String streakType;

        public void setLeagueId(final String leagueId) {
            this.leagueId = leagueId;
        }

        public String getLeagueId() {
            return leagueId;
        }

        public void setLeagueName(final String leagueName) {
            this.leagueName = leagueName;
        }

        public String getLeagueName() {
            return leagueName;
        }

        public void setNumTeams(final String numTeams) {
            this.numTeams = numTeams;
        }

        public String getNumTeams() {
            return numTeams;
        }

        public void setTeamId(final String teamId) {
            this.teamId = teamId;
        }

        public String getTeamId() {
            return teamId;
        }

        public void setTeamName(final String teamName) {
            this.teamName = teamName;
        }

        public String getTeamName() {
            return teamName;
        }

        public void setLogoId(final String logoId) {
            this.logoId = logoId;
        }

        public String getLogoId() {
            return logoId;
        }

        public void setLogoUrl(final String logoUrl) {
            this.logoUrl = logoUrl;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public void setRank(final String rank) {
            this.rank = rank;
        }

        public String getRank() {
            return rank;
        }

        public void setDivisionRank(final String divisionRank) {
            this.divisionRank = divisionRank;
        }

        public String getDivisionRank() {
            return divisionRank;
        }

        public void setRecord(final String record) {
            this.record = record;
        }

        public String getRecord() {
            return record;
        }

        public void setStreak(final String streak) {
            this.streak = streak;
        }

        public String getStreak() {
            return streak;
        }

        public void setStreakType(final String streakType) {
            this.streakType = streakType;
        }

        public String getStreakType() {
            return streakType;
        }

        @Override
        public String toString() {
            return "Leagues [leagueId=" + leagueId + ", leagueName=" + leagueName + ", numTeams=" + numTeams
                    + ", teamId=" + teamId + ", teamName=" + teamName + ", logoId=" + logoId + ", logoUrl=" + logoUrl
                    + ", rank=" + rank + ", divisionRank=" + divisionRank + ", record=" + record + ", streak=" + streak
                    + ", streakType=" + streakType + "]";
        }
    }
}
