/*
 * Caches season data from CustomData and answers lookups over it: the default season and week,
 * flat week lists, and conversions between a flat week index and its season. The unfiltered
 * seasons and the pre-week-filtered seasons are kept side by side, and each method works on one
 * set or the other. createInstance must run first; getInstance then calls build, which copies the
 * defaults only on the first call. The filtered defaults stay null and zero until
 * setFilteredSeason runs.
 */
package com.garlavo.android.nfl.library.application.manager;

import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.bean.fantasy.FantasyWeeklyPickUserGame;
import com.garlavo.android.nfl.library.bean.season.NFLSeasons;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.bean.season.Seasons;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.common.util.StringUtil;

import java.util.ArrayList;

public class NFLSeasonManager {

    private static NFLSeasonManager sManager;
    private NFLSeasons mNFLSeasons;
    private int mDefaultFilteredWeekIndex;
    private int mDefaultWeekIndex;
    private Season mDefaultSeason;
    private Week mDefaultWeek;
    /**
     * Flat list of weeks across all unfiltered seasons; getWeekIndex returns indices into this
     * ordering and computeSeason takes them.
     */
    private ArrayList<Week> mFullWeekList;
    /**
     * The same flat list for the pre-week-filtered seasons, used by the filtered getters and
     * computeFilteredSeason.
     */
    private ArrayList<Week> mFilteredWeekList;
    private Season mDefaultFilteredSeason;
    private Week mDefaultFilteredWeek;

    private NFLSeasonManager() {
    }

    public static void createInstance() {
        sManager = new NFLSeasonManager();
    }

    public static NFLSeasonManager getInstance() {
        if (sManager == null) throw new NullPointerException("please call createInstance first!");
        // Runs on every getInstance, but build does work only while mNFLSeasons is null, so the
        // data is read once per instance and later changes in CustomData are not picked up.
        sManager.build();
        return sManager;
    }

    private void build() {
        if (mNFLSeasons == null) {
            mNFLSeasons = CustomData.getCurrentInstance().getnNFLSeasons();
            final Seasons seasons = mNFLSeasons.getSeasons();
            // The default season is chosen by index from the season array, while the default week
            // is taken directly from Seasons.
            mDefaultSeason = seasons.getSeason()[seasons.getDefaultSeasonIndex()];
            mDefaultWeek = seasons.getWeek();
            mFullWeekList = mNFLSeasons.getSeasons().getWeeks();
            mFilteredWeekList = mNFLSeasons.getSeasonsFilterPreWeek().getWeeks();
            mDefaultWeekIndex = seasons.getDefaultWeekIndex();
        }
    }

    public Seasons getSeasons() {
        return mNFLSeasons.getSeasons();
    }

    public Seasons getFilteredSeasons() {
        return mNFLSeasons.getSeasonsFilterPreWeek();
    }

    public Season getDefaultSeason() {
        return mDefaultSeason;
    }

    public Season getDefaultFilteredSeason() {
        return mDefaultFilteredSeason;
    }

    public Week getDefaultWeek() {
        return mDefaultWeek;
    }

    public Week getDefaultFilteredWeek() {
        return mDefaultFilteredWeek;
    }

    public int getDefaultWeekIndex() {
        return mDefaultWeekIndex;
    }

    public int getDefaultFilteredWeekIndex() {
        return mDefaultFilteredWeekIndex;
    }

    public ArrayList<Week> getWeeks() {
        return mFullWeekList;
    }

    public ArrayList<Week> getFilteredWeeks() {
        return mFilteredWeekList;
    }

    public Week getWeek(int position) {
        return mFullWeekList.get(position);
    }

    public Week getFilteredWeek(int position) {
        return mFilteredWeekList.get(position);
    }

    public int getWeeksCount() {
        return mFullWeekList.size();
    }

    public int getFilteredWeeksCount() {
        return mFilteredWeekList.size();
    }

    /**
     * Returns the flat index across all unfiltered seasons, or -1 when no season with that value
     * contains the week; a null seasonValue never matches.
     */
    public int getWeekIndex(String seasonValue, String week) {
        // The week code must be exactly three characters and numeric. For example, "104" becomes
        // 104 % 100 = 4 and is compared as "4".
        if (StringUtil.isAllBlankSpace(week) || week.length() != 3)
            throw new RuntimeException("week format should be 222,104");

        // the last two digits hold the week value
        week = String.valueOf(Integer.valueOf(week) % 100);

        // Adds up the week counts of the seasons before the match. With seasons of 5 and 17 weeks,
        // a week found at position 3 of the second season yields 5 + 3 = 8.
        int count = 0;
        for (Season season : mNFLSeasons.getSeasons().getSeason()) {
            if (season.getSeason().equalsIgnoreCase(seasonValue)) {
                final Week[] weeks = season.getWeek();
                for (int j = 0, len = weeks.length; j < len; j++) {
                    if (weeks[j].getValue().equalsIgnoreCase(week)) {
                        return count + j;
                    }
                }
            } else {
                count += season.getWeek().length;
            }
        }

        return -1;
    }

