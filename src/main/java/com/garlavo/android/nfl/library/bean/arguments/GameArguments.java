/*
 * Immutable view of a game screen's inputs. The bundle from createBundle supplies season, week,
 * game and the full-screen and tablet flags. The live and blackout flags are derived from the game
 * rather than stored. supportCoach comes from ConfigManager at construction time. The second
 * factory copies an existing instance around a new game.
 */
package com.garlavo.android.nfl.library.bean.arguments;

import android.os.Bundle;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.config.ConfigManager;

public class GameArguments {
    public final String season;
    public final String week;
    public final Game game;
    public final boolean isLive;
    public final boolean isBlockout;
    public final boolean fullscreenMode;
    public final boolean tablet;
    public final boolean supportCoach;

    public static GameArguments newInstance(Bundle arguments) {
        // Null in gives null out, so the constructor's hasBundle checks are always true on this
        // path.
        return arguments != null ? new GameArguments(arguments) : null;
    }

    public static GameArguments newInstance(GameArguments arguments, Game newGame) {
        return arguments != null ? new GameArguments(arguments, newGame) : null;
    }

    public static Bundle createBundle(String season, String week, Game game) {
        // Defaults both flags to false.
        return createBundle(season, week, game, false, false);
    }

    public static Bundle createBundle(String season, String week, Game game, boolean isInFullScreen, boolean isTablet) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(Extras.key(K.GAMES.GAME), game);
        // Season is stored as a serializable String and still read back with getString.
        bundle.putSerializable(Extras.key(K.GAMES.SEASON), season);
        bundle.putString(Extras.key(K.GAMES.WEEK), week);
        bundle.putBoolean(Extras.key(K.GAMES.FULL_SCREEN), isInFullScreen);
        bundle.putBoolean(Extras.key(K.GAMES.TABLET), isTablet);
        return bundle;
    }

    private GameArguments(Bundle arguments) {
        boolean hasBundle = arguments != null;
        season = hasBundle ? arguments.getString(Extras.key(K.GAMES.SEASON)) : null;
        week = hasBundle ? arguments.getString(Extras.key(K.GAMES.WEEK)) : null;
        game = hasBundle ? (Game)arguments.getSerializable(Extras.key(K.GAMES.GAME)) : null;
        // Derived from the game each time an instance is built, so it reflects the game's state at
        // construction.
        isLive = game != null && game.isLive();
        isBlockout = game != null && game.isAudioGame();
        fullscreenMode = hasBundle && arguments.getBoolean(Extras.key(K.GAMES.FULL_SCREEN));
        tablet = hasBundle && arguments.getBoolean(Extras.key(K.GAMES.TABLET));
        // Read from config with true as the default whenever no value is set, and parsed to a
        // boolean.
        supportCoach = ParseUtil.parseBoolean(ConfigManager.getValue("supportCoach", true));
    }

    /**
     * Keeps the base's season, week, flags and config value, but recomputes isLive and isBlockout
     * from the new game. A null newGame makes both false.
     */
    private GameArguments(GameArguments base, Game newGame) {
        season = base.season;
        week = base.week;
        game = newGame;
        isLive = game != null && game.isLive();
        isBlockout = game != null && game.isAudioGame();
        fullscreenMode = base.fullscreenMode;
        tablet = base.tablet;
        supportCoach = base.supportCoach;
    }
}
