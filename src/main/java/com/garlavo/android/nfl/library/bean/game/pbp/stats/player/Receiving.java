/*
 * Holds one team's receiving player table as an array of per-player rows, each with a name,
 * longest reception, receptions, touchdowns and yards.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.player;

public class Receiving {

    private ReceivingStat[] receivingStat;

    /**
     * Returns the array itself, so any change a caller makes is seen by every later reader of this
     * table.
     */
    public ReceivingStat[] getReceivingStat() {
        return receivingStat;
    }

    public static class ReceivingStat {

        private String name;

        private int receivingLong;

        private int receivingReceptions;

        private int receivingTouchdowns;

        private int receivingYards;

        public String getName() {
            return name;
        }

        public int getReceivingLong() {
            return receivingLong;
        }

        public int getReceivingReceptions() {
            return receivingReceptions;
        }

        public int getReceivingTouchdowns() {
            return receivingTouchdowns;
        }

        public int getReceivingYards() {
            return receivingYards;
        }

    }

}
