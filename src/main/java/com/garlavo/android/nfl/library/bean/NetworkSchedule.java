/*
 * Turns a script-style text of the form "name = [ ... ];" holding a JSON array of schedule entries
 * into per-day lists of Epgs.Epg. Each entry gets its start "st", its "t" text and an optional "c"
 * text, plus "ET" and device-local time strings. Its end time is the next array entry's start, or
 * the last millisecond of its day for the final entry. Entries are grouped under their day's
 * midnight in a TreeMap, then each day's list is sorted by start time. getEpgList returns the
 * resulting day list in ascending order once parse has succeeded.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.android.nfl.library.bean.network.Epgs;
import com.garlavo.common.connection.exception.NotFoundException;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.exception.ParserException;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.StringUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSchedule implements CommonParser.ISpecialObject
{

    /**
     * Stateless comparators shared by all instances.
     */
    private static final LongComparator LONG_COMPARATOR = new LongComparator();
    private static final EpgComparator EPG_COMPARATOR = new EpgComparator();

    /**
     * Null until parse completes without throwing; otherwise one Epgs per calendar day, earliest
     * first.
     */
    private ArrayList<Epgs> epg4days = null;

    public ArrayList<Epgs> getEpgList()
    {
        return epg4days;
    }

    @Override
    public void parse(String s) throws NotFoundException, ParserException
    {
        // Blank or null-equivalent input is reported as NotFoundException rather than a parse
        // error.
        if (StringUtil.isAllBlankSpace(s)) throw new NotFoundException();
        s = s.trim();
        // Keeps the text after the first '=' and drops the final character, so "epg=[{...}];"
        // becomes "[{...}]"; with no '=' the start index is 0.
        s = s.substring(s.indexOf('=') + 1, s.length() - 1);
        s = s.trim();
        try
        {
            JSONArray jsonArray = new JSONArray(s);
            int sss = jsonArray.length();
            // This one Calendar is reused for every entry, both to format the start time and to
            // compute the day key.
            Calendar calendar = DateUtil.getCurrCalendar();
            final int currYear = calendar.get(Calendar.YEAR);
            final int currMonth = calendar.get(Calendar.MONTH);
            final int currDay = calendar.get(Calendar.DAY_OF_YEAR);

            final DateFormat dayFormater = DateUtil.createDateFormater("MMMM d, yyyy");
            final DateFormat timeFormater = DateUtil.createDateFormater("hh:mm aa 'ET'");
            // Shows the start in the device's default time zone with a US locale, alongside the
            // fixed "ET" label string above.
            final DateFormat localFormater = DateUtil.createDateFormater("hh:mm aa zz", TimeZone.getDefault().getID(), Locale.US);

            Epgs managedEpgs = null, next4days;
            final TreeMap<Long, Epgs> all4days = new TreeMap<Long, Epgs>(LONG_COMPARATOR);
            JSONObject jsonObject, next_jsonObj;
            Epgs.Epg epg5day;
            int year, month, day;
            for (int i = 0; i < sss; i++)
            {
                jsonObject = jsonArray.getJSONObject(i);
                // Looks one entry ahead so the current entry's end time can be the next entry's
                // start.
                if (i < sss - 1) next_jsonObj = jsonArray.getJSONObject(i + 1);
                else next_jsonObj = null;
                epg5day = new Epgs.Epg();
                // Missing "st" or "t" throws JSONException, which becomes a ParserException below;
                // "c" is optional.
                epg5day.setSt(jsonObject.getLong("st"));
                epg5day.setT(jsonObject.getString("t"));
                if (jsonObject.has("c")) epg5day.setC(jsonObject.getString("c"));
                calendar.setTimeInMillis(epg5day.getSt());
                epg5day.setTime(timeFormater.format(calendar.getTime()));
                epg5day.setLocalTime(localFormater.format(calendar.getTime()));
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_YEAR);
                //set day's zero clock time
                int val = calendar.get(Calendar.DAY_OF_MONTH);
                // Clearing and setting only year, month and day of year leaves the calendar at
                // that day's midnight, whose millis become the grouping key.
                calendar.clear();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_YEAR, day);
                // End times follow array order, before any sorting: the last array entry ends at
                // 23:59:59.999 of its own day, every other one where the next array entry starts.
                if (next_jsonObj == null)
                {
                    epg5day.setEt(getDayMaxTime(year, month, val));
                } else
                {
                    epg5day.setEt(next_jsonObj.getLong("st"));
                }
                //end day's zero clock time
                managedEpgs = all4days.get(calendar.getTimeInMillis());
                if (managedEpgs == null)
                {
                    next4days = new Epgs();
                    next4days.setDay(dayFormater.format(calendar.getTime()));
                    next4days.setEpgs(new ArrayList<Epgs.Epg>());
                    all4days.put(calendar.getTimeInMillis(), next4days);
                } else
                {
                    next4days = managedEpgs;
                }
                next4days.getEpgs().add(epg5day);
            }
            // An empty JSON array is treated as not found, and epg4days keeps its previous value.
            if (all4days.isEmpty()) throw new NotFoundException();
            epg4days = new ArrayList<Epgs>();
            // TreeMap values come out in ascending key order, so days are added earliest first.
            Collection<Epgs> collection = all4days.values();
            Iterator<Epgs> epgsIterator = collection.iterator();
            while (epgsIterator.hasNext())
            {
                Epgs e4day = epgsIterator.next();
                // Sorting by start only reorders entries within a day; their end times were
                // already fixed from array order.
                Collections.sort(e4day.getEpgs(), EPG_COMPARATOR);
                epg4days.add(e4day);
            }
        } catch (JSONException e)
        {
            throw new ParserException(e);
        }
    }

    /**
     * Returns the last millisecond (23:59:59.999) of the given day of month in the calendar's time
     * zone as given by DateUtil.
     */
    private long getDayMaxTime(int year, int month, int day)
    {
        Calendar calendar = DateUtil.getCurrCalendar();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    private static class LongComparator implements Comparator<Long>
    {
        @Override
        public int compare(Long o1, Long o2)
        {
            // Plain ascending order of the long values, matching Long.compareTo.
            return o1 > o2 ? 1 : (o1.longValue() == o2.longValue() ? 0 : -1);
        }
    }

    private static class EpgComparator implements Comparator<Epgs.Epg>
    {
        @Override
        public int compare(Epgs.Epg e1, Epgs.Epg e2)
        {
            long s1 = e1.getSt(), s2 = e2.getSt();
            // Ascending by start time; equal starts compare as 0, so Collections.sort keeps their
            // existing relative order.
            return s1 < s2 ? -1 : (s1 == s2 ? 0 : 1);
        }
    }
}
