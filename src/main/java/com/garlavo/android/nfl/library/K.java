/*
 * Groups the keys used to pass extras between components, one nested enum per feature, and each
 * enum implements ExtraKey. The same constant name, such as ACTION, GAME or SEASON, appears in
 * several enums. These are separate constants of separate types, so picking the enum picks the
 * key. Inserting a constant in the middle of a list changes the ordinals of the constants after
 * it.
 */
package com.garlavo.android.nfl.library;

import com.garlavo.common.application.extra.ExtraKey;

public final class K
{

    /**
     * The main screen has only one key, a flag saying whether a usable location is known.
     */
    public static enum MAIN implements ExtraKey
    {

        HAS_VALID_LOCATION;
    };

    public static enum GAMES implements ExtraKey
    {

        /**
         * Game screen keys; SEASON and WEEK repeat here and in COUNTDOWN and FULLSCREEN as
         * distinct constants.
         */
        GAME, SEASON, WEEK, GAME_ID, TABLET, FULL_SCREEN, SELECTED, AUTO_PLAY;
    };

    /**
     * Whether notify view invalidate, that is, refresh view data.
     * 
     * @see #KEY_NO_GAMES
     */
    public static enum GAMES_SCHEDULE implements ExtraKey
    {

        /**
         * Asks the receiving view to refresh its data.
         */
        NOTIFY_DATA_SET_CHANGED,
        KEY_GAMES,
        KEY_REDZONE,
        KEY_NO_GAMES;
    }

    public static enum GAME_REWIND_BLOCK implements ExtraKey
    {

        /**
         * Names the action that the block is sent with.
         */
        ACTION,
        // send the block when user triggered the push post directly.
        BLOCK;
    }

    public static enum WEBVIEW implements ExtraKey
    {

        BROWSER_URL, BROWSER_NEED_NAVIGATION, BROWSER_NEED_EXTRA_BROWSER_BTN;
    }

    public static enum VIDEO implements ExtraKey
    {

        /**
         * The largest key set, spanning stream URL, window mode, game documents with list and
         * index, coach film id and bitrate, network archive id, start time and casting.
         */
        URL, ACTION_STOP, LIVE_STREAM, WINDOW_MODE, VIDEO_TYPE, SEASON, WEEK, SUPPORT_LANDSCAPE_FULLSCREEN, REDZONE_WEEK, GAME_ID, GAME_DOC,
        GAME_DOC_LIST, GAME_DOC_INDEX, ARGUMENTS, COACH_FILM, OPTION_NAME, NETWORK_ARCHIVE_ID,
        GAME, CHECK_TAB_ID, COACH_FILM_BITREATE, COACH_FILM_ID, HIDE_FULLSCREEN, START_TIME, AUTO_PLAY, CASTING_IGNORE;
    }

    public static enum MESSAGE implements ExtraKey
    {

        /**
         * The first two constants carry the content itself; the constants after them trigger
         * account, package and purchase flows, with SKU naming the item.
         */
        MESSAGE, WEB_VIEW,

        ACTION_SHOW_ACCOUNT, SHOW_PACKAGES, SHOW_PURCHASE, SKU,

        ACTION_CLOSED_MESSAGE;
    }

    public static enum ACCOUNT implements ExtraKey
    {

        /**
         * Holds sign-in credentials (USERNAME, PASSWORD, AUTO_SIGNIN) alongside package and team
         * selection keys.
         */
        IS_FREE, TEAM_ABBR, PRODUCTS, PACKAGE_ID, PACKAGE_NAME, PACKAGE, USERNAME, PASSWORD, AUTO_SIGNIN;
    }

    public static enum ACCOUNT_RECEIVER implements ExtraKey
    {

        /**
         * Shared action key for the receiver; the constants after it name the pages and the video
         * request it can carry.
         */
        ACTION,
        // navigate to account. in the MessageCenterLayer
        SHOW_ACCOUNT_PAGE, SHOW_ACCOUNT_PACKAGES, SHOW_ACCOUNT_PURCHASE, PURCHASE_SKU,
        // play video by user choose.
        PLAY_VIDEO;
    }

    public static enum SHOW_ACCOUNT_PAGE_RECEIVER implements ExtraKey
    {

        ACTION,

        SHOW_PLAYOFF;
    }

    public static enum PREGAME_READY_RECEIVER implements ExtraKey
    {

        ACTION, GAME;
    }

    public static enum SCORES_RECEIVER implements ExtraKey
    {

        ACTION, SHOW_SCORE;
    }

    public static enum FAVORITE_TEAMS_RECEIVER implements ExtraKey
    {

        ACTION;
    }

    public static enum PACKAGEINFO implements ExtraKey
    {

        PACKAGES_INFO;
    }

    public static enum FREEGAME implements ExtraKey
    {

        /**
         * Opens the freegame view itself; the next constant moves on from that view to the game
         * pager.
         */
        ACTION_SHOW_FREEGAME_VIEW,
        /**
         * navigate to the week for freegame game. that is, navigate from freegame view to game pager.
         */
        ACTION_SHOW_FREEGAME_PAGE,
        /**
         * receiver freegame notification.
         */
        ACTION_NOTIFICATION;
    }

    public static enum DIALOG implements ExtraKey
    {

        MESSAGE;
    }

    public static enum CLOSEDCAPTION implements ExtraKey
    {

        ACTION;
    }

    public static enum COUNTDOWN implements ExtraKey
    {

        GAME, WEEK, SEASON, TIME;
    }

    public static enum FULLSCREEN implements ExtraKey
    {

        SEASON, WEEK, GAME, CURRENT_WEEK, CHECKED_ID, ARGUMENTS, REDZONE;
    }

    public static enum NETWORK implements ExtraKey
    {

        /**
         * AUTO_PLAY and FULLSCREEN are separate from the same-named constants in VIDEO and
         * REDZONE.
         */
        ARCHIVE_SHOW, ARCHIVE_PROGRAM, GUIDE, AUTO_PLAY, SELECTABLE, FULLSCREEN;
    }

    public static enum REDZONE implements ExtraKey
    {

        FULLSCREEN, REDZONE;
    }

    public static enum SETTINGS implements ExtraKey
    {

        LOCALE_TIME, SIGNIN;
    }

    public static enum FANTASY implements ExtraKey
    {
        USER_GAMES;
    }

    public static enum SEARCH implements ExtraKey
    {
        /**
         * Keys for the current and next play's title and description; no semicolon is needed
         * because the enum has no body.
         */
        PLAY_TITLE, PLAY_DESCRIPITON, NEXT_PLAY_TITLE, NEXT_PLAY_DESCRIPTION
    }
}
