/*
 * Read-only team passing totals: attempts, completions and yards. No ratio such as completion rate
 * is derived here, and each field defaults to 0.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.team;

public class PassingStats {

    private int passingAttempts;
    private int passingCompletions;
    private int passingYards;

    public int getPassingAttempts() {
        return passingAttempts;
    }

    public int getPassingCompletions() {
        return passingCompletions;
    }

    public int getPassingYards() {
        return passingYards;
    }
}
