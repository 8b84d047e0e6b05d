/*
 * Resolves the stream URL for a whole game. The constructor fixes the stream type from the game
 * and its live and condensed flags, and decides whether a geo check applies. loadResult then
 * either flags a geo blackout and leaves streamUrl untouched, or requires a stream type and asks
 * NFLAccountManager for the game's URL.
 */
package com.garlavo.android.nfl.library.bean.stream.impl;

import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.bean.stream.StreamType;
import com.garlavo.android.nfl.library.dao.parser.CheckGeoParser;
import com.garlavo.android.nfl.library.util.GamesUtil;
import com.garlavo.common.connection.exception.NotFoundException;

public class GameStreamRequest extends StreamRequest {
    private static final boolean CHECK_GEO = true;
    public final Game game;
    public final StreamType streamType;
    public final String season;
    public final int tabId;
    public final boolean isCheckGeo;
    public final boolean isLive;
    public final boolean isCondense;
    public final boolean isVIP;

    public GameStreamRequest(StreamContext context, Game game, String season, int tabId, boolean
            isLive, boolean isCondense, boolean isVIP) {
        super(context);
        this.isVIP = isVIP;
        this.isLive = isLive;
        this.isCondense = isCondense;
        // The geo check applies only to games whose isWithGeo is false. Because game is
        // dereferenced here, a null game throws during construction.
        isCheckGeo = !game.isWithGeo();
        this.tabId = tabId;
        this.season = season;
        this.game = game;
        streamType = GamesUtil.getStreamType(game, isLive, isCondense);
    }

    @Override
    public void loadResult(StreamResult result) throws NotFoundException {
        // Cleared first, so a StreamResult reused from an earlier request does not keep a stale
        // blackout.
        result.isGeoBlackout = false;
        if (CHECK_GEO && isCheckGeo && !checkLocation(game, isVIP)) {
            result.isGeoBlackout = true;
        } else {
            // A null type from GamesUtil.getStreamType is reported as NotFoundException before any
            // URL lookup is attempted.
            if (streamType == null) {
                throw new NotFoundException("Bad stream type.");
            }
            result.streamUrl = NFLAccountManager.getGameStreamUrl(context, game.getId(), streamType, null);
        }
    }

    /**
     * A null game counts as passing the check. CheckGeoParser is consulted only with a real game
     * id.
     */
    private static final boolean checkLocation(Game game, boolean isVIP) {
        return game == null
                ? true
                : CheckGeoParser.checkLocation(game.getId(), isVIP);
    }
}
