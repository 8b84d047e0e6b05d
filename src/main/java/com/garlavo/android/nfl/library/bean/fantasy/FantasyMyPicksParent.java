/*
 * Holds a parsed picks entry. The outer bean wraps one FantasyMyPicks object that holds the picked
 * roster slots and an array of point totals. getPicks and getPts reach through that wrapper and
 * return null when it is absent, so callers need not check the middle layer. Each FantasyMyPick
 * pairs a roster slot id with a player id and an esbid.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class FantasyMyPicksParent extends FantasyJsonBaseBean implements CommonParser.IJSONObject {

    private static final long serialVersionUID = 3028671935095915587L;

    @AutoFill(key = "entry")
    private FantasyMyPicks myPicks;

    public FantasyMyPick[] getPicks() {
        return myPicks != null ? myPicks.getPicks() : null;
    }

    public FantasyPts[] getPts() {
        return myPicks != null ? myPicks.getPts() : null;
    }

    public static class FantasyMyPicks implements CommonParser.IJSONObject {

        /**
         * The annotation names key "rosterSlots" with path "picks", and neither matches the field
         * name directly.
         */
        @AutoFill(key = "rosterSlots", path = "picks")
        private FantasyMyPick[] picks;
        private FantasyPts[] pts;

        public FantasyMyPick[] getPicks() {
            return picks;
        }

        public FantasyPts[] getPts() {
            return pts;
        }

    }

    /**
     * Distinct from FantasyMatchup.FantasyPts: inside this class the simple name FantasyPts refers
     * to this nested type, which pairs a points string with a type label.
     */
    public static class FantasyPts implements CommonParser.IJSONObject {
        private String pts;
        private String type;

        public String getType() {
            return type;
        }

        public String getPts() {
            return pts;
        }
    }

    public static class FantasyMyPick implements CommonParser.IJSONObject {

        private String rosterSlotId;
        private String playerId;
        private String esbid;

        public String getRosterSlotId() {
            return rosterSlotId;
        }

        public String getPlayerId() {
            return playerId;
        }

        public String getEsbid() {
            return esbid;
        }

    }

}
