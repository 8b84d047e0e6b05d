/*
 * Turns game numbers and codes into display strings from resources: quarter labels, ordinal
 * touchdown labels and scoring-type names. The scoring-type map is built the first time
 * getScoringType is called and reused after that.
 */
package com.garlavo.android.nfl.library.util;

import android.content.res.Resources;

import com.garlavo.android.nfl.gamepass.R;

import java.util.HashMap;

public class GamesResourcesUtil
{

    private static final int[] QUARTERS = {R.string.QUARTER_1, R.string.QUARTER_2, R.string.QUARTER_3, R.string.QUARTER_4};

    public static String getQuarter(Resources resources, int quarter)
    {
        String result;
        // Quarter 0 or below gives null, 1 to 4 index QUARTERS, and 5 and above use the overtime
        // string.
        if(quarter <= 0)
            result = null;
        else if(quarter < 5)
        {
            result = resources.getString(QUARTERS[quarter - 1]);
        }
        else
        {
            result = resources.getString(R.string.QUARTER_OT);
            // The ${quarter} placeholder becomes the overtime number: quarter 5 gives "" (the
            // first overtime), and quarter 6 gives "2".
            result = result.replace("${quarter}", (quarter == 5)?"":(quarter - 4) + "");
        }

        return result;
    }

    public static String getTouchDown(Resources resources, int touchdown)
    {
        String result;
        if(touchdown <= 0)
            result = null;
        else
        {
            // Only exactly 1, 2 and 3 have their own suffixes; any other positive count, such as 4
            // or 10, uses the TH string.
            switch (touchdown)
            {
                case 1:
                    result = touchdown + resources.getString(R.string.PLAYBYPLAY_STATS_ST);
                    break;

                case 2:
                    result = touchdown + resources.getString(R.string.PLAYBYPLAY_STATS_ND);
                    break;

                case 3:
                    result = touchdown + resources.getString(R.string.PLAYBYPLAY_STATS_RD);
                    break;

                default:
                    result = touchdown + resources.getString(R.string.PLAYBYPLAY_STATS_TH);
                    break;
            }
        }
        return result;
    }

    private static HashMap<String, Integer> sScoringTypes;

    public static String getScoringType(Resources resources, String type)
    {
        String result = type;
        if(sScoringTypes == null)
        {
            sScoringTypes = new HashMap<String, Integer>();
            sScoringTypes.put("td", R.string.SCORING_TYPE_TD);
            sScoringTypes.put("fg", R.string.SCORING_TYPE_FG);
            sScoringTypes.put("pat", R.string.SCORING_TYPE_PAT);
            sScoringTypes.put("sfty", R.string.SCORING_TYPE_SFTY);
        }

        if(type != null)
        {
            // Lookup ignores case by lowercasing, so "FG" finds the field-goal string. Unknown
            // codes such as "xp", and null, are returned unchanged.
            Integer value = sScoringTypes.get(type.toLowerCase());
            if(value != null)
                result = resources.getString(value);
        }

        return result;
    }
}
