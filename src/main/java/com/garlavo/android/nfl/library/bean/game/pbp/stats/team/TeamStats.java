/*
 * Groups one team's game statistics: ten nested stat group objects plus three plain int counts.
 * Each field is annotated @AutoFill(path = "teamStats"), and no constructor or setter here assigns
 * anything, so filling the object is left to whatever processes that annotation. The getters only
 * return the stored references or values.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.team;

import com.garlavo.common.parser.reflect.AutoFill;

public class TeamStats {
    /**
     * Each of the ten group fields is an object reference, so a group that is never filled reads
     * as null through its getter; callers should check for null before reading nested values.
     */
    @AutoFill(path = "teamStats")
    private PassingStats passingStats;
    @AutoFill(path = "teamStats")
    private RushingStats rushingStats;
    @AutoFill(path = "teamStats")
    private PenaltyStats penaltyStats;
    @AutoFill(path = "teamStats")
    private KickoffStats kickoffStats;
    @AutoFill(path = "teamStats")
    private PuntingStats puntingStats;
    @AutoFill(path = "teamStats")
    private FieldGoalStats fieldGoalStats;
    @AutoFill(path = "teamStats")
    private ExtraPointStats extraPointStats;
    @AutoFill(path = "teamStats")
    private FumbleStats fumbleStats;
    @AutoFill(path = "teamStats")
    private TotalStats totalStats;
    @AutoFill(path = "teamStats")
    private OffensiveConversionStats offensiveConversionStats;
    /**
     * This field and the two counts below are primitives, so an unfilled value reads 0 rather than
     * null and cannot be told apart from a real zero.
     */
    @AutoFill(path = "teamStats")
    private int totalReturnYardageNotIncluding;
    @AutoFill(path = "teamStats")
    private int interceptions;
    @AutoFill(path = "teamStats")
    private int safeties;

    public PassingStats getPassingStats() {
        return passingStats;
    }

    public RushingStats getRushingStats() {
        return rushingStats;
    }

    public PenaltyStats getPenaltyStats() {
        return penaltyStats;
    }

    public KickoffStats getKickoffStats() {
        return kickoffStats;
    }

    public PuntingStats getPuntingStats() {
        return puntingStats;
    }

    public FieldGoalStats getFieldGoalStats() {
        return fieldGoalStats;
    }

    public ExtraPointStats getExtraPointStats() {
        return extraPointStats;
    }

    public FumbleStats getFumbleStats() {
        return fumbleStats;
    }

    public TotalStats getTotalStats() {
        return totalStats;
    }

    public OffensiveConversionStats getOffensiveConversionStats() {
        return offensiveConversionStats;
    }

    public int getTotalReturnYardageNotIncluding() {
        return totalReturnYardageNotIncluding;
    }

    public int getInterceptions() {
        return interceptions;
    }

    public int getSafeties() {
        return safeties;
    }
}
