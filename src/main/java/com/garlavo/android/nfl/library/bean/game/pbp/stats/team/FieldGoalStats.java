/*
 * Read-only field-goal counts for a team: attempts, made and blocked. There are no setters, so
 * every value stays 0 until it is filled from outside the class's methods.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.team;

public class FieldGoalStats {

    private int fgAttempts;
    private int fgBlocked;
    private int fgMade;

    public int getFgAttempts() {
        return fgAttempts;
    }

    public int getFgBlocked() {
        return fgBlocked;
    }

    public int getFgMade() {
        return fgMade;
    }
}
