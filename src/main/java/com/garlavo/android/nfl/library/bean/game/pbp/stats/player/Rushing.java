/*
 * Holds one team's rushing player table as an array of per-player rows, each with a name,
 * attempts, longest run, touchdowns and yards.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.player;

public class Rushing {

    private RushingStat[] rushingStat;

    /**
     * Returns the parsed array directly, keeping its parse order; it is null if the parser never
     * filled it.
     */
    public RushingStat[] getRushingStat() {
        return rushingStat;
    }

    public static class RushingStat {

        private String name;

        private int rushingAttempts;

        private int rushingLong;

        private int rushingTouchdowns;

        private int rushingYards;

        public String getName() {
            return name;
        }

        public int getRushingAttempts() {
            return rushingAttempts;
        }

        public int getRushingLong() {
            return rushingLong;
        }

        public int getRushingTouchdowns() {
            return rushingTouchdowns;
        }

        public int getRushingYards() {
            return rushingYards;
        }

    }

}
