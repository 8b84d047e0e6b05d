/*
 * Callback through which the my-picks tab reports the selected week's overall and weekly scores to
 * its parent.
 */
package com.garlavo.android.nfl.library.ui.fragment.fantasy.weeklypickem;

public interface IFantasyMyPicksEventListener {
    void onPicksScoreChanged(String overallscore, String score);
}
