/*
 * Builds and parses the Bundle that describes a video to play. Each create* factory fills one
 * playback mode (play-by-play, full or condensed game, coach film, network live or archive,
 * RedZone) with a VIDEO_TYPE tag and only the keys that mode needs. The constructor reads every
 * key back, so keys a factory never wrote arrive as null, 0 or false. Writers and reader must use
 * the same K.VIDEO constants through Extras.key for values to survive the trip.
 */
package com.garlavo.android.nfl.library.bean.arguments;

import android.os.Bundle;

import com.garlavo.android.nfl.library.K;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks.RedZoneWeek;
import com.garlavo.android.nfl.library.bean.SearchResult.Doc;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.util.GamesUtil;
import com.garlavo.android.nfl.library.util.ViewUtil;
import com.garlavo.common.application.extra.Extras;

import java.util.ArrayList;

public class VideoArguments {

    /**
     * Tags written under VIDEO_TYPE so the reader can tell which factory built the bundle; each
     * value is distinct.
     */
    public static final int VIDEO_TYPE_PBP = 11;
    public static final int VIDEO_TYPE_NETWORK = 22;
    public static final int VIDEO_TYPE_REDZONE = 33;
    public static final int VIDEO_TYPE_NETWORK_ARCHIVE = 44;
    public static final int VIDEO_TYPE_GAMES_COACH_FILM = 55;
    public static final int VIDEO_TYPE_GAMES = 66;
    public static final int VIDEO_TYPE_GAMES_CONDENSED = 77;
    /**
     * Fixed option names; OPTION_NETWORK is what createNetworkLiveArguments stores as the option
     * name.
     */
    public static final String OPTION_NETWORK = "NFL Network";
    public static final String OPTION_REDZONE = "NFL Redzone";

    public final String season;
    public final String week;
    public final Doc gameDoc;
    public final boolean isLive;
    public final String optionName;
    public final RedZoneWeek redzoneWeek;
    public final boolean windowMode;
    public final boolean hideFullscreen;
    /**
     * One of the VIDEO_TYPE_* tags for bundles built here; 0 when the key is absent.
     */
    public final int videoType;
    public final int checkId;
    public final boolean isCoachFilm;
    public final String networkArchiveId;
    public final int coachFilmId;
    public final Game game;
    public final boolean igoreCastingVideo;
    public final int bitrate;
    public final int startTime;
    public final boolean supportLandscapeFullscreen;
    public final boolean autoPlay;

    /**
     * Reads each field by its key. Bundle getters return null for absent strings and serializables
     * and 0 or false for absent primitives, so a bundle from createNetworkLiveArguments, for
     * example, leaves season, game and gameDoc null and checkId 0. A value of another type stored
     * under a serializable key fails the cast with ClassCastException.
     */
    public VideoArguments(Bundle bundle) {
        String key = Extras.key(K.VIDEO.SEASON);
        season = bundle.getString(key);
        key = Extras.key(K.VIDEO.WEEK);
        week = bundle.getString(key);
        key = Extras.key(K.VIDEO.GAME_DOC);
        gameDoc = (Doc) bundle.getSerializable(key);
        key = Extras.key(K.VIDEO.LIVE_STREAM);
        isLive = bundle.getBoolean(key);
        key = Extras.key(K.VIDEO.HIDE_FULLSCREEN);
        hideFullscreen = bundle.getBoolean(key);
        key = Extras.key(K.VIDEO.WINDOW_MODE);
        windowMode = bundle.getBoolean(key);
        key = Extras.key(K.VIDEO.REDZONE_WEEK);
        redzoneWeek = (RedZoneWeek) bundle.getSerializable(key);
        key = Extras.key(K.VIDEO.VIDEO_TYPE);
        videoType = bundle.getInt(key);
        key = Extras.key(K.VIDEO.CHECK_TAB_ID);
        checkId = bundle.getInt(key);
        key = Extras.key(K.VIDEO.COACH_FILM);
        isCoachFilm = bundle.getBoolean(key);
        key = Extras.key(K.VIDEO.OPTION_NAME);
        optionName = bundle.getString(key);
        key = Extras.key(K.VIDEO.NETWORK_ARCHIVE_ID);
        networkArchiveId = bundle.getString(key);
        key = Extras.key(K.VIDEO.GAME);
        game = (Game) bundle.getSerializable(key);
        key = Extras.key(K.VIDEO.COACH_FILM_ID);
        coachFilmId = bundle.getInt(key);
        key = Extras.key(K.VIDEO.START_TIME);
        startTime = bundle.getInt(key);
        key = Extras.key(K.VIDEO.SUPPORT_LANDSCAPE_FULLSCREEN);
        supportLandscapeFullscreen = bundle.getBoolean(key);
        key = Extras.key(K.VIDEO.AUTO_PLAY);
        // The explicit false defaults equal what getBoolean returns for absent keys anyway.
        autoPlay = bundle.getBoolean(key, false);
        key = Extras.key(K.VIDEO.CASTING_IGNORE);
        igoreCastingVideo = bundle.getBoolean(key, false);
        // Bitrate is not taken from the bundle; every instance gets 800.
        bitrate = 800;
    }

