/*
 * Turns season and week data into display form. It maps a section code to a localised label,
 * removes pre-weeks, filters weeks by section and picks each season's default week. For game
 * rewind it adds a leading all-weeks entry. filterWeeks changes the given Seasons in place, while
 * filterSeasons and newSeasons build new Season objects through Season.newInstance.
 */
package com.garlavo.android.nfl.library.util;

import android.content.res.Resources;

import com.garlavo.android.nfl.gamepass.R;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.bean.season.Seasons;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

public class WeeksUtil {
    /**
     * A regular expression for a literal pipe. split takes a regex, and a bare "|" would match the
     * empty string at every position.
     */
    private static final String WEEKS_FILTER_SEPARATOR = "\\|";

    /**
     * return week section text
     */
    public static String getSection(Resources resources, String section) {
        // The section is trimmed, upper-cased with the US locale, matched by substring and checked
        // in the order PRE, REG, POST. For example, "regular" becomes "REGULAR" and gives the REG
        // label. Null or unmatched input gives null.
        if (section != null) {
            section = section.trim().toUpperCase(Locale.US);
            if (section.contains("PRE")) {
                return resources.getString(R.string.WEEK_SECTION_PRE);
            } else if (section.contains("REG")) {
                return resources.getString(R.string.WEEK_SECTION_REG);
            } else if (section.contains("POST")) {
                return resources.getString(R.string.WEEK_SECTION_POST);
            }
        }
        return null;
    }

    /**
     * Rebuilds each season with its pre-weeks removed, keeping its flags and indices as they were.
     * The result has the same length and order as the input.
     */
    public static Season[] filterSeasons(Seasons seasons) {
        Season[] src = seasons.getSeason();

        int len = src.length;
        Season[] result = new Season[len];
        for (int i = 0; i < len; i++) {
            Season season = src[i];
            result[i] = Season.newInstance(season.getSeason(), filterWeeks(season.getWeek()), season.isDefaultSeanson(),
                            season.getDefaultWeekIndex(), season.getGameRewindIndex());
        }

        return result;
    }

    /**
     * Keeps the weeks in order, and the list is sized for the case where no week is removed.
     */
    private static Week[] filterWeeks(Week[] weeks) {
        ArrayList<Week> list = new ArrayList<Week>(weeks.length);
        for (Week week : weeks) {
            if (!week.isPreWeek()) {
                list.add(week);
            }
        }
        Week[] result = new Week[list.size()];
        return list.toArray(result);
    }

    /**
     * Filters in place. filter is a pipe-separated list of section parts: "reg|post" keeps weeks
     * whose section contains REG or POST, and a blank filter keeps every week. Null seasons, null
     * week arrays, null weeks and weeks with no section are dropped, and seasons left with no
     * weeks are removed. If no season remains, null is returned and the season array is not
     * replaced.
     */
    public static Seasons filterWeeks(Seasons seasons, String filter, boolean gamerewind) {
        if (seasons == null) {
            return null;
        }
        int seasonIndex = seasons.getDefaultSeasonIndex();

        String[] filterItems = null;
        if (!StringUtil.isAllBlankSpace(filter)) {
            filterItems = filter.split(WEEKS_FILTER_SEPARATOR);
        }
        ArrayList<Season> result = new ArrayList<Season>();
        Season[] seasonArray = seasons.getSeason();

        for (int p = 0; p < seasonArray.length; p++) {
            Season season = seasonArray[p];
            if (season == null) {
                continue;
            }
            Week[] weeks = season.getWeek();
            if (weeks == null) {
                continue;
            }

            ArrayList<Week> list = new ArrayList<Week>();
            for (Week week : weeks) {
                if (week == null) {
                    continue;
                }
                // An id is generated for every non-null week, even one the filter then drops.
                week.generateId();
                String section = week.getSection();
                if (section == null) {
                    continue;
                }

                // keep only weeks whose section matches one of the filter items
                if (filterItems != null) {
                    // find stays true until an item matches, so true after the loop means the week
                    // is skipped.
                    boolean find = true;
                    for (String item : filterItems) {
                        item = item.trim().toUpperCase(Locale.US);
                        if (item.length() == 0) {
                            continue;
                        }

                        section = section.trim().toUpperCase(Locale.US);
                        if (section.contains(item)) {
                            find = false;
                            break;
                        }
                    }
                    if (find) {
                        continue;
                    }
                }

                list.add(week);
            }

            int len = list.size();
            if (len == 0) {
                continue;
            }
            // The default comes from the game rewind index or the normal default index and is
            // clamped to the last kept week. For example, a default of 20 with 17 weeks left
            // becomes 16. The clamped value is stored back on the season.
            int defaultIndex = gamerewind ? season.getGameRewindIndex() : season.getDefaultWeekIndex();
            if (defaultIndex > len - 1) {
                defaultIndex = len - 1;
            }
            season.setDefaultWeekIndex(defaultIndex);

            Week[] weekArray = new Week[len];
            for (int i = 0; i < len; i++) {
                weekArray[i] = list.get(i);
            }

            Week defaultWeek = weekArray[defaultIndex];
            defaultWeek.setDefaultWeekOfSeason(true);

            // p is the position in the original array, so the default season is matched by its
            // original place even when earlier seasons were skipped.
            if (p == seasonIndex) {
                season.setDefaultSeanson(true);
                defaultWeek.setDefaultWeek(true);
            }
            season.setWeek(weekArray);

            result.add(season);
        }

        int len = result.size();
        if (len == 0) {
            return null;
        }

        Season[] array = new Season[len];
        for (int i = 0; i < len; i++) {
            array[i] = result.get(i);
        }
        seasons.setSeason(array);

        return seasons;
    }

    /**
     * Wraps one season in a one-element array. For game rewind the weeks gain a leading all-weeks
     * entry, while the default and game rewind indices are passed unchanged.
     */
    public static Season[] newSeasons(Season season, boolean gamerewind) {
        Season[] result = new Season[1];

        result[0] = Season.newInstance(season.getSeason(), gamerewind ? newAllWeek(season.getWeek()) : season.getWeek(),
                        season.isDefaultSeanson(), season.getDefaultWeekIndex(), season.getGameRewindIndex());
        return result;
    }

    /**
     * The all-weeks entry takes index 0 and every real week moves up one place, so 17 weeks give
     * an array of 18.
     */
    private static Week[] newAllWeek(Week[] weeks) {
        Week[] result = new Week[weeks.length + 1];

        Week all = new Week();
        all.generateAllWeek();
        result[0] = all;

        for (int i = 0; i < weeks.length; i++) {
            result[i + 1] = weeks[i];
        }

        return result;
    }
}
