/*
 * One week of a season, described by type, label, value, date range and section. generateId
 * derives an id from the type and the value. generateAllWeek turns the instance into a catch-all
 * entry whose every field equals ALL_WEEKS. isPreWeek tests the type against "PRE", ignoring case
 * and surrounding spaces.
 */
package com.garlavo.android.nfl.library.bean.season;

import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class Week implements Serializable {

    private static final long serialVersionUID = 265067852495390825L;

    private static final String TYPE_PRE = "PRE";

    public static final String ALL_WEEKS = "ALL WEEKS";

    private String type;

    private String label;

    private String value;

    private String dateRange;

    @AutoFill(ignore = true)
    private String id;

    @AutoFill(ignore = true)
    private boolean isDefaultWeek;

    @AutoFill(ignore = true)
    private boolean isDefaultWeekOfSeason;

    private String section;

    public void generateAllWeek() {
        id = ALL_WEEKS;
        value = ALL_WEEKS;
        dateRange = ALL_WEEKS;
        type = ALL_WEEKS;
        label =  ALL_WEEKS;
        section = ALL_WEEKS;
    }

    /**
     * Pads a one-character value with a leading zero, then prefixes "1" for a PRE week or "2"
     * otherwise. Value "3" with type " pre" gives "103", and value "12" with type "REG" gives
     * "212". A null value throws NullPointerException, and longer values are used unchanged.
     */
    public void generateId() {
        String convertedValue = value;
        if (convertedValue.length() == 1) {
            convertedValue = "0" + convertedValue;
        }
        if (isPreWeek(type)) {
            id = ("1" + convertedValue);
        } else {
            id = ("2" + convertedValue);
        }
    }

    public String getId() {
        return id;
    }

    public void setDefaultWeek(boolean isDefaultWeek) {
        this.isDefaultWeek = isDefaultWeek;
    }

    public boolean isDefaultWeek() {
        return isDefaultWeek;
    }

    public void setDefaultWeekOfSeason(boolean isDefaultWeek) {
        this.isDefaultWeekOfSeason = isDefaultWeek;
    }

    public boolean isDefaultWeekOfSeason() {
        return isDefaultWeekOfSeason;
    }


    public String getValue() {
        return value;
    }

    public String getDateRange() {
        return dateRange;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getSection() {
        return section;
    }

    public boolean isPreWeek() {
        return isPreWeek(type);
    }

    /**
     * A null type returns false rather than throwing.
     */
    public static boolean isPreWeek(String type) {
        return type != null && TYPE_PRE.equalsIgnoreCase(type.trim());
    }
}
