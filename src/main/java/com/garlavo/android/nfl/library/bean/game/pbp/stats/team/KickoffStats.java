/*
 * Read-only kickoff counts for a team: all kickoffs, those reaching the end zone and touchbacks.
 * The fields have no setters and start at 0.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.team;

public class KickoffStats {

    private int kickoffs;
    private int kickoffsInEndzone;
    private int kickoffsTouchbacks;

    public int getKickoffs() {
        return kickoffs;
    }

    public int getKickoffsInEndzone() {
        return kickoffsInEndzone;
    }

    public int getKickoffsTouchbacks() {
        return kickoffsTouchbacks;
    }
}