    public static VideoArguments newInstance(Bundle bundle) {
        return new VideoArguments(bundle);
    }

    public static Bundle createGamesArguments(String season, String week, Game game, boolean isLive, String optionName, int checkId, boolean windowMode) {
        // The tab id picks condensed replays: when ViewUtil.isCondensed(checkId) is true the type
        // becomes VIDEO_TYPE_GAMES_CONDENSED (77), otherwise VIDEO_TYPE_GAMES (66).
        boolean condensed = ViewUtil.isCondensed(checkId);
        Bundle bundle = new Bundle();
        String key = Extras.key(K.VIDEO.SEASON);
        bundle.putString(key, season);
        key = Extras.key(K.VIDEO.WEEK);
        bundle.putString(key, week);
        key = Extras.key(K.VIDEO.GAME);
        // Games store the Game object under GAME rather than a Doc under GAME_DOC, so the reader's
        // gameDoc is null for these bundles.
        bundle.putSerializable(key, game);
        key = Extras.key(K.VIDEO.LIVE_STREAM);
        bundle.putBoolean(key, isLive);
        key = Extras.key(K.VIDEO.OPTION_NAME);
        bundle.putString(key, optionName);
        key = Extras.key(K.VIDEO.VIDEO_TYPE);
        bundle.putInt(key, (condensed ? VIDEO_TYPE_GAMES_CONDENSED : VIDEO_TYPE_GAMES));
        key = Extras.key(K.VIDEO.WINDOW_MODE);
        bundle.putBoolean(key, windowMode);
        key = Extras.key(K.VIDEO.CHECK_TAB_ID);
        bundle.putInt(key, checkId);
        // Full game playback always allows fullscreen, whatever windowMode is.
        key = Extras.key(K.VIDEO.HIDE_FULLSCREEN);
        bundle.putBoolean(key, false);
        return bundle;
    }

    /**
     * Coach film stores coachFilmId but no week or tab id, so the reader sees week as null and
     * checkId as 0.
     */
    public static Bundle createGamesCoachFilmArguments(String season, Game game, boolean isLive, String optionName, int coachFilmId, boolean windowMode) {
        Bundle bundle = new Bundle();
        String key = Extras.key(K.VIDEO.SEASON);
        bundle.putString(key, season);
        key = Extras.key(K.VIDEO.GAME);
        bundle.putSerializable(key, game);
        key = Extras.key(K.VIDEO.LIVE_STREAM);
        bundle.putBoolean(key, isLive);
        key = Extras.key(K.VIDEO.VIDEO_TYPE);
        bundle.putInt(key, VIDEO_TYPE_GAMES_COACH_FILM);
        key = Extras.key(K.VIDEO.OPTION_NAME);
        bundle.putString(key, optionName);
        key = Extras.key(K.VIDEO.WINDOW_MODE);
        bundle.putBoolean(key, windowMode);
        key = Extras.key(K.VIDEO.COACH_FILM);
        // Fixed true here, unlike the play-by-play factories, where the caller decides.
        bundle.putBoolean(key, true);
        key = Extras.key(K.VIDEO.COACH_FILM_ID);
        bundle.putInt(key, coachFilmId);
        return bundle;
    }

