/*
 * Resolves the stream URL for a single play. Coaches-film plays skip the geo check and get a coach
 * URL built from game id, date, play id and bitrate. Other plays are geo-checked first and, if
 * allowed, get the game stream URL for live or archive video. The blackout flag is reset at the
 * start of each loadResult call.
 */
package com.garlavo.android.nfl.library.bean.stream.impl;

import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.stream.StreamContext;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamResult;
import com.garlavo.android.nfl.library.bean.stream.StreamType;
import com.garlavo.android.nfl.library.dao.parser.CheckGeoParser;

public class PbpStreamRequest extends StreamRequest {
    private static final boolean CHECK_GEO = true;
    public final String awayTeam;
    public final String homeTeam;
    public final String gameDate;
    public final boolean isLive;
    public final StreamType streamType;
    public final String gameId;
    public final int bitrate;
    public final boolean isCoachFilm;
    public final String playId;
    private boolean isVIP;

    public PbpStreamRequest(final StreamContext context, final String gameId, final String awayTeam,
                            final String homeTeam, final String gameDate, final String playId, final boolean isLive, final boolean isCoachFilm, final int bitrate, final boolean isVIP) {
        super(context);
        this.gameId = gameId;
        this.awayTeam = awayTeam;
        this.homeTeam = homeTeam;
        this.gameDate = gameDate;
        this.playId = playId;

        this.isLive = isLive;
        this.isCoachFilm = isCoachFilm;
        this.bitrate = bitrate;
        this.isVIP = isVIP;
        // Used only on the non-coach path. Live plays ask for LIVE_VIDEO and all others for
        // ARCHIVE_VIDEO.
        this.streamType = (isLive ? StreamType.LIVE_VIDEO : StreamType.ARCHIVE_VIDEO);
    }

    @Override
    public void loadResult(final StreamResult result) {
        result.isGeoBlackout = false;
        // The !isCoachFilm test comes first, so coach film is never geo-blocked. For example, with
        // isCoachFilm false and a failed check, isGeoBlackout becomes true and streamUrl is left
        // unset.
        if (!isCoachFilm && CHECK_GEO && !CheckGeoParser.checkLocation(gameId, isVIP)) {
            result.isGeoBlackout = true;
        } else if (isCoachFilm) {
            result.streamUrl = getCoachUrl(context, gameId, gameDate, playId, bitrate);
        } else {
            result.streamUrl = NFLAccountManager.getGameStreamUrl(context, gameId, streamType
                    , null);
        }
    }

    /**
     * A null date gives a null URL. Otherwise the date is trimmed and its dashes become slashes,
     * the same reshaping GameCoachStreamRequest applies before calling getCoachUrl.
     */
    private static final String getCoachUrl(final StreamContext context, final String gameId, String date, final String playId, final int bitrate) {
        if (date == null) {
            return null;
        } else {
            date = date.trim().replace('-', '/');
            return NFLAccountManager.getCoachUrl(context, gameId, date, playId, String.valueOf(bitrate));
        }
    }
}
