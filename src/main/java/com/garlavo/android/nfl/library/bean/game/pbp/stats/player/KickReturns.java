/*
 * Holds one team's kick-return player table as an array of per-player rows, each with a name and
 * return figures, returned directly to callers.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.player;

public class KickReturns {

    private KickReturnsStat[] kickReturnsStat;

    public KickReturnsStat[] getKickReturnsStat() {
        return kickReturnsStat;
    }

    public static class KickReturnsStat {

        private String name;

        private int kickReturns;

        /**
         * Average yards are stored as an int, so a fraction in the source value cannot be kept
         * here.
         */
        private int kickReturnsAverageYards;

        private int kickReturnsLong;

        private int kickReturnsTouchdowns;

        public String getName() {
            return name;
        }

        public int getKickReturns() {
            return kickReturns;
        }

        public int getKickReturnsAverageYards() {
            return kickReturnsAverageYards;
        }

        public int getKickReturnsLong() {
            return kickReturnsLong;
        }

        public int getKickReturnsTouchdowns() {
            return kickReturnsTouchdowns;
        }

    }

}
