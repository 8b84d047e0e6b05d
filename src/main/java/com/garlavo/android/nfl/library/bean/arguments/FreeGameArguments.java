/*
 * Carries three strings (season, week and game id) between components through a Bundle.
 * createArguments writes them under the GAMES extra keys, and newInstance reads the same keys back
 * into an immutable holder.
 */
package com.garlavo.android.nfl.library.bean.arguments;

import android.os.Bundle;

import com.garlavo.android.nfl.library.K;
import com.garlavo.common.application.extra.Extras;

public class FreeGameArguments {
    public final String season;
    public final String week;
    public final String gameId;

    /**
     * Returns null when the bundle is null or any of the three values is missing. An instance
     * therefore always has all three fields set, and callers must check for null.
     */
    public static FreeGameArguments newInstance(Bundle bundle) {
        FreeGameArguments arguments = null;
        String season = bundle != null ? bundle.getString(Extras.key(K.GAMES.SEASON)) : null;
        String week = bundle != null ? bundle.getString(Extras.key(K.GAMES.WEEK)) : null;
        String gameId = bundle != null ? bundle.getString(Extras.key(K.GAMES.GAME_ID)) : null;
        return season == null || week == null || gameId == null ? arguments :
                new FreeGameArguments(season, week, gameId);
    }

    public static Bundle createArguments(String season, String week, String gameId) {
        Bundle bundle = new Bundle();
        bundle.putString(Extras.key(K.GAMES.SEASON), season);
        bundle.putString(Extras.key(K.GAMES.WEEK), week);
        bundle.putString(Extras.key(K.GAMES.GAME_ID), gameId);
        return bundle;
    }

    private FreeGameArguments(String season, String week, String gameId) {
        this.season = season;
        this.week = week;
        this.gameId = gameId;
    }
}
