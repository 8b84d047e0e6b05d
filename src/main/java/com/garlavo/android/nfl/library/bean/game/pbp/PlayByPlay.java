/*
 * Parser target that reads two arrays from one feed. Player and Play are linked only by equal
 * string ids: a PlayStat's playerID is meant to equal some Player's PlayerID. Nothing here builds
 * an index or checks that the id exists.
 */
package com.garlavo.android.nfl.library.bean.game.pbp;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * The play-by-play feed as Mark.convertMarks reads it: the Row elements as plays and the Player
 * elements as the roster their PlayStat PlayerIDs point into.
 */
public class PlayByPlay implements CommonParser.IXMLObject {

    @AutoFill(key = "Player")
    private Player[] players;

    @AutoFill(key = "Row")
    private Play[] plays;

    public Player[] getPlayers() {
        return players;
    }

    public Play[] getPlays() {
        return plays;
    }

    public static class Player {
        /**
         * Fields without AutoFill carry the feed's capitalised names, such as PlayerID here, while
         * annotated fields name their element in key.
         */
        private String PlayerID;

        private String PlayerName;

        private String EliasID;

        public String getPlayerID() {
            return PlayerID;
        }

        public String getPlayerName() {
            return PlayerName;
        }

        public String getEliasID() {
            return EliasID;
        }
    }

    public static class Play {
        private String ArchiveTCIN;

        private String PlayDescription;

        /**
         * A play can list several PlayStat elements, and all of them go into this array.
         */
        @AutoFill(key = "PlayStat")
        private PlayStat[] playStats;

        public String getArchiveTCIN() {
            return ArchiveTCIN;
        }

        public String getPlayDescription() {
            return PlayDescription;
        }

        public PlayStat[] getPlayStats() {
            return playStats;
        }

        public static class PlayStat {
            @AutoFill(key = "StatID")
            private int statID;

            @AutoFill(key = "PlayerID")
            private String playerID;

            public int getStatID() {
                return statID;
            }

            public String getPlayerID() {
                return playerID;
            }
        }
    }
}
