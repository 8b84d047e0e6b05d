package com.garlavo.android.nfl.library.util;

import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.bean.game.Game;

public class PermissionUtil
{

	/**
	 * Checks the permission for current user by specified game.
	 * 
	 * @param game
	 *            the game that will be played.
	 * @param needCheckMobile
	 *            whether current client needs to check mobile blackout.
	 * @param needCheckOverseas
	 *            whether current client needs to check overseas blackout.
	 */
	public static int checkGamesPermission(final Game game, boolean needCheckMobile, boolean needCheckOverseas)
	{
		return CustomData.getCurrentInstance().getAccount().checkMediaPermission(game, needCheckMobile, needCheckOverseas);
	}

	/**
	 * Checks the permission for current user by specified {@link SearchResult.Doc},
	 * this doc is from the search result.
	 */
	public static int checkPbpPermission(SearchResult.Doc doc, boolean needCheckMobile)
	{
		int permission = CustomData.getCurrentInstance().getAccount().checkMediaPermission(doc, needCheckMobile);
		// When the account returns 0 and the mobile check is on, the result depends only on
		// isCoachesFilm: 0 for coaches film, 5 otherwise.
		return permission==0 && needCheckMobile ? (doc.isCoachesFilm()?0:5) : permission;
	}

	/**
	 * Checks the permission for current user by specified a raw value of id.
	 * 
	 * @param id
	 *            the id of the media to check.
	 * @param needCheckMobile
	 *            whether current client needs to check mobile blackout.
	 */
	public static int checkPermission(int id, boolean needCheckMobile)
	{
		return CustomData.getCurrentInstance().getAccount().checkMediaPermission(id, needCheckMobile);
	}

	/**
	 * This method is used to check permission, see {@link #checkPermission(int, boolean)}
	 * @return {@code true} is permission is OK, {@code false} otherwise.
	 */
	public static boolean checkPermissionAccess(int id, boolean needCheckMobile)
	{
		// 0 is the only value treated as granted.
		return checkPermission(id, needCheckMobile) == 0;
	}
}
