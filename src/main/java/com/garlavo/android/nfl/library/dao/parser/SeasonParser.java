/*
 * Loads the season feed from the configured URL and reverses the season array. The default-season
 * index is mirrored so that it still points at the same season. Weeks are then filtered using the
 * weeksFilter and useGameRewindIndex settings, and the seasons are built. A second Seasons object
 * is made from WeeksUtil.filterSeasons with the same default index. Both sets are returned
 * together in one NFLSeasons.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.android.nfl.library.bean.season.NFLSeasons;
import com.garlavo.android.nfl.library.bean.season.Season;
import com.garlavo.android.nfl.library.bean.season.Seasons;
import com.garlavo.android.nfl.library.util.WeeksUtil;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class SeasonParser
{

    public static NFLSeasons parse()
    {
        Seasons seasonsFiltered;
        Seasons seasons;
        NFLSeasons nflSeasons;
        // url
        String url = ConfigManager.getValue("seasonFeedUrl");
        // parse
        seasons = (Seasons) CommonParser.parse(url, new Seasons());
        // init
        // reverse seasons data,to small to big.
        Season[] ss = seasons.getSeason();
        Season[] ssToSmallToBig = new Season[ss.length];
        for (int i = 0; i < ss.length; i++)
        {
            // The array is mirrored: with three seasons, element 0 moves to slot 2, element 2
            // moves to slot 0, and element 1 stays in place.
            ssToSmallToBig[ss.length - 1 - i] = ss[i];
        }

        // reverse defaultSeason
        int defaultIndexToSmallToBig = ss.length - 1 - seasons.getDefaultSeasonIndex();
        seasons.setSeason(ssToSmallToBig);
        seasons.setDefaultSeasonIndex(defaultIndexToSmallToBig);

        String weeksFilter = ConfigManager.getValue("weeksFilter");
        // The useGameRewindIndex setting is read as a string and turned into a boolean by
        // ParseUtil before it is passed to filterWeeks.
        boolean useGameRewindIndex = ParseUtil.parseBoolean(ConfigManager
                .getValue("useGameRewindIndex"));

        WeeksUtil.filterWeeks(seasons, weeksFilter, useGameRewindIndex);
        seasons.build();
        seasonsFiltered = new Seasons();
        seasonsFiltered.setSeason(WeeksUtil.filterSeasons(seasons));
        // The filtered set reuses the default index from the full set unchanged.
        seasonsFiltered.setDefaultSeasonIndex(seasons.getDefaultSeasonIndex());
        seasonsFiltered.build();

        nflSeasons = new NFLSeasons();
        nflSeasons.setSeasons(seasons);
        nflSeasons.setSeasonsFiltered(seasonsFiltered);

        return nflSeasons;
    }
}
