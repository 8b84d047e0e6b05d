/*
 * Holds a team's rushing yard total; read-only and 0 by default.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.team;

public class RushingStats {

    private int rushingYards;

    public int getRushingYards() {
        return rushingYards;
    }
}
