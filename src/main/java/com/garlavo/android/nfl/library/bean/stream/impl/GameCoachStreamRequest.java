/*
 * Builds a coaches-film stream URL for a game from the game's date, an id, a bitrate and the
 * shared context. CHECK_GEO is the constant false, so the condition in loadResult is always false.
 * It therefore always takes the else branch, clears isGeoBlackout on the result and stores the
 * coach URL.
 */
package com.garlavo.android.nfl.library.bean.stream.impl;

import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.dao.parser.CheckGeoParser;

public class GameCoachStreamRequest extends StreamRequest {
    private static final boolean CHECK_GEO = false;
    public static final int DEFAULT_BITRATE = 800;
    public static final int DEFAULT_BITRATE_TABLET = 1600;
    public final Game game;
    public final int id;
    public final int bitrate;
    public final boolean isVIP;

    public GameCoachStreamRequest(StreamContext context, Game game, int id, boolean isVIP, int bitrate) {
        super(context);
        this.id = id;
        this.game = game;
        this.isVIP = isVIP;
        this.bitrate = bitrate;
    }

    @Override
    public void loadResult(StreamResult result) {
        boolean isGeoBlackout = false;
        // && short-circuits on the false CHECK_GEO, so checkLocation and CheckGeoParser are never
        // called here.
        if (CHECK_GEO && !checkLocation(game, isVIP)) {
            isGeoBlackout = true;
        } else {
            result.isGeoBlackout = isGeoBlackout;
            result.streamUrl = getCoachUrl(context, game, id, bitrate);
        }
    }

    private static final boolean checkLocation(Game game, boolean isVIP) {
        return game == null
                ? true
                : CheckGeoParser.checkLocation(game.getId(), isVIP);
    }

    /**
     * Returns null when the game has no date. Otherwise it trims the date and replaces each dash
     * with a slash, so a value shaped YYYY-MM-DD is sent as YYYY/MM/DD. game must not be null,
     * because getD is called on it directly.
     */
    private static final String getCoachUrl(StreamContext context, Game game, int id, int bitrate) {
        String date = game.getD();
        if (date == null) {
            return null;
        }
        date = date.trim().replace('-', '/');
        return NFLAccountManager.getCoachUrl(context, game.getId(), date
                , String.valueOf(id), String.valueOf(bitrate));
    }
}
