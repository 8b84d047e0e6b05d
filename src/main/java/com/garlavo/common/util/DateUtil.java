package com.garlavo.common.util;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateUtil {
    private static final String ERROR_NO_TIME_ZONE = "The time zone has not been set.";

    public static final String PATTERN_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    public static final String PATTERN_FORMAT_2 = "yyyy-MM-dd";

    public static final String PATTERN_FORMAT_3 = "HH:mm:ss";

    private static TimeZone sTimeZone;

    private static TimeZone sTimeZone_Format;

    /**
     * Twitter default timezone.
     */
    private static final TimeZone TWITTER_TIME_ZONE = TimeZone.getTimeZone("GMT");

    public static void initialize(String timeZone, String timeZoneDisplay) {
        // A null display zone falls back to the base zone.
        if (timeZoneDisplay == null) {
            timeZoneDisplay = timeZone;
        }
        final String useLocal = "USE_LOCAL";

        if (useLocal.equals(timeZoneDisplay)) {
            sTimeZone_Format = TimeZone.getDefault();
        } else {
            sTimeZone_Format = TimeZone.getTimeZone(timeZoneDisplay);
        }

        if (useLocal.equals(timeZone)) {
            sTimeZone = TimeZone.getDefault();
        } else {
            sTimeZone = TimeZone.getTimeZone(timeZone);
        }
        // The display zone is already assigned when this throws.
        if (sTimeZone == null) {
            throw new IllegalArgumentException("Cannot find the timezone: " + timeZone);
        }
    }

    /**
     * Convert string to date.
     * 
     * @param dateString
     *            string to convert.
     * @param pattern
     *            date format follow the SimpleDateFormat.
     * @see SimpleDateFormat
     * 
     * @return null or the result.
     */
    public static Date parse(String dateString, String pattern) {
        return parse(dateString, new String[] { pattern });
    }

    public static Date parse(String dateString, String[] patterns) {
        return parse(dateString, patterns, null, Locale.US);
    }

    public static Date parse(String dateString, String pattern, String timeZone, Locale locale) {
        return parse(dateString, new String[] { pattern }, timeZone, locale);
    }

    /**
     * Patterns are tried in order and the first that parses wins. DateFormat.parse may stop before
     * the end of the text, so "yyyy-MM-dd" accepts "2020-01-02T10:00:00.000" and drops the time.
     * List longer patterns first. Blank patterns are skipped. The result is null when none
     * matches.
     */
    public static Date parse(String dateString, String[] pattern, String timeZone, Locale locale) {
        for (String aFormat : pattern) {
            if (StringUtil.isBlankSpace(aFormat)) {
                continue;
            }

            try {
                DateFormat f = createDateParser(aFormat, timeZone, locale);
                return f.parse(dateString);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException(e);
            } catch (ParseException e) {
            }
        }
        return null;
    }

    public static Date parseTwitterDate(String dateString, SimpleDateFormat dateFormat) {
        Date date = null;
        if (StringUtil.isBlankSpace(dateString)) {
            return date;
        }
        // This changes the caller's format object, which stays set to GMT afterwards.
        dateFormat.setTimeZone(TWITTER_TIME_ZONE);
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {

        }
        return date;
    }

    /**
     * Format date.
     * 
     * @param date
     *            date to format.
     * @param format
     *            date format follow the SimpleDateFormat.
     * @see SimpleDateFormat
     * 
     * @return null or the result.
     */
    public static String format(Date date, String format) {
        return format(date, format, false);
    }

    /**
     * Format date.
     * 
     * @param date
     *            date to format.
     * @param format
     *            date format follow the SimpleDateFormat.
     * @param upperCase
     *            whether to return upper or not
     * @see SimpleDateFormat
     * 
     * @return null or the result.
     */
    public static String format(Date date, String format, boolean upperCase) {
        return format(date, format, null, Locale.US, upperCase);
    }

    public static String format(Date date, String format, String timeZone, Locale locale) {
        return format(date, format, timeZone, locale, false);
    }

    /**
     * Returns null for a null date or blank format. Output is lower-cased unless upperCase is set,
     * so "MMM" gives "jan", not "Jan".
     */
    public static String format(Date date, String format, String timeZone, Locale locale, boolean upperCase) {
        if (date == null || StringUtil.isBlankSpace(format)) {
            return null;
        }

        DateFormat formater = createDateFormater(format, timeZone, locale);
        return upper(formater.format(date), upperCase);
    }

    public static String formatToLocaleUS(Date date, String format) {
        return format(date, format);
    }

    /**
     * Convert date from a format to another.
     * 
     * @param sDate
     *            date string to convert.
     * @param fromFormat
     *            input format.
     * @param toFormat
     *            output format.
     * @param throwException
     *            throw exception
     * @see SimpleDateFormat
     * 
     * @return the converted string, or the input string if the conversion failed.
     */
    public static String convert(String sDate, String fromFormat, String toFormat, boolean throwException) {
        return convert(sDate, new String[] { fromFormat }, toFormat, throwException);
    }

    /**
     * On any failure the input string comes back unchanged, unless throwException is set, in which
     * case every failure is wrapped in IllegalArgumentException.
     */
    public static String convert(String dateString, String[] fromFormat, String toFormat, boolean throwException) {
        String out = dateString;

        try {
            if (StringUtil.isBlankSpace(dateString)) {
                throw new IllegalArgumentException("Date string is null.");
            }
            if (fromFormat == null || fromFormat.length == 0) {
                throw new IllegalArgumentException("Input format is empty.");
            }
            if (StringUtil.isBlankSpace(toFormat)) {
                throw new IllegalArgumentException("Output format is empty.");
            }

            for (String aFromFormat : fromFormat) {
                try {
                    if (StringUtil.isBlankSpace(aFromFormat)) {
                        continue;
                    }
                    DateFormat to = createDateFormater(toFormat);
                    // Parsing uses the base zone and formatting uses the display zone, so the
                    // clock time can shift. With base GMT and display GMT+2, "12:00" converts to
                    // "14:00".
                    DateFormat from = createDateParser(aFromFormat);
                    Date date = from.parse(dateString);
                    out = to.format(date);
                    return out;
                } catch (ParseException e) {
                }
            }

            throw new IllegalStateException("Convert failed.");
        } catch (Exception e) {
            if (throwException) {
                throw new IllegalArgumentException(e);
            }
        }

        return out;
    }

    /**
     * Create a date parser.
     * 
     * Note: The date parser is not thread safe; it is cached per thread.
     * 
     * @param format
     *            date format follow the SimpleDateFormat.
     * @see SimpleDateFormat
     * 
     * @return the date parser.
     */
    public static DateFormat createDateParser(String format) {
        return createDateParser(format, null, Locale.US);
    }

    public static DateFormat createDateParser(String format, String timeZone) {
        return createDateParser(format, timeZone, Locale.US);
    }

    public static DateFormat createDateParser(String format, Locale locale) {
        return createDateParser(format, null, locale);
    }

    public static DateFormat createDateParser(String format, String timeZone, Locale locale) {
        return createDateFormat(format, timeZone, locale, true);
    }

    /**
     * Create a date formater.
     * 
     * Note: The date formater is not thread safe; it is cached per thread.
     * 
     * @param format
     *            date format follow the SimpleDateFormat.
     * @see SimpleDateFormat
     * 
     * @return the date formater.
     */
    public static DateFormat createDateFormater(String format) {
        return createDateFormater(format, null, Locale.US);
    }

    public static DateFormat createDateFormater(String format, String timeZone) {
        return createDateFormater(format, timeZone, Locale.US);
    }

    public static DateFormat createDateFormater(String format, Locale locale) {
        return createDateFormater(format, null, locale);
    }

    public static DateFormat createDateFormater(String format, String timeZone, Locale locale) {
        return createDateFormat(format, timeZone, locale, false);
    }

    public static TimeZone getTimeZone() {
        return sTimeZone;
    }

    public static TimeZone getFormatTimeZone() {
        return sTimeZone_Format;
    }

    /**
     * Return the day of month in string.
     * 
     * @param date
     *            date to format.
     * @param allDay
     *            all day.
     * 
     * @return day in string.
     */
    public static String getDay(Date date, boolean allDay) {
        String format = "dd";
        return format(date, format);
    }

    /**
     * Lower-cased, e.g. "jan".
     */
    public static String getMonthInAbbr(Date date) {
        return format(date, "MMM");
    }

    /**
     * With upperCase false this yields lower case, not the library's mixed case.
     */
    public static String getMonthInAbbr(Date date, boolean upperCase) {
        String abbr = getMonthInAbbr(date);

        return upper(abbr, upperCase);
    }

    /**
     * get current calendar.
     * 
     * @return the current calendar in the format time zone.
     */
    public static Calendar getCurrCalendar() {

        // initialize() must have run first.
        if (sTimeZone_Format == null) {
            throw new IllegalStateException(ERROR_NO_TIME_ZONE);
        }

        return Calendar.getInstance(sTimeZone_Format);
    }

    /**
     * Return how much time has passed.
     * 
     * @param date
     *            date to format.
     * @return how much time has passed.
     */
    @Deprecated
    public static String getTimePassedInEnglish(Date date) {

        long endDate = date.getTime();
        long startDate = System.currentTimeMillis();
        final long SECOND = 1000;
        // Integer division truncates to whole minutes. For example, 90061000 ms gives 1501
        // minutes, which becomes "1 day 1 hour 1 min " with a trailing space. A future date gives
        // a negative difference and falls through to "0 min ".
        long timeDiff = (startDate - endDate) / SECOND / 60; // in minutes

        long hours = timeDiff / 60;
        long days = hours / 24;

        long mins = timeDiff % 60;
        long hour = hours % 24;

        StringBuffer buff = new StringBuffer();
        if (days > 0) {
            buff.append(days);
            buff.append(days > 1 ? " days " : " day ");
        }

        if (hour > 0) {
            buff.append(hour);
            buff.append(hour > 1 ? " hours " : " hour ");
        }

        if (mins > 0) {
            buff.append(mins);
            buff.append(mins > 1 ? " mins " : " min ");
        }

        if (buff.length() == 0) {
            buff.append("0 min ");
        }
        return buff.toString();
    }

    /**
     * Clear the time portion of this Calendar.
     * 
     * @param cal
     *            calendar to set.
     * @return the time cleared of the Calendar.
     */
    public static Calendar clearTime(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_YEAR);

        // Clearing resets every field, so the time becomes midnight in the calendar's own zone.
        cal.clear();

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        // DAY_OF_YEAR is set last, so it decides the date together with YEAR.
        cal.set(Calendar.DAY_OF_YEAR, day);

        return cal;
    }

    /**
     * Clear ThreadLocal.
     */
    public static void clearThreadLocal() {
        DateFormatHolder.clearThreadLocal();
    }

    /**
     * Obtain a date format.
     * 
     * @param format
     *            date format follow the SimpleDateFormat.
     * @see SimpleDateFormat
     * 
     * @return the date format.
     */
    private static DateFormat createDateFormat(String format, String zoneId, Locale locale, boolean isParser) {

        if (StringUtil.isBlankSpace(format)) {
            throw new IllegalArgumentException("format string is null");
        }
        // parsers use the base time zone, formaters use the display time zone

        TimeZone tz;

        // An explicit zone ID wins. "LOCAL" is matched case-insensitively here, unlike "USE_LOCAL"
        // in initialize(). Without an ID, parsers read in the base zone and formaters write in the
        // display zone, both of which must have been set by initialize().
        if (zoneId != null) {
            tz = "LOCAL".equalsIgnoreCase(zoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(zoneId);
        } else if (sTimeZone_Format != null && !isParser) {
            // The format gets its own copy, so its zone is not the shared static instance.
            tz = (TimeZone) sTimeZone_Format.clone();
        } else if (sTimeZone != null && isParser) {
            tz = (TimeZone) sTimeZone.clone();
        } else {
            throw new IllegalStateException("time zone is null.");
        }

        return DateFormatHolder.formatFor(format, tz, locale);

    }

    /**
     * Upper or lower the string.
     * 
     * @param s
     *            source string.
     * @param upperCase
     *            whether convert or not.
     * 
     * @return a string converted or not.
     */
    private static String upper(String s, boolean upperCase) {
        // Null passes through. Otherwise the string is always changed, to upper or to lower case.
        if (s == null) {
            return null;
        } else {
            return upperCase ? s.toUpperCase() : s.toLowerCase();
        }
    }

    static final class DateFormatHolder {

        public static SimpleDateFormat formatFor(String pattern, TimeZone timeZone, Locale locale) {
            // Formats are cached per thread because SimpleDateFormat keeps mutable state. The map
            // sits behind a SoftReference, so under memory pressure get() can return null and a
            // fresh map is installed.
            Map<String, SimpleDateFormat> formats = THREADLOCAL_FORMATS.get().get();
            if (formats == null) {
                formats = new HashMap<String, SimpleDateFormat>();
                THREADLOCAL_FORMATS.set(new SoftReference<Map<String, SimpleDateFormat>>(formats));
            }
            SimpleDateFormat sdf = null;
            // Key is the plain concatenation of pattern, zone ID and locale, e.g. "HH:mm" + "GMT"
            // + "en_US" gives "HH:mmGMTen_US".
            String key = pattern + timeZone.getID() + locale.toString();
            sdf = formats.get(key);
            // The instance returned is reused by later calls on this thread with the same key, so
            // callers must not change its pattern or time zone.
            if (sdf == null) {
                sdf = new SimpleDateFormat(pattern, locale);
                sdf.setTimeZone(timeZone);
                formats.put(key, sdf);
            }
            return sdf;
        }

        /**
         * Each thread gets its own soft-referenced map on first use.
         */
        private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> THREADLOCAL_FORMATS =
                new ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>() {

                    @Override
                    protected SoftReference<Map<String, SimpleDateFormat>> initialValue() {
                        return new SoftReference<Map<String, SimpleDateFormat>>(
                                new HashMap<String, SimpleDateFormat>());
                    }
                };

        public static void clearThreadLocal() {
            THREADLOCAL_FORMATS.remove();
        }

    }
}
