/*
 * Holds one scoring-summary play as plain read-only values: the parser fills the private fields
 * and the getters return them unchanged, so any string never set stays null.
 */
package com.garlavo.android.nfl.library.bean.game.pbp;

public class SummaryPlay {

    private int quarter;

    private String teamId;

    private String scoringType;

    private String time;

    private String playDescription;

    public int getQuarter() {
        return quarter;
    }

    public String getScoringType() {
        return scoringType;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTime() {
        return time;
    }

    public String getPlayDescription() {
        return playDescription;
    }

}
