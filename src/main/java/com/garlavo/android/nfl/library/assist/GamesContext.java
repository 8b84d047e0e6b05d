/*
 * Plain mutable class with public fields, passed by reference, so a change made by one page or row
 * is seen by every holder of the same instance. Nothing here checks the values or gives them
 * defaults beyond Java's false and null.
 */
package com.garlavo.android.nfl.library.assist;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;

import com.garlavo.android.nfl.library.bean.game.Game;

/**
 * State shared by the schedule's week pages and their GamesAdapter rows: the account flags, the
 * display settings, the texts and colours of a row and the selected game.
 */
public class GamesContext {
    public boolean selectable;
    public boolean isWatchingFreeGame;
    public boolean isVip;
    public boolean isGbBlackout;
    public boolean localeTime;
    public boolean showScores;
    public LayoutInflater layoutInflater;
    public String redzoneFormat;
    public ColorStateList colorStateList_Normal;
    public ColorStateList colorStateList_Winner;
    public String[] periodTexts;
    /**
     * Null until a game is assigned.
     */
    public Game game;
}