    /**
     * Defaults hideFullscreen to true, as does the single-Doc overload below.
     */
    public static Bundle createPbpArguments(ArrayList<Doc> list, int index, boolean isLive, String optionName, boolean isCoachFilm, boolean windowMode) {
        return createPbpArguments(list, index, isLive, optionName, isCoachFilm, windowMode, true);
    }

    public static Bundle createPbpArguments(Doc doc, boolean isLive, String optionName, boolean isCoachFilm, boolean windowMode, int startTime) {
        return createPbpArguments(doc, isLive, optionName, isCoachFilm, windowMode, startTime, true);
    }

    /**
     * Single-play variant: stores one Doc with VIDEO_TYPE_PBP and no list or index.
     */
    public static Bundle createPbpArguments(Doc doc, boolean isLive, String optionName, boolean isCoachFilm, boolean windowMode, int startTime, boolean hideFullscreen) {
        Bundle bundle = new Bundle();
        String key = Extras.key(K.VIDEO.GAME_DOC);
        bundle.putSerializable(key, doc);
        key = Extras.key(K.VIDEO.LIVE_STREAM);
        bundle.putBoolean(key, isLive);
        key = Extras.key(K.VIDEO.OPTION_NAME);
        bundle.putString(key, optionName);
        key = Extras.key(K.VIDEO.VIDEO_TYPE);
        bundle.putInt(key, VIDEO_TYPE_PBP);
        key = Extras.key(K.VIDEO.WINDOW_MODE);
        bundle.putBoolean(key, windowMode);
        key = Extras.key(K.VIDEO.COACH_FILM);
        bundle.putBoolean(key, isCoachFilm);
        key = Extras.key(K.VIDEO.HIDE_FULLSCREEN);
        bundle.putBoolean(key, hideFullscreen);
        // The start offset is only kept for plays that are not coach film; for coach film the key
        // is absent and the reader's startTime is 0.
        if (!isCoachFilm) {
            key = Extras.key(K.VIDEO.START_TIME);
            bundle.putInt(key, startTime);
        }
        return bundle;
    }

    /**
     * Multi-play variant: stores the whole list and the index alongside the selected element, so
     * the reader's gameDoc is the item at index. An index outside the list throws
     * IndexOutOfBoundsException from list.get before any bundle is returned. No START_TIME is
     * written, so startTime reads 0.
     */
    public static Bundle createPbpArguments(ArrayList<Doc> list, int index, boolean isLive, String optionName, boolean isCoachFilm, boolean windowMode, boolean hideFullscreen) {
        Bundle bundle = new Bundle();
        String key = Extras.key(K.VIDEO.GAME_DOC_LIST);
        bundle.putSerializable(key, list);
        key = Extras.key(K.VIDEO.GAME_DOC_INDEX);
        // The int is autoboxed to Integer to go in as a Serializable.
        bundle.putSerializable(key, index);
        Doc doc = list.get(index);
        key = Extras.key(K.VIDEO.GAME_DOC);
        bundle.putSerializable(key, doc);
        key = Extras.key(K.VIDEO.LIVE_STREAM);
        bundle.putBoolean(key, isLive);
        key = Extras.key(K.VIDEO.OPTION_NAME);
        bundle.putString(key, optionName);
        key = Extras.key(K.VIDEO.VIDEO_TYPE);
        bundle.putInt(key, VIDEO_TYPE_PBP);
        key = Extras.key(K.VIDEO.WINDOW_MODE);
        bundle.putBoolean(key, windowMode);
        key = Extras.key(K.VIDEO.COACH_FILM);
        bundle.putBoolean(key, isCoachFilm);
        key = Extras.key(K.VIDEO.HIDE_FULLSCREEN);
        bundle.putBoolean(key, hideFullscreen);
        return bundle;
    }

