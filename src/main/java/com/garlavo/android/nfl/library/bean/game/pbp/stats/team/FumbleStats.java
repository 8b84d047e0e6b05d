/*
 * Read-only team fumble counts, total and lost, each 0 unless filled from outside.
 */
package com.garlavo.android.nfl.library.bean.game.pbp.stats.team;

public class FumbleStats {

    private int fumbles;
    private int lostFumbles;

    public int getFumbles() {
        return fumbles;
    }

    public int getLostFumbles() {
        return lostFumbles;
    }
}
