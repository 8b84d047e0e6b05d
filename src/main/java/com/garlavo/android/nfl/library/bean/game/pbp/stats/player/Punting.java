/*
 * Holds one team's punting player table as an array of per-player rows, each with a name, longest
 * punt, net average, punt count and punts inside the 20.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.player;

public class Punting {

    private PuntingStat[] puntingStat;

    public PuntingStat[] getPuntingStat() {
        return puntingStat;
    }

    public static class PuntingStat {

        private String name;

        private int puntingLong;

        /**
         * Net average is a float, so a value such as 41.5 yards is kept; the other punting figures
         * are whole numbers.
         */
        private float puntingNetAverageYards;

        private int puntingPunts;

        private int puntingPuntsInside20;

        public String getName() {
            return name;
        }

        public int getPuntingLong() {
            return puntingLong;
        }

        public float getPuntingNetAverageYards() {
            return puntingNetAverageYards;
        }

        public int getPuntingPunts() {
            return puntingPunts;
        }

        public int getPuntingPuntsInside20() {
            return puntingPuntsInside20;
        }

    }

}
