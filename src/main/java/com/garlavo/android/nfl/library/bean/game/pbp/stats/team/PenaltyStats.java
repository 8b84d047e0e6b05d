/*
 * Read-only team penalty count and total penalty yards, both 0 until filled from outside.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.team;

public class PenaltyStats {

    private int penalties;
    private int penaltyYards;

    public int getPenalties() {
        return penalties;
    }

    public int getPenaltyYards() {
        return penaltyYards;
    }
}
