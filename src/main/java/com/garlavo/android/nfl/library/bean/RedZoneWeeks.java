/*
 * Holds the parsed list of archived weekly entries and derives two views from it: a list of
 * archive weeks and an optional live entry that wraps whichever archived week is current. The
 * parser fills redZoneWeeks, and the fields marked ignore are computed in code instead. initialize
 * must run first: it trims and parses each week's date and times, creates the live wrapper and
 * builds the archive list. setTime then re-evaluates every week against a clock and reports
 * whether the live week or the archive set changed. A string of the included array indexes serves
 * as the change signature between calls.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class RedZoneWeeks implements CommonParser.IXMLObject, Serializable {
    private static final long serialVersionUID = -4940284960964307283L;

    public interface RedZoneWeek extends Serializable {
        String getId();
        String getDescription();
        boolean isAvailable();
        boolean isLive();
        Date getWeekTime();
        String getReleaseDate();
        int getWeek();

        /**
         * Archive ids take the form archive_<week>_<weekDate>, so week 5 with date string D gives
         * "archive_5_D". Live ids put the live prefix in front of the wrapped archive id.
         */
        String ID_ARCHIVE_PREFIX = "archive_";
        String ID_LIVE_PREFIX = "live_";
    }

    public static class ArchiveRedZoneWeek implements RedZoneWeek {
        private static final long serialVersionUID = 4771428504670372726L;

        private int week;
        private String weekDate;
        private String startTime;
        private String endTime;
        private String archiveDescription;

        /**
         * Computed in initialize from the trimmed strings, not filled by the parser.
         */
        @AutoFill(ignore = true) private Date mWeekTime;
        @AutoFill(ignore = true) private Date mStartTime;
        @AutoFill(ignore = true) private Date mEndTime;
        @AutoFill(ignore = true) private String mId;

        @Override
        public String getId() {
            return mId;
        }

        @Override
        public String getDescription() {
            return archiveDescription;
        }

        @Override
        public Date getWeekTime() {
            return mWeekTime;
        }

        @Override
        public String getReleaseDate() {
            return null;
        }

        @Override
        public int getWeek() {
            return week;
        }

        @Override
        public boolean isLive() {
            return false;
        }

        @Override
        public boolean isAvailable() {
            // A week counts as available only when its weekDate parsed under the yyyyMMdd pattern.
            return mWeekTime != null;
        }

        /**
         * Returns false when no start time was parsed, so unavailable weeks never count as
         * started.
         */
        boolean isStarted(long currentUTCTime) {
            return mStartTime != null && currentUTCTime >= mStartTime.getTime();
        }

        /**
         * Current means inside the window [start - offset, end). The window is valid only when
         * start < end. Example: start 1000, end 5000, offset 200 gives true for 800 through 4999
         * and false for 799 and for 5000.
         */
        boolean isCurrent(long currentUTCTime, long offsetUTCTime) {
            boolean result = false;
            if (mStartTime != null && mEndTime != null) {
                long start = mStartTime.getTime();
                long end = mEndTime.getTime();
                if (start < end && currentUTCTime < end) {
                    result = currentUTCTime >= start - offsetUTCTime;
                }
            }

            return result;
        }

        /**
         * Must run before isAvailable, isStarted or isCurrent mean anything. The derived dates are
         * reset first, so a second call cannot keep stale values. The id is built even when
         * weekDate is null, giving "archive_<week>_null".
         */
        void initialize() {
            if (weekDate != null) weekDate = weekDate.trim();
            if (startTime != null) startTime = startTime.trim();
            if (endTime != null) endTime = endTime.trim();

            mEndTime = null;
            mStartTime = null;
            mWeekTime = null;
            mId = RedZoneWeek.ID_ARCHIVE_PREFIX + week + "_" + weekDate;

            if (weekDate != null) {
                mWeekTime = DateUtil.parse(weekDate, "yyyyMMdd");
                // Start and end are parsed only after the week date succeeds, so a bad date leaves
                // both times null.
                if (mWeekTime != null) {
                    mStartTime = parseTime(startTime);
                    mEndTime = parseTime(endTime);
                }
            }
        }

        private Date parseTime(String time) {
            // Joins the week date and a time such as "20:30" into one "yyyyMMdd HH:mm" value, so
            // both times fall on the week's own day. A null time yields a null date.
            return time == null ? null : DateUtil.parse(weekDate + ' ' + time, "yyyyMMdd HH:mm");
        }
    }

    /**
     * Wraps the archive week picked by setTime and forwards its id, description and week number.
     * It stays unavailable while no week is wrapped.
     */
    public static class LiveRedZoneWeek implements RedZoneWeek {
        private static final long serialVersionUID = 7427968458941455676L;

        /**
         * Package-private so that RedZoneWeeks.setTime can compare it by reference and replace it.
         */
        ArchiveRedZoneWeek mWeek;

        void setWeek(ArchiveRedZoneWeek week) {
            mWeek = week;
        }

        @Override
        public boolean isLive() {
            return true;
        }

        @Override
        public boolean isAvailable() {
            return mWeek != null;
        }

        @Override
        public String getId() {
            // Yields "live_null" while no week is wrapped, so the id is never null.
            return ID_LIVE_PREFIX + (mWeek == null ? "null" : mWeek.getId());
        }

        @Override
        public String getDescription() {
            return mWeek == null ? null : mWeek.getDescription();
        }

        @Override
        public Date getWeekTime() {
            return null;
        }

        @Override
        public String getReleaseDate() {
            return null;
        }

        @Override
        public int getWeek() {
            return mWeek == null ? 0 : mWeek.getWeek();
        }
    }

    @AutoFill(key = "redzoneweek", path = {"redzoneweeks"})
    private ArchiveRedZoneWeek[] redZoneWeeks;

    @AutoFill(ignore = true) private ArrayList<RedZoneWeek> mTotalWeeks;
    @AutoFill(ignore = true) private ArrayList<RedZoneWeek> mArchives;
    @AutoFill(ignore = true) private LiveRedZoneWeek mLive;
    /**
     * Space-terminated list of array indexes of the weeks in mArchives, for example "0 2 3 ".
     * setTime compares it with a fresh string to detect a change.
     */
    @AutoFill(ignore = true) private String mArchivesIds;

    /**
     * When true, setTime stops scanning once a live week is found and no archive list is kept.
     */
    private static final boolean FILTER_NO_LIVE = true;

    /**
     * hasLive creates an empty live wrapper, and hasArchives keeps every available week regardless
     * of time. Without archives, mArchives stays null, and that null is what tells setTime to skip
     * the archive list. The method returns whether any week has a valid date, and it initializes
     * every week as it goes.
     */
    public boolean initialize(boolean hasLive, boolean hasArchives) {
        boolean hasAvailable = false;
        ArchiveRedZoneWeek[] weeks = redZoneWeeks;
        mLive = hasLive ? new LiveRedZoneWeek() : null;
        StringBuilder buffer = null;
        ArrayList<RedZoneWeek> list = null;
        if (hasArchives) {
            list = new ArrayList<>();
            buffer = new StringBuilder();
        }
        int total = weeks == null ? 0 : weeks.length;
        if (total > 0) {
            for (int i = 0; i < total; i++) {
                ArchiveRedZoneWeek week = weeks[i];
                week.initialize();
                if (week.isAvailable()) {
                    hasAvailable = true;
                    if (hasArchives) {
                        buffer.append(i).append(' ');
                        list.add(week);
                    }
                }
            }
        }

        if (hasArchives) {
            mArchives = list;
            mArchivesIds = buffer.toString();
        } else {
            mArchives = null;
            mArchivesIds = null;
        }

        return hasAvailable;
    }

    /**
     * The first week that is current becomes the live week. Because of the else-if, that week is
     * left out of the archives, which keep only available weeks that have already started. Returns
     * true when the wrapped live week changed or the index string differs. Example: weeks 0 and 1
     * have started, and week 2 is current. This gives live = week 2 and archives "0 1 ".
     */
    public boolean setTime(long currentUTCTime, long offsetUTCTime) {
        boolean hasLive = mLive != null;
        boolean hasArchives = mArchives != null;

        ArchiveRedZoneWeek[] weeks = redZoneWeeks;
        StringBuilder buffer = null;
        ArchiveRedZoneWeek live = null;
        if (hasArchives) {
            mArchives.clear();
            buffer = new StringBuilder();
        }

        int total = weeks == null ? 0 : weeks.length;
        if (total > 0) {
            for (int i = 0; i < total; i++) {
                ArchiveRedZoneWeek week = weeks[i];
                // The check on live == null keeps the earliest current week when windows overlap.
                if (hasLive && live == null && week.isCurrent(currentUTCTime, offsetUTCTime)) {
                    live = week;
                    if (FILTER_NO_LIVE && !hasArchives) {
                        break;
                    }
                } else if (hasArchives && week.isAvailable()) {
                    if (week.isStarted(currentUTCTime)) {
                        buffer.append(i).append(' ');
                        mArchives.add(week);
                    }
                }
            }
        }

        // Compared by reference, so the result turns true only when a different week object (or
        // none) takes over.
        boolean changed = hasLive && live != mLive.mWeek;
        if (changed) {
            mLive.setWeek(live);
        }

        if (hasArchives) {
            String value = buffer.toString();
            // Comparing the index strings avoids comparing the lists element by element. The
            // archive list itself was already rebuilt in place above.
            if (!value.equals(mArchivesIds)) {
                mArchivesIds = value;
                changed = true;
            }
        }

        return changed;
    }

    public RedZoneWeek getLive() {
        return mLive;
    }

    public ArchiveRedZoneWeek[] getRedzoneWeeks() {
        return redZoneWeeks;
    }
}
