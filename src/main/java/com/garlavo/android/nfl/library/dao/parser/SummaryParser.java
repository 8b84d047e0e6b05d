/*
 * Parses a game summary from a URL and returns only the plays whose scoring type is non-blank and
 * not in the excluded set, "pat" or "pat2", matched case-insensitively. The result is null when
 * there is no summary or it has no plays. Otherwise the returned array may be empty.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.android.nfl.library.bean.game.pbp.GameSummary;
import com.garlavo.android.nfl.library.bean.game.pbp.SummaryPlay;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class SummaryParser
{

    /**
     * Entries must be lowercase, because each scoring type is lowercased before the lookup.
     */
    private static final HashSet<String> FILTER_TYPES = new HashSet<String>();

    static
    {
        // scoring types left out of the summary
        FILTER_TYPES.add("pat");
        FILTER_TYPES.add("pat2");
    }

    public static SummaryPlay[] parse(final String subUrl)
    {

        final GameSummary summary = CommonParser.parse(subUrl, new GameSummary());
        if (null == summary)
        {
            return null;
        }
        final SummaryPlay[] plays = summary.getPlays();
        if (null != plays && plays.length > 0)
        {
            // The list's initial capacity is the full play count, since the filtered result can
            // never be larger.
            final ArrayList<SummaryPlay> filterPlays = new ArrayList<SummaryPlay>(plays.length);
            for (SummaryPlay play : plays)
            {
                final String type = play.getScoringType();
                // Plays whose scoring type StringUtil.isAllBlankSpace reports as blank are
                // dropped.
                if (StringUtil.isAllBlankSpace(type))
                {
                    continue;
                }
                // Lowercasing with Locale.US makes "PAT" become "pat" whatever the device locale
                // is, so the set lookup matches.
                final String lower = type.toLowerCase(Locale.US);
                if (FILTER_TYPES.contains(lower))
                {
                    continue;
                }
                filterPlays.add(play);
            }
            // If every play is filtered out, this returns an empty array, unlike the null returned
            // when the summary had no plays.
            return filterPlays.toArray(new SummaryPlay[filterPlays.size()]);
        }
        return null;
    }
}
