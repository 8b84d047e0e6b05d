/*
 * Models one page of a leaderboard: season, week, count, offset and an ArrayList of Entry rows,
 * each carrying an id, a name, a rank and points. Count and offset are stored as strings and never
 * used here to slice the list, so entry holds whatever rows were filled in.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class FantasyWeeklyPickLeaderboard extends FantasyJsonBaseBean implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = 6820732463954904611L;

    private Leaderboard leaderboard;

    @Override
    public String toString() {
        return "FantasyWeeklyPickLeaderboard [leaderboard=" + leaderboard + ", toString()=" + super.toString() + "]";
    }

    /**
     * Static accessor that only exposes the constant; it has no effect on how serialization works.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public Leaderboard getLeaderboard() {
        return leaderboard;
    }

    public static class Leaderboard implements Serializable {

        private static final long serialVersionUID = 448038556915265570L;
        private String season;
        private String week;
        private String count;
        private String offset;
        /**
         * Holds all rows despite the singular name; getEntry returns this list itself.
         */
        private ArrayList<Entry> entry;

        public String getSeason() {
            return season;
        }

        public String getWeek() {
            return week;
        }

        public String getCount() {
            return count;
        }

        public String getOffset() {
            return offset;
        }

        public ArrayList<Entry> getEntry() {
            return entry;
        }

        @Override
        public String toString() {
            return "Leaderboard [season=" + season + ", week=" + week + ", count=" + count + ", offset=" + offset
                    + ", entry=" + entry + "]";
        }
    }

    public static class Entry implements Serializable {
        private static final long serialVersionUID = -869983465008198218L;

        private String id;
        private String name;
        private String rank;
        private String pts;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Rank and points go through parserNumberStr on each read; the stored strings are left
         * unchanged, and toString prints them raw.
         */
        public String getRank() {
            return parserNumberStr(rank);
        }

        public String getPts() {
            return parserNumberStr(pts);
        }

        @Override
        public String toString() {
            return "Entry [id=" + id + ", name=" + name + ", rank=" + rank + ", pts=" + pts + "]";
        }
    }

}
