/*
 * Holds the home and away teams of a game's statistics; the away team is filled from the parser's
 * "visitorTeam" element.
 */
package com.garlavo.android.nfl.library.bean.game.pbp;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class Statistics implements CommonParser.IXMLObject {

    @AutoFill(key = "visitorTeam")
    private Team awayTeam;

    private Team homeTeam;

    public Team getHomeTeam() {
        return homeTeam;
    }

    public Team getAwayTeam() {
        return awayTeam;
    }

}
