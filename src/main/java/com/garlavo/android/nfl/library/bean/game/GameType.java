/*
 * Lists three game content types: BROADCAST, CONDENSED and COACH_FILM.
 */
package com.garlavo.android.nfl.library.bean.game;

public enum GameType {
    BROADCAST,
    CONDENSED,
    COACH_FILM;
}
