/*
 * Read-only holder of a team's extra-point counts: attempts, successes and blocked kicks. No
 * method here assigns the fields, so each reads 0 unless something writes them directly, such as
 * reflection.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.team;

public class ExtraPointStats {

    private int extraPointKickingBlocked;
    private int totalExtraPointAttempts;
    private int totalExtraPointSuccesses;

    public int getExtraPointKickingBlocked() {
        return extraPointKickingBlocked;
    }

    public int getTotalExtraPointAttempts() {
        return totalExtraPointAttempts;
    }

    public int getTotalExtraPointSuccesses() {
        return totalExtraPointSuccesses;
    }
}
