/*
 * One selectable season made up of a label string, its array of weeks, a default-season flag and
 * two indexes. It supplies its label to NFLSelectorPopupWindow through SelectorSupport. Instances
 * come either from newInstance, which sets all five fields at once, or from a constructor followed
 * by setters. gameRewindIndex can only be set through newInstance.
 */
package com.garlavo.android.nfl.library.bean.season;

import com.garlavo.android.nfl.library.ui.widget.NFLSelectorPopupWindow;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class Season implements NFLSelectorPopupWindow.SelectorSupport, Serializable {
    /**
     * Unlike the other instance fields, this one carries ignore = true; within this class it is
     * set only by newInstance and setDefaultSeanson.
     */
    @AutoFill(ignore = true)
    private boolean isDefaultSeanson;

    private static final long serialVersionUID = 2174526022474764917L;

    private String season;

    private Week[] week;

    /**
     * Position within week; Seasons.build compares it with each week's index to find the overall
     * default. No range check is made here.
     */
    private int defaultWeekIndex;

    private int gameRewindIndex;

    /**
     * Stores the arguments as given, and the week array is kept by reference, not copied.
     */
    public static Season newInstance(String season, Week[] week, boolean isDefaultSeanson, int defaultWeekIndex, int gameRewindIndex) {
        Season seasonInstance = new Season();
        seasonInstance.season = season;
        seasonInstance.week = week;
        seasonInstance.isDefaultSeanson = isDefaultSeanson;
        seasonInstance.defaultWeekIndex = defaultWeekIndex;
        seasonInstance.gameRewindIndex = gameRewindIndex;
        return seasonInstance;
    }


    /**
     * Only season is set, so week stays null; Seasons.build reads week.length, so week must be set
     * before build runs.
     */
    public Season(String season) {
        super();
        this.season = season;
    }

    public Season() {

    }

    public void setDefaultSeanson(boolean isDefaultSeanson) {
        this.isDefaultSeanson = isDefaultSeanson;
    }

    public boolean isDefaultSeanson() {
        return isDefaultSeanson;
    }

    public void setDefaultWeekIndex(int defaultWeekIndex) {
        this.defaultWeekIndex = defaultWeekIndex;
    }

    public int getDefaultWeekIndex() {
        return defaultWeekIndex;
    }

    public int getGameRewindIndex() {
        return gameRewindIndex;
    }

    public String getSeason() {
        return season;
    }

    @Override
    public String getLabel() {
        return getSeason();
    }

    public void setWeek(Week[] week) {
        this.week = week;
    }

    public Week[] getWeek() {
        return week;
    }
}
