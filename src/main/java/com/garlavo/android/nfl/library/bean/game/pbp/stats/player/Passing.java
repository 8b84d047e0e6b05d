/*
 * Holds one team's passing player table as an array of per-player rows, each with a name,
 * attempts, completions, interceptions, touchdowns and yards.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.player;

public class Passing {

    private PassingStat[] passingStat;

    /**
     * This getter is named getPassing rather than getPassingStat like the sibling tables, and
     * PlayerStats.getPassing calls it by that name.
     */
    public PassingStat[] getPassing() {
        return passingStat;
    }

    public static class PassingStat {

        private String name;

        private int passingAttempts;

        private int passingCompletions;

        private int passingInterceptions;

        private int passingTouchdowns;

        private int passingYards;

        public String getName() {
            return name;
        }

        public int getPassingAttempts() {
            return passingAttempts;
        }

        public int getPassingCompletions() {
            return passingCompletions;
        }

        public int getPassingInterceptions() {
            return passingInterceptions;
        }

        public int getPassingTouchdowns() {
            return passingTouchdowns;
        }

        public int getPassingYards() {
            return passingYards;
        }

    }

}
