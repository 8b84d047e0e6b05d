/*
 * Parses a comma-separated weekly blackout list into day and minute-of-day ranges, and tells
 * whether a given moment falls inside one of them. The public parse hands each "day:HHMM-HHMM"
 * entry to the private parse, and the constructor turns the HHMM values into minutes since
 * midnight through parseMinutes. The static isBlocked reads the day and minute of an instant and
 * asks each BlockTime in turn for the remaining block time in milliseconds.
 */
package com.garlavo.android.nfl.library.bean.game;

import com.garlavo.common.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class BlockTime implements Serializable{
    /**
     * MIN and MAX are in HHMM form and are checked before conversion to minutes; 2400 converts to
     * 1440.
     */
    public static final int MIN = 0;
    public static final int MAX = 2400;
    private static final String RegularExpression = ",";
    /**
     * Keys are upper-case three-letter day names, so day names in entries match in any case.
     */
    private static final HashMap<String, Integer> WEEKS = new HashMap<String, Integer>();
    static {
        WEEKS.put("MON", Calendar.MONDAY);
        WEEKS.put("TUE", Calendar.TUESDAY);
        WEEKS.put("WED", Calendar.WEDNESDAY);
        WEEKS.put("THU", Calendar.THURSDAY);
        WEEKS.put("FRI", Calendar.FRIDAY);
        WEEKS.put("SAT", Calendar.SATURDAY);
        WEEKS.put("SUN", Calendar.SUNDAY);
    }

    private final int mWeek;
    private final int mBlockStartMinutes;
    private final int mBlockEndMinutes;

    private static final long serialVersionUID = 7909690904205255741L;

    /**
     * start and end arrive as HHMM and are stored as minutes since midnight, e.g. 1130 becomes
     * 690.
     */
    public BlockTime(int week, int start, int end){
        mWeek = week;
        mBlockStartMinutes = parseMinutes(start);
        mBlockEndMinutes = parseMinutes(end);
    }

    /*
     * Expected format mon:0000-1000,tue:1000-1300
     *
     */
    public static ArrayList<BlockTime> parse(String blacklist){
        final ArrayList<BlockTime> out = new ArrayList<BlockTime>();
        if(null != blacklist){
            // An entry with an unknown day name, or with times out of order or range, gives null
            // and is left out; a null input gives an empty list.
            String[] strs = blacklist.split(RegularExpression);
            for(int i = 0; i < strs.length;i++){
                BlockTime bt = parse(strs, i);
                if(null != bt)
                    out.add(bt);
            }
        }

        return out;
    }

    public static int isBlocked(ArrayList<BlockTime> times){
        return isBlocked(System.currentTimeMillis(), times);
    }

    /**
     *  @return the block remaining if blocked or -1 if not blocked
     */
    public static int isBlocked(long time, ArrayList<BlockTime> times){
        if(time < 0 || times == null)
            return -1;

        final TimeZone tz = DateUtil.getTimeZone();
        // Without a zone from DateUtil the device default zone is used.
        Calendar calendar = tz != null ? Calendar.getInstance(tz, Locale.US) : Calendar.getInstance(Locale.US);
        calendar.setTimeInMillis(time);
        final int week = calendar.get(Calendar.DAY_OF_WEEK);
        final int minutes = parseMinutes(calendar);

        // Ranges are checked in list order and the first positive result wins. At the exact end
        // minute of a range the remaining time is 0, which is not positive, so the search goes on
        // and ends in -1 when nothing else matches.
        for(final BlockTime t : times){
            int result = t.isBlocked(week, minutes);
            if(result > 0)
                return result;
        }

        return -1;
    }

    public int getStartTime(){
        return mBlockStartMinutes;
    }

    public int getEndTime(){
        return mBlockEndMinutes;
    }

    /**
     *
     * @param week using calendar week.
     * @param minutes minutes of the day
     * @return the remaining block time in milliseconds if blocked or -1 if not blocked
     */
    public int isBlocked(int week, int minutes){
        // Both bounds are inclusive. Example: a Monday 0900-1130 range checked on Monday at 10:00
        // gives minutes 600 and (690 - 600) * 60 * 1000 = 5,400,000 ms.
        if(week == mWeek)
            if(minutes >= mBlockStartMinutes && minutes <= mBlockEndMinutes){
                return (mBlockEndMinutes - minutes) * 60 * 1000;
            }
        return -1;
    }

    /*
     * Expected format mon:0000-1000
     * Expected format [Weekday Name]:[Block start time]-[Block end time]
     *
     */
    private static BlockTime parse(final String[] strs, final int index){
        final String str = strs[index];
        final int indexOfBlocking = str.indexOf(":");
        final String week = str.substring(0,indexOfBlocking);
        final Integer currentWeek = week == null ? null : WEEKS.get(week.toUpperCase());

        if(null == currentWeek)
            return null;

        final int blockTo = str.indexOf("-");
        final int len = str.length();
        final String startTime = str.substring(indexOfBlocking+1, blockTo);
        final String endTime = str.substring(blockTo+1, len);

        final int start = Integer.parseInt(startTime);
        int end = Integer.parseInt(endTime);

        // An end of 0000 is read as the end of the day, so "sun:2200-0000" blocks until 2400.
        if(end == MIN)
            end = MAX;

        // A start later than the end is rejected, so a range cannot run past midnight into the
        // next day.
        if(start > end)
            return null;

        if(start < MIN || start > MAX)
            return null;

        if(end > MAX)
            return null;

        return new BlockTime(currentWeek, start, end);
    }

    private static final int parseMinutes(Calendar calendar){
        return parseMinutes(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /*
     * Takes hour in 24 hour format plus minutes.
     * i.e. 1230
     */
    private static final int parseMinutes(int time){
        // Example: 1230 splits into 12 hours and 30 minutes, giving 12 * 60 + 30 = 750.
        int hours = time/100;
        int minutes = time%100;
        return parseMinutes(hours, minutes);
    }

    private static final int parseMinutes(int hours, int minutes){
        return ((hours*60) + minutes);
    }


}
