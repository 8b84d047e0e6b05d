/*
 * Holds the RedZone season categories filled from "cat" entries and looks up a season's ID by its
 * season string. initialize() sorts the array in place by season and builds the season-to-ID map.
 * It must run before geRedZonetSeasonID, which returns null until then, and getRedZoneSeason
 * indexes the sorted array only after that call.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

public class RedZoneSeasons implements Serializable
{

    private static final long serialVersionUID = -6648506411594963175L;

    @AutoFill(key = "cat")
    private RedZoneSeason[] redZoneCats;
    /**
     * Null until initialize runs; rebuilt from scratch on every call.
     */
    private HashMap<String, String> mRedZoneMap;

    public void initialize()
    {
        mRedZoneMap = null;
        if (redZoneCats != null)
        {
            // Sorts by the season string, so indexes used with getRedZoneSeason refer to sorted
            // order after this call.
            Arrays.sort(redZoneCats);
            mRedZoneMap = new HashMap<String, String>(redZoneCats.length);
            for (RedZoneSeason redZoneSeason : redZoneCats)
            {
                // If two entries share a season, the one later in sorted order overwrites the
                // earlier ID.
                mRedZoneMap.put(redZoneSeason.getSeason(), redZoneSeason.getId());
            }
        }
    }

    public String geRedZonetSeasonID(String season)
    {
        return mRedZoneMap != null ? mRedZoneMap.get(season) : null;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside the array; returns null only when
     * no categories were filled.
     */
    public RedZoneSeason getRedZoneSeason(int index)
    {
        return redZoneCats != null ? redZoneCats[index] : null;
    }

    public RedZoneSeason[] getRedZoneSeasons()
    {
        return redZoneCats;
    }

    public static class RedZoneSeason implements Serializable, Comparable<RedZoneSeason>
    {

        private static final long serialVersionUID = 5121059752264678210L;

        private String season;
        private String id;

        public String getSeason()
        {
            return season;
        }

        public String getId()
        {
            return id;
        }

        @Override
        public int compareTo(RedZoneSeason another)
        {
            // Lexical string order: four-digit years like "2012" and "2013" sort numerically, but
            // strings of different lengths may not.
            return season.compareTo(another.season);
        }
    }

}
