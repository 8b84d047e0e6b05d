/*
 * One yes-or-no query that the cast controller dialog puts to a screen before it acts on a click.
 */
package com.garlavo.android.chromecast.interfaces;

/**
 * Implemented by a screen that decides whether a click in the cast controller dialog may open the
 * cast controller activity.
 */
public interface CastControllerClickableListener {

    boolean isCastControllerClickable();

}
