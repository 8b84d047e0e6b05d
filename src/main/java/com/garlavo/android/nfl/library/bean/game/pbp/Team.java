/*
 * Holds one team's identity with its team and player statistics for a game. The getters hand back
 * the parsed objects as they are, so any section the parser never filled comes back null.
 */
package com.garlavo.android.nfl.library.bean.game.pbp;

import com.garlavo.android.nfl.library.bean.game.pbp.stats.player.PlayerStats;
import com.garlavo.android.nfl.library.bean.game.pbp.stats.team.TeamStats;

public class Team {

    private String abbr;

    private String displayName;

    private TeamStats teamStats;

    private PlayerStats playerStats;

    public String getAbbr() {
        return abbr;
    }

    public String getDisplayName() {
        return displayName;
    }

    public TeamStats getTeamStats() {
        return teamStats;
    }

    public PlayerStats getPlayerStats() {
        return playerStats;
    }
}
