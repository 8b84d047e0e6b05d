/*
 * Models a group standings response: a single Group with an id, a name, an entry count and an
 * ArrayList of Standing rows, each holding an id, a name, a rank and points. No setter exists, so
 * none of the shown methods assign these fields, and the getters give read-only access to whatever
 * was filled in.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;
import java.util.ArrayList;

public class FantasyWeeklyPickGroupStandings extends FantasyJsonBaseBean implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = 6460671609377276134L;

    private Group group;

    public Group getGroup() {
        return group;
    }

    @Override
    public String toString() {
        return "FantasyWeeklyPickGroupStandings [group=" + group + ", toString()=" + super.toString() + "]";
    }

    public static class Group implements Serializable {
        private static final long serialVersionUID = 3537116042217585934L;

        private String id;
        private String name;
        /**
         * Entry count kept as a String as received; nothing here checks it against the size of
         * standings.
         */
        private String numEntries;
        private ArrayList<Standing> standings;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getNumEntries() {
            return numEntries;
        }

        public ArrayList<Standing> getStandings() {
            return standings;
        }

        @Override
        public String toString() {
            return "Group [id=" + id + ", name=" + name + ", numEntries=" + numEntries + ", standings=" + standings
                    + "]";
        }
    }

    public static class Standing implements Serializable {
        private static final long serialVersionUID = 2209806514488924973L;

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
         * Rank and points pass through parserNumberStr on every read, while toString prints the
         * raw stored strings, so logged values and returned values can differ.
         */
        public String getRank() {
            return parserNumberStr(rank);
        }

        public String getPts() {
            return parserNumberStr(pts);
        }

        @Override
        public String toString() {
            return "Standing [id=" + id + ", name=" + name + ", rank=" + rank + ", pts=" + pts + "]";
        }
    }

}
