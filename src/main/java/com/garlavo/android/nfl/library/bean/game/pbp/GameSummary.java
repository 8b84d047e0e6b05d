/*
 * Holds a game's summary plays, which the common parser fills by mapping each "play" element into
 * the plays array.
 */
package com.garlavo.android.nfl.library.bean.game.pbp;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class GameSummary implements CommonParser.IXMLObject {

    @AutoFill(key = "play")
    private SummaryPlay[] plays;

    public SummaryPlay[] getPlays() {
        return plays;
    }
}
