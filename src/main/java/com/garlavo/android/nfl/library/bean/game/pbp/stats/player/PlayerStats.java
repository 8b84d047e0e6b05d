/*
 * Groups one team's per-category player tables and flattens them for callers. Each getter unwraps
 * its category holder to the bare row array and returns null when the holder itself was never
 * filled. Callers therefore see a single null case, whether the category or only its rows are
 * absent.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.player;

import com.garlavo.common.parser.reflect.AutoFill;

public class PlayerStats {

    /**
     * Every category holder in this class carries the same "playerStats" path, telling the common
     * parser where to find it.
     */
    @AutoFill(path = "playerStats")
    private Receiving receiving;

    @AutoFill(path = "playerStats")
    private Kicking kicking;

    @AutoFill(path = "playerStats")
    private Punting punting;

    @AutoFill(path = "playerStats")
    private KickReturns kickReturns;

    @AutoFill(path = "playerStats")
    private Defensive defensive;

    @AutoFill(path = "playerStats")
    private Rushing rushing;

    @AutoFill(path = "playerStats")
    private Passing passing;

    /**
     * Checks the holder for null before unwrapping it, so a missing category yields null instead
     * of a NullPointerException.
     */
    public Receiving.ReceivingStat[] getReceiving() {
        return receiving != null ? receiving.getReceivingStat() : null;
    }

    public Kicking.KickingStat[] getKicking() {
        return kicking != null ? kicking.getKickingStat() : null;
    }

    public Punting.PuntingStat[] getPunting() {
        return punting != null ? punting.getPuntingStat() : null;
    }

    public KickReturns.KickReturnsStat[] getKickReturns() {
        return kickReturns != null ? kickReturns.getKickReturnsStat() : null;
    }

    public Defensive.DefensiveStat[] getDefensive() {
        return defensive != null ? defensive.getDefensiveStat() : null;
    }

    public Rushing.RushingStat[] getRushing() {
        return rushing != null ? rushing.getRushingStat() : null;
    }

    public Passing.PassingStat[] getPassing() {
        return passing != null ? passing.getPassing() : null;
    }
}
