/*
 * Models a user's weekly pick game data as a nested tree: a User holds an array of Game, each Game
 * one Entry, and the Entry holds groups, ranks, points and a Picks object with roster slots. The
 * top-level helpers all walk the same path: user, then games[0], then its entry, returning null at
 * the first missing link, so only the first game is ever consulted. getOverallPts and getWeekPts
 * go one step further and scan that entry's Pts array for the first element whose type matches a
 * constant, ignoring case.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class FantasyWeeklyPickUserGame extends FantasyJsonBaseBean implements CommonParser.IJSONObject, Serializable {
    /**
     * Type values matched, ignoring case, against Pts.type by getOverallPts and getWeekPts.
     */
    public static final String S_PTS_TYPE_OVERALL = "overall";
    public static final String S_PTS_TYPE_WEEK = "week";

    private static final long serialVersionUID = -1475260414348799029L;

    private User user;

    public User getUser() {
        return user;
    }

    /**
     * Follows user, games[0] and its entry, and returns the entry id; a null at any step or an
     * empty games array yields null rather than throwing, and games after index 0 are ignored.
     */
    public String getEentryId() {
        String id = null;
        if (getUser() != null) {
            Game[] games = user.getGames();
            if (games != null && games.length >= 1) {
                Game game = games[0];
                if (game != null) {
                    Entry entry = game.getEntry();
                    if (entry != null) {
                        id = entry.getId();
                    }
                }
            }
        }

        return id;
    }

    /**
     * Same walk as getEentryId, but returns the entry's groups list itself, not a copy, or null
     * when any step is missing.
     */
    public ArrayList<Group> getGroups() {
        ArrayList<Group> groups = null;
        if (getUser() != null) {
            Game[] games = user.getGames();
            if (games != null && games.length >= 1) {
                Game game = games[0];
                if (game != null) {
                    Entry entry = game.getEntry();
                    if (entry != null) {
                        groups = entry.getGroups();
                    }
                }
            }
        }
        return groups;
    }

    /**
     * Private, so only the two typed point lookups use it; returns the raw Pts array of the first
     * game's entry, or null.
     */
    private Pts[] getPts() {
        Pts[] pts = null;
        if (getUser() != null) {
            Game[] games = user.getGames();
            if (games != null && games.length >= 1) {
                Game game = games[0];
                if (game != null) {
                    Entry entry = game.getEntry();
                    if (entry != null) {
                        pts = entry.getPts();
                    }
                }
            }
        }
        return pts;
    }

    /**
     * Example: for pts of [{type WEEK, pts 12}, {type Overall, pts 88}] the loop skips the first
     * element and returns 88, because equalsIgnoreCase matches Overall. With no overall element,
     * or a null or empty array, the result is null, and only the first match counts.
     */
    public String getOverallPts() {
        Pts[] pts = getPts();
        if (pts != null && pts.length >= 1) {
            for (int i = 0; i < pts.length; i++) {
                Pts p = pts[i];
                if (S_PTS_TYPE_OVERALL.equalsIgnoreCase(p.getType())) {
                    return p.getPts();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Mirror of getOverallPts using the week constant; with the same example array it returns 12
     * from the first element.
     */
    public String getWeekPts() {
        Pts[] pts = getPts();
        if (pts != null && pts.length >= 1) {
            for (int i = 0; i < pts.length; i++) {
                Pts p = pts[i];
                if (S_PTS_TYPE_WEEK.equalsIgnoreCase(p.getType())) {
                    return p.getPts();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "FantasyWeeklyPickUserGame [user=" + user + ", toString()=" + super.toString() + "]";
    }

    public static class User implements Serializable {
        private static final long serialVersionUID = 2452939506955296699L;

        private String id;
        /**
         * Kept as an array, so toString uses Arrays.toString; the top-level helpers read only
         * index 0.
         */
        private Game[] games;

        public String getId() {
            return id;
        }

        public Game[] getGames() {
            return games;
        }

        @Override
        public String toString() {
            return "User [id=" + id + ", games=" + Arrays.toString(games) + "]";
        }
    }

    public static class Game implements Serializable {
        private static final long serialVersionUID = 3421940657534588202L;

        private String id;
        private String type;
        private String code;
        private String season;
        /**
         * One Entry per Game; this is the object the top-level helpers read.
         */
        private Entry entry;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getCode() {
            return code;
        }

        public String getSeason() {
            return season;
        }

        public Entry getEntry() {
            return entry;
        }

        @Override
        public String toString() {
            return "Games [id=" + id + ", type=" + type + ", code=" + code + ", season=" + season + ", entry="
                    + entry + "]";
        }
    }

    public static class Entry implements Serializable {
        private static final long serialVersionUID = 114884129749275678L;

        private String id;
        private String name;
        private ArrayList<Group> groups;
        /**
         * Ranks and Pts are arrays of typed rows whose type string tells which ranking or score a
         * row holds, as getOverallPts shows for Pts.
         */
        private Ranks[] ranks;
        private Pts[] pts;
        private Picks picks;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public ArrayList<Group> getGroups() {
            return groups;
        }

        public Ranks[] getRanks() {
            return ranks;
        }

        public Pts[] getPts() {
            return pts;
        }

        public Picks getPicks() {
            return picks;
        }

        @Override
        public String toString() {
            return "Entry [id=" + id + ", name=" + name + ", groups=" + groups + ", ranks=" + Arrays.toString(ranks)
                    + ", pts=" + Arrays.toString(pts) + ", picks=" + picks + "]";
        }
    }

    public static class Group implements Serializable {
        private static final long serialVersionUID = 4355542156269968407L;

        private String id;
        private String name;
        private Ranks[] ranks;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Ranks[] getRanks() {
            return ranks;
        }

        @Override
        public String toString() {
            return "Groups [id=" + id + ", name=" + name + ", ranks=" + Arrays.toString(ranks) + "]";
        }
    }

    public static class Ranks implements Serializable {
        private static final long serialVersionUID = -8444823587158399560L;

        private String type;
        private String rank;
        private String week;

        public String getType() {
            return type;
        }

        public String getRank() {
            return rank;
        }

        public String getWeek() {
            return week;
        }

        @Override
        public String toString() {
            return "Ranks [type=" + type + ", rank=" + rank + ", week=" + week + "]";
        }
    }

    public static class Pts implements Serializable {
        private static final long serialVersionUID = -8115818536951553848L;

        private String type;
        /**
         * Score kept as a String; getOverallPts and getWeekPts return it unparsed.
         */
        private String pts;
        private String week;

        public String getType() {
            return type;
        }

        public String getPts() {
            return pts;
        }

        public String getWeek() {
            return week;
        }

        @Override
        public String toString() {
            return "Pts [type=" + type + ", pts=" + pts + ", week=" + week + "]";
        }
    }

    public static class Picks implements Serializable {
        private static final long serialVersionUID = -377670371591703574L;

        private String week;
        /**
         * Pick strings and roster slots are separate arrays; nothing here ties a pick to a slot.
         */
        private String[] picks;
        private RosterSlots[] rosterSlots;

        public String getWeek() {
            return week;
        }

        public String[] getPicks() {
            return picks;
        }

        public RosterSlots[] getRosterSlots() {
            return rosterSlots;
        }

        @Override
        public String toString() {
            return "Picks [week=" + week + ", picks=" + Arrays.toString(picks) + ", rosterSlots="
                    + Arrays.toString(rosterSlots) + "]";
        }
    }

    public static class RosterSlots implements Serializable {
        private static final long serialVersionUID = -9016700060353105211L;

        /**
         * Boxed Integer and Boolean, so an unset value stays null instead of defaulting to 0 or
         * false; unboxing one of these nulls into a primitive throws NullPointerException.
         */
        private Integer rosterSlotId;
        private String playerId;
        private Boolean esbid;

        public Integer getRosterSlotId() {
            return rosterSlotId;
        }

        public String getPlayerId() {
            return playerId;
        }

        public Boolean getEsbid() {
            return esbid;
        }

        @Override
        public String toString() {
            return "RosterSlots [rosterSlotId=" + rosterSlotId + ", playerId=" + playerId + ", esbid=" + esbid + "]";
        }
    }

}
