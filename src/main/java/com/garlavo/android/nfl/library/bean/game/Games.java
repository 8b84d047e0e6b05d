/*
 * Holds one parsed schedule page of games with its season, type and week, and prepares the games
 * through initialize. initialize runs each Game's initialize with the page's playoff flag, drops
 * the games that fail or are ignored, numbers the rest in order and replaces the array with them.
 */
package com.garlavo.android.nfl.library.bean.game;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Set;

public class Games implements CommonParser.IXMLObject, Serializable {
    private static final long serialVersionUID = 1L;

    private static final String TYPE_PRO = "PRO";
    private static final String TYPE_POST = "POST";

    private String season;
    private String type;
    private int week;

    @AutoFill(key = "game", path = "games") private Game[] games;

    public boolean initialize(String[] gameBlocking, String season, boolean isCurrentSeason, boolean isCurrentWeek, boolean withGeo, Set<String> ignorable) {
        // The caller's season is used only when the response gave none.
        if(StringUtil.isAllBlankSpace(this.season))
            this.season = season;

        if(games == null || games.length <= 0)
            return false;

        ArrayList<Game> result = new ArrayList<Game>();

        Game g;
        int index = 0;
        // A type of PRO or POST, in any case, marks every game on the page as a playoff game.
        boolean isPlayoff = isPlayoff();

        for (int i = 0, l = games.length; i < l; i++) {
            g = games[i];

            // Null games, games that fail initialize and games whose id is in ignorable are
            // dropped; the ignorable check runs after initialize, so an ignored game is still
            // initialized.
            if(g == null || !g.initialize(gameBlocking, isPlayoff, isCurrentSeason, isCurrentWeek, withGeo) || (ignorable != null && ignorable.contains(g.getId())))
                continue;

            // Indexes count only the kept games, so they run from 0 without gaps.
            g.setListIndex(index++);
            result.add(g);
        }

        int l = result.size();

        if(l > 0) {
            games = new Game[l];

            for (int i = 0; i < l; i++) {
                g = result.get(i);
                games[i] = g;
            }

            return true;
        }

        // When no game is kept, the array is left as it was and false is returned.
        return false;
    }

    public String getSeason() {
        return season;
    }

    public int getWeek() {
        return week;
    }

    public Game[] getGames() {
        return games;
    }

    private boolean isPlayoff() {
        return TYPE_PRO.equalsIgnoreCase(type) || TYPE_POST.equalsIgnoreCase(type);
    }
}
