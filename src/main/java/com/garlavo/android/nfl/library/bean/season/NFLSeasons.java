/*
 * Holds two Seasons sets side by side, a full one and a filtered one. The filtered set is read
 * through getSeasonsFilterPreWeek and written through setSeasonsFiltered. Both setters are plain
 * reference assignments, and no filtering happens here.
 */
package com.garlavo.android.nfl.library.bean.season;

import java.io.Serializable;

public class NFLSeasons implements Serializable {

    private static final long serialVersionUID = -7262110930970115403L;

    private Seasons seasons;
    private Seasons seasonsFiltered;

    public Seasons getSeasons() {
        return seasons;
    }

    public void setSeasons(Seasons mSeasons) {
        this.seasons = mSeasons;
    }


    public Seasons getSeasonsFilterPreWeek() {
        return seasonsFiltered;
    }

    public void setSeasonsFiltered(Seasons seasonsFiltered) {
        this.seasonsFiltered = seasonsFiltered;
    }


}
