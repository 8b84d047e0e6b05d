/*
 * Holds one play-by-play row as filled by the common parser and derives a few values from its raw
 * fields. After parsing, initialize() must run before isCoach(), getArchiveTime() or getType() are
 * read, because those return values computed there from the two time strings and the play stat
 * list. The other getters return the parsed fields unchanged.
 */
package com.garlavo.android.nfl.library.bean.game.pbp;

import com.garlavo.android.nfl.library.bean.Mark;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * {@link Row}
 * <p/>
 * Play by play row bean
 */
public class Row {

    @AutoFill(key = "PlayID")
    private int id;

    private boolean mIsCoach;
    private int mArchiveTime;
    private int mCoachTime;
    private String ArchiveTCIN;

    private int Quarter;

    private String CATIN;

    @AutoFill(key = "PlayStat")
    private PlayStat[] playStats;

    private String ClockTime;

    private int Down;

    private int Distance;

    private String YardLine;

    private String PossessionTeam;

    private String PlayDescription;

    private int mType;

    /**
     * Converts both time strings through Mark.convertTime and sets the type back to 0 before
     * scanning, so calling this again recomputes everything from the raw fields.
     */
    public void initialize() {
        mArchiveTime = Mark.convertTime(ArchiveTCIN);
        mCoachTime = Mark.convertTime(CATIN);
        // A negative converted coach time marks the row as having no coach film.
        mIsCoach = mCoachTime >= 0;
        mType = 0;

        if (playStats != null) {
            for (PlayStat playStat : playStats) {
                if (mType != 0) {
                    break;
                }

                // The first play stat whose ID maps to something other than Mark.TYPE_UNKNOWN
                // decides the row type. With no stats, or none that match, the type stays 0.
                Integer type = Mark.TYPES_MAP.get(playStat.getStatID());
                if (type != Mark.TYPE_UNKNOWN) {
                    mType = type;
                    break;
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public boolean isCoach() {
        return mIsCoach;
    }

    public int getArchiveTime() {
        return mArchiveTime;
    }

    public int getType() {
        return mType;
    }

    public int getQuarter() {
        return Quarter;
    }

    public int getDown() {
        return Down;
    }

    public int getDistance() {
        return Distance;
    }

    public String getYardLine() {
        return YardLine;
    }

    public String getPossessionTeam() {
        return PossessionTeam;
    }

    public String getClockTime() {
        return ClockTime;
    }

    public String getPlayDescription() {
        return PlayDescription;
    }

    public static class PlayStat {
        @AutoFill(key = "StatID")
        private int statID;

        public int getStatID() {
            return statID;
        }

    }

}
