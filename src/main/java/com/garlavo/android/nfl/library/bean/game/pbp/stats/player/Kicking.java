/*
 * Holds one team's kicking player table as an array of per-player rows, each giving a name, field
 * goal and extra point figures, and total points.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.player;

public class Kicking {

    private KickingStat[] kickingStat;

    public KickingStat[] getKickingStat() {
        return kickingStat;
    }

    public static class KickingStat {

        private String name;

        /**
         * Attempts and made counts are stored separately. A success rate must be derived by the
         * caller: 3 made of 4 attempts gives 75%, and zero attempts must be guarded against before
         * dividing.
         */
        private int kickingFgAttempts;

        private int kickingFgLong;

        private int kickingFgMade;

        private int kickingTotalPoints;

        private int kickingXpAttempts;

        private int kickingXpMade;

        public String getName() {
            return name;
        }

        public int getKickingFgAttempts() {
            return kickingFgAttempts;
        }

        public int getKickingFgLong() {
            return kickingFgLong;
        }

        public int getKickingFgMade() {
            return kickingFgMade;
        }

        public int getKickingTotalPoints() {
            return kickingTotalPoints;
        }

        public int getKickingXpAttempts() {
            return kickingXpAttempts;
        }

        public int getKickingXpMade() {
            return kickingXpMade;
        }

    }

}
