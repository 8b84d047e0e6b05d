/*
 * Moves full-screen state through a Bundle: season, week, game, a current-week flag, a checked
 * radio id and an optional RedZone week. The three builders write different subsets of the
 * FULLSCREEN keys, and newInstance(Bundle) reads all of them back into an immutable holder. Absent
 * keys come back as null, false or 0.
 */
package com.garlavo.android.nfl.library.bean.arguments;

import android.os.Bundle;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks.RedZoneWeek;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.common.application.extra.Extras;

public class FullScreenArguments {
    public final String season;
    public final String week;
    public final Game game;
    public final boolean isCurWeek;
    public final int checkRadioId;
    public final RedZoneWeek redzoneWeek;

    private FullScreenArguments(String season, String week, Game game, boolean isLive, int checkRadioId, RedZoneWeek redzoneWeek) {
        this.season = season;
        this.week = week;
        this.game = game;
        // The isLive argument is stored as isCurWeek.
        this.isCurWeek = isLive;
        this.checkRadioId = checkRadioId;
        this.redzoneWeek = redzoneWeek;
    }

    /**
     * The bundle must not be null. A bundle from createLiveBundle yields null season, week and
     * game, while one from createBundle yields a null redzoneWeek. A missing checked id reads as
     * 0.
     */
    public static FullScreenArguments newInstance(Bundle bundle) {
        String season = bundle.getString(Extras.key(K.FULLSCREEN.SEASON));
        String week = bundle.getString(Extras.key(K.FULLSCREEN.WEEK));
        Game game = (Game)bundle.getSerializable(Extras.key(K.FULLSCREEN.GAME));
        RedZoneWeek redzoneWeek = (RedZoneWeek)bundle.getSerializable(Extras.key(K.FULLSCREEN.REDZONE));
        boolean isLive = bundle.getBoolean(Extras.key(K.FULLSCREEN.CURRENT_WEEK));
        int checkRadioId = bundle.getInt(Extras.key(K.FULLSCREEN.CHECKED_ID));

        return new FullScreenArguments(season, week, game, isLive, checkRadioId, redzoneWeek);
    }

    /**
     * Builds directly from values without a bundle, so redzoneWeek is always null.
     */
    public static FullScreenArguments newInstance(String season, String week, Game game, boolean isLive, int checkRadioId) {
        return new FullScreenArguments(season, week, game, isLive, checkRadioId, null);
    }

    public static Bundle createBundle(String season, String week, Game game, boolean isLive, int checkRadioId) {
        Bundle bundle = new Bundle();
        // Season and week go in as serializables, but they are Strings, so getString in
        // newInstance reads them back.
        bundle.putSerializable(Extras.key(K.FULLSCREEN.SEASON), season);
        bundle.putSerializable(Extras.key(K.FULLSCREEN.WEEK), week);
        bundle.putSerializable(Extras.key(K.FULLSCREEN.GAME), game);
        bundle.putBoolean(Extras.key(K.FULLSCREEN.CURRENT_WEEK), isLive);
        bundle.putInt(Extras.key(K.FULLSCREEN.CHECKED_ID), checkRadioId);
        return bundle;
    }

    /**
     * Flags the current week and uses -1 as the checked id, which keeps it apart from the default
     * 0 returned for a missing key.
     */
    public static Bundle createLiveBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(Extras.key(K.FULLSCREEN.CURRENT_WEEK), true);
        bundle.putInt(Extras.key(K.FULLSCREEN.CHECKED_ID), -1);
        return bundle;
    }

    /**
     * Same as createLiveBundle but also stores the RedZone week, which must be serializable.
     */
    public static Bundle createRedzoneBundle(RedZoneWeek redzoneWeek) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(Extras.key(K.FULLSCREEN.CURRENT_WEEK), true);
        bundle.putInt(Extras.key(K.FULLSCREEN.CHECKED_ID), -1);
        bundle.putSerializable(Extras.key(K.FULLSCREEN.REDZONE), redzoneWeek);
        return bundle;
    }
}
