/*
 * Read-only tallies of a team's offensive conversion chances, each kept as an attempts and
 * successes pair: third down, fourth down, goal-to-go and red zone. Only getters exist, so the
 * values must be filled from outside, for example reflectively. No rate is computed here, and a
 * caller that divides successes by attempts has to handle zero attempts.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.team;

public class OffensiveConversionStats {

    private int fourthDownAttempts;
    private int fourthDownConversions;
    private int goalToGoAttempts;
    private int goalToGoSuccesses;
    private int redzoneAttempts;
    private int redzoneSuccesses;
    private int thirdDownAttempts;
    private int thirdDownConversions;

    public int getFourthDownAttempts() {
        return fourthDownAttempts;
    }

    public int getFourthDownConversions() {
        return fourthDownConversions;
    }

    public int getGoalToGoAttempts() {
        return goalToGoAttempts;
    }

    public int getGoalToGoSuccesses() {
        return goalToGoSuccesses;
    }

    public int getRedzoneAttempts() {
        return redzoneAttempts;
    }

    public int getRedzoneSuccesses() {
        return redzoneSuccesses;
    }

    public int getThirdDownAttempts() {
        return thirdDownAttempts;
    }

    public int getThirdDownConversions() {
        return thirdDownConversions;
    }
}
