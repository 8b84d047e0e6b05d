/*
 * Parses a play-by-play dataset from a URL, initializes every row and, if asked, also collects the
 * coach rows.
 */
package com.garlavo.android.nfl.library.dao.parser;

import com.garlavo.android.nfl.library.bean.game.pbp.Dataset;
import com.garlavo.android.nfl.library.bean.game.pbp.Row;
import com.garlavo.common.parser.CommonParser;

import java.util.ArrayList;

public class PlayByPlayParser {

    /**
     * Returns null when the feed fails or has no rows. When parseSpecial is false, coach is an
     * empty array, not null.
     */
    public static PlayByPlayResult parse(String url, boolean parseSpecial){
        PlayByPlayResult ret = null;
        Dataset feed = CommonParser.parse(url, new Dataset());
        if (feed != null) {
            Row[] rows = feed.getRow();
            if (rows != null && rows.length > 0) {

                ArrayList<Row> coachList = new ArrayList<Row>();
                for (Row row : rows) {
                    // Each row is initialized before isCoach is checked.
                    row.initialize();
                    if (parseSpecial && row.isCoach()) {
                        coachList.add(row);
                    }
                }

                ret = new PlayByPlayResult(rows, coachList.toArray(new Row[coachList.size()]));
            }
        }

        return ret;
    }

    /**
     * all is the dataset's own row array; coach holds the same row objects in feed order.
     */
    public static class PlayByPlayResult {
        public final Row[] all;
        public final Row[] coach;

        private PlayByPlayResult(Row[] all, Row[] coach) {
            this.all = all;
            this.coach = coach;
        }
    }
}
