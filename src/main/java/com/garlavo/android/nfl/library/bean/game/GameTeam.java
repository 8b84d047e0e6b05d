/*
 * Holds one team of a game as parsed; Game requires a non-blank id and reads b == 1 in
 * parseRedzone to choose which team is named first.
 */
package com.garlavo.android.nfl.library.bean.game;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

public class GameTeam implements CommonParser.IXMLObject, Serializable {
    private static final long serialVersionUID = 2358886535073899973L;

    private String id;
    private String p;
    private int b;

    public int getB() {
        return b;
    }

    public String getP() {
        return p;
    }

    public String getId() {
        return id;
    }
}