    public Season computeSeason(int weekIndex) {
        return computeSeason(weekIndex, false);
    }

    public Season computeFilteredSeason(int weekIndex) {
        return computeSeason(weekIndex, true);
    }

    /**
     * Adds each season's week count to a running total until the index falls below it. With
     * seasons of 5 and 17 weeks, index 4 gives the first season, index 5 the second, and 22 or
     * more gives null. A negative index returns the first season.
     */
    private Season computeSeason(int weekIndex, boolean filteredWeekIndex) {
        int count = 0;
        final Season[] seasons = filteredWeekIndex ? mNFLSeasons.getSeasonsFilterPreWeek().getSeason() :
                mNFLSeasons.getSeasons().getSeason();
        for (Season season : seasons) {
            count += season.getWeek().length;
            if (weekIndex < count) return season;
        }

        return null;
    }

    /**
     * Matches the week by value; a null type accepts the first week with that value, otherwise the
     * week type must match too. A null season or week returns null at once.
     */
    public String getWeekLabel(String seasonValue, String week, String type) {
        String label = null;
        if (seasonValue == null || week == null) return label;
        for (Season season : mNFLSeasons.getSeasons().getSeason()) {
            if (seasonValue.equalsIgnoreCase(season.getSeason())) {
                for (Week wk : season.getWeek()) {
                    if (week.equalsIgnoreCase(wk.getValue())) {
                        if (type == null || type.equalsIgnoreCase(wk.getType())) {
                            label = wk.getLabel();
                            return label;
                        }
                    }
                }
            }
        }

        return label;
    }

    /**
     * Unlike the three-argument form, matches the week by id instead of by value and does not
     * check the type.
     */
    public String getWeekLabel(String seasonValue, String week) {
        String label = null;
        if (seasonValue == null || week == null) return label;
        for (Season season : mNFLSeasons.getSeasons().getSeason()) {
            if (seasonValue.equalsIgnoreCase(season.getSeason())) {
                for (Week wk : season.getWeek()) {
                    if (week.equalsIgnoreCase(wk.getId())) {
                        label = wk.getLabel();
                        return label;
                    }
                }
            }
        }

        return label;
    }

    /**
     * Uses the first game's season and picked week; a null anywhere along that chain, or no game,
     * falls back to the default season and week.
     */
    public void setFilteredSeason(FantasyWeeklyPickUserGame userGame) {
        String seasonValue = null;
        String weekValue = null;
        try {
            final FantasyWeeklyPickUserGame.Game game = userGame.getUser().getGames()[0];
            seasonValue = game.getSeason();
            weekValue = game.getEntry().getPicks().getWeek();
        } catch (NullPointerException | ArrayIndexOutOfBoundsException ignore) {
        }

        // Blank or missing values fall back to the unfiltered default season and week, and are
        // then looked up among the filtered seasons.
        if (StringUtil.isAllBlankSpace(seasonValue))
            seasonValue = mDefaultSeason.getSeason();
        if (StringUtil.isAllBlankSpace(weekValue))
            weekValue = mDefaultWeek.getValue();

        // If no filtered season matches, the filtered season set by an earlier call stays in
        // place.
        for (Season season : mNFLSeasons.getSeasonsFilterPreWeek().getSeason()) {
            if (season.getSeason().equalsIgnoreCase(seasonValue)) {
                mDefaultFilteredSeason = season;
                break;
            }
        }
        // count starts at 0 and gains only i, so the stored index is the week's position within
        // the chosen filtered season, not a flat index. If no week matches, the index is 0 and the
        // earlier filtered week is kept.
        int count = 0;
        for (int i = 0, len = mDefaultFilteredSeason.getWeek().length; i < len; i++) {
            final Week week = mDefaultFilteredSeason.getWeek()[i];
            if (week.getValue().equalsIgnoreCase(weekValue)) {
                mDefaultFilteredWeek = week;
                count += i;
                break;
            }
        }
        mDefaultFilteredWeekIndex = count;
    }
}
