/*
 * Team punt count plus gross punt average, the only float here; no method recomputes the average.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.team;

public class PuntingStats {

    private float grossPuntAvg;
    private int punt;

    public float getGrossPuntAvg() {
        return grossPuntAvg;
    }

    public int getPunt() {
        return punt;
    }
}
