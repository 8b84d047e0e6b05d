/*
 * Orders games for display. Favorite-team rank comes first, then a higher getLevel, then an
 * earlier time, then a smaller list index. The favorite ranks come from SettingsUtil's ordered
 * favorite set and are read once, when the helper is constructed. sort applies this comparator in
 * place through Arrays.sort.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;

import com.garlavo.android.nfl.library.bean.game.Game;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Sort the Games base on multi level. It use {@link SettingsUtil#getFavoriteTeams(android.content.Context)} for sort.
 *
 */

public class GamesHelper implements Comparator<Game>
{

    /**
     * Maps a team id to its position in the favorites list, where 0 is the first favorite. It is
     * null when there are no favorites, so every game then gets NO_LEVEL.
     */
    private final HashMap<String, Integer> mFavoriteTeam;

    /**
     * The rank given to a game with no favorite team; it is larger than any real position, so such
     * games sort after favorites.
     */
    private static final int NO_LEVEL= 100000;
    private static final int EQ = 0;
    /**
     * In Arrays.sort, a negative result puts lhs first, so GT means "lhs comes earlier", not "lhs
     * is larger".
     */
    private static final int GT = -1;
    private static final int LT = 1;

    public GamesHelper(Context context)
    {
        // Should be order
        LinkedHashSet<String> favoriteTeams = SettingsUtil.getFavoriteTeams(context);
        if(favoriteTeams.isEmpty())
        {
            mFavoriteTeam = null;
            return;
        }

        mFavoriteTeam = new HashMap<String, Integer>();
        int i = 0;
        // Iteration follows the LinkedHashSet's order, so the first favorite gets rank 0 and the
        // second gets rank 1.
        for(String team : favoriteTeams)
        {
            mFavoriteTeam.put(team, i);
            i++;
        }
    }

    @Override
    public int compare(Game lhs, Game rhs)
    {

        /*favorite team sort level*/
        int lhsFTLevel = getFavoriteLevel(lhs);    //favorite team level
        int rhsFTLevel = getFavoriteLevel(rhs);

        // Example: with favorites [A, B], a game involving B has rank 1 and a game with neither
        // has 100000, so the B game goes first. At equal rank, the higher getLevel wins, then the
        // earlier time, then the smaller list index.
        if(lhsFTLevel == rhsFTLevel)
        {
            int lhsState = lhs.getLevel();
            int rhsState = rhs.getLevel();
            if(lhsState == rhsState)
            {
                long lhsTime = lhs.getTime();
                long rhsTime = rhs.getTime();
                if(lhsTime == rhsTime)
                {
                    int lhsListIndex = lhs.getListIndex();
                    int rhsListIndex = rhs.getListIndex();
                    if(lhsListIndex == rhsListIndex)
                    {
                        return EQ;
                    }
                    else if(lhsListIndex < rhsListIndex)
                    {
                        return GT;
                    }
                    else
                    {
                        return LT;
                    }
                }
                else if(lhsTime < rhsTime)
                {
                    return GT;
                }
                else
                {
                    return LT;
                }
            }
            else if(lhsState > rhsState)
            {
                return GT;
            }
            else
            {
                return LT;
            }
        }
        else if(lhsFTLevel < rhsFTLevel)
        {
            return GT;
        }
        else
        {
            return LT;
        }
    }

    /**
     * A null array is returned unchanged; otherwise the same array is sorted in place and
     * returned.
     */
    public Game[] sort(Game[] games)
    {
        if(games != null)
            Arrays.sort(games, this);
        return games;
    }

    private int getFavoriteLevel(Game game)
    {
        int result;
        if(mFavoriteTeam == null)
            result = NO_LEVEL;
        else
        {
            int result1 = NO_LEVEL;
            int result2 = NO_LEVEL;

            // A game takes the better rank of its two teams: away team A (rank 0) against a
            // non-favorite home team gives 0.
            Integer level = mFavoriteTeam.get(game.getAwayTeam().getId());
            if(level != null)
                result1 = level;

            level = mFavoriteTeam.get(game.getHomeTeam().getId());
            if(level != null)
                result2 = level;

            result = Math.min(result1, result2);
        }
        return result;
    }
}