    /**
     * Defaults hideFullscreen to true.
     */
    public static Bundle createNetworkLiveArguments(boolean isLive, boolean windowMode) {
        return createNetworkLiveArguments(isLive, windowMode, true);
    }

    /**
     * Network live always uses OPTION_NETWORK as its option name and needs no season, game or doc.
     */
    public static Bundle createNetworkLiveArguments(boolean isLive, boolean windowMode, boolean hideFullscreen) {
        Bundle bundle = new Bundle();
        String key = Extras.key(K.VIDEO.OPTION_NAME);
        bundle.putString(key, OPTION_NETWORK);
        key = Extras.key(K.VIDEO.LIVE_STREAM);
        bundle.putBoolean(key, isLive);
        key = Extras.key(K.VIDEO.VIDEO_TYPE);
        bundle.putInt(key, VIDEO_TYPE_NETWORK);
        key = Extras.key(K.VIDEO.WINDOW_MODE);
        bundle.putBoolean(key, windowMode);
        key = Extras.key(K.VIDEO.HIDE_FULLSCREEN);
        bundle.putBoolean(key, hideFullscreen);
        return bundle;
    }

    /**
     * Archive playback is never live; id goes under NETWORK_ARCHIVE_ID and name becomes the option
     * name.
     */
    public static Bundle createNetworkArchiveArguments(String season, String id, String name, boolean windowMode) {
        Bundle bundle = new Bundle();
        String key = Extras.key(K.VIDEO.SEASON);
        bundle.putString(key, season);
        key = Extras.key(K.VIDEO.NETWORK_ARCHIVE_ID);
        bundle.putString(key, id);
        key = Extras.key(K.VIDEO.OPTION_NAME);
        bundle.putString(key, name);
        key = Extras.key(K.VIDEO.LIVE_STREAM);
        bundle.putBoolean(key, false);
        key = Extras.key(K.VIDEO.VIDEO_TYPE);
        bundle.putInt(key, VIDEO_TYPE_NETWORK_ARCHIVE);
        key = Extras.key(K.VIDEO.WINDOW_MODE);
        bundle.putBoolean(key, windowMode);
        // hideFullscreen copies windowMode here: windowMode true gives hideFullscreen true, and
        // false gives false.
        key = Extras.key(K.VIDEO.HIDE_FULLSCREEN);
        bundle.putBoolean(key, windowMode);
        return bundle;
    }

    /**
     * Defaults hideFullscreen to true.
     */
    public static Bundle createRedzoneArguments(String season, RedZoneWeek week, boolean windowMode) {
        return createRedzoneArguments(season, week, windowMode, true);
    }

    /**
     * The live flag and option name are both derived from week, so a null week throws
     * NullPointerException at week.isLive().
     */
    public static Bundle createRedzoneArguments(String season, RedZoneWeek week, boolean windowMode, boolean hideFullscreen) {
        Bundle bundle = new Bundle();
        String key = Extras.key(K.VIDEO.SEASON);
        bundle.putString(key, season);
        key = Extras.key(K.VIDEO.REDZONE_WEEK);
        bundle.putSerializable(key, week);
        key = Extras.key(K.VIDEO.LIVE_STREAM);
        // The live state comes from the week itself rather than from a caller flag.
        bundle.putBoolean(key, week.isLive());
        key = Extras.key(K.VIDEO.WINDOW_MODE);
        bundle.putBoolean(key, windowMode);
        key = Extras.key(K.VIDEO.VIDEO_TYPE);
        bundle.putInt(key, VIDEO_TYPE_REDZONE);
        key = Extras.key(K.VIDEO.OPTION_NAME);
        bundle.putString(key, GamesUtil.formatRedzoneOptionanl(week));
        key = Extras.key(K.VIDEO.HIDE_FULLSCREEN);
        bundle.putBoolean(key, hideFullscreen);
        return bundle;
    }
}
