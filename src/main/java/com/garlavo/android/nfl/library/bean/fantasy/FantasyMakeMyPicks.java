/*
 * Holds three strings from an XML reply: status, week and player id. The class has no setters or
 * constructor arguments, so nothing in it assigns them.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.common.parser.CommonParser;

public class FantasyMakeMyPicks implements CommonParser.IXMLObject {

    private String status;
    private String week;
    private String playerId;

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @return the week
     */
    public String getWeek() {
        return week;
    }

    /**
     * @return the playerId
     */
    public String getPlayerId() {
        return playerId;
    }

}
