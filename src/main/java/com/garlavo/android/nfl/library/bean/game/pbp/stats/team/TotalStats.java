/*
 * Read-only team totals: first downs, touchdowns, yards and time of possession. Time of possession
 * is kept as an unparsed String, so it may be null and no arithmetic is done on it.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.team;

public class TotalStats {

    private String timeOfPossession;
    private int totalFirstDowns;
    private int totalTouchdowns;
    private int totalYards;

    public String getTimeOfPossession() {
        return timeOfPossession;
    }

    public int getTotalFirstDowns() {
        return totalFirstDowns;
    }

    public int getTotalTouchdowns() {
        return totalTouchdowns;
    }

    public int getTotalYards() {
        return totalYards;
    }
}
