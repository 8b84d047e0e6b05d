/*
 * Holds one team's defensive player table as an array of per-player rows, each with a name and
 * defensive counts. The getter returns the array itself rather than a copy.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.player;

public class Defensive {

    /**
     * Stays null if the parser never fills it; PlayerStats.getDefensive passes that null straight
     * through.
     */
    private DefensiveStat[] defensiveStat;

    public DefensiveStat[] getDefensiveStat() {
        return defensiveStat;
    }

    public static class DefensiveStat {

        private String name;

        private int defensiveAssist;

        private int defensiveForcedFumbles;

        private int defensiveInterceptions;

        /**
         * Sacks are kept as a float, unlike the other counts, so fractional values such as 0.5
         * survive parsing.
         */
        private float defensiveSacks;

        private int defensiveSoloTackles;

        public String getName() {
            return name;
        }

        public int getDefensiveAssist() {
            return defensiveAssist;
        }

        public int getDefensiveForcedFumbles() {
            return defensiveForcedFumbles;
        }

        public int getDefensiveInterceptions() {
            return defensiveInterceptions;
        }

        public float getDefensiveSacks() {
            return defensiveSacks;
        }

        public int getDefensiveSoloTackles() {
            return defensiveSoloTackles;
        }

    }

}
