/*
 * Response bean that CommonParser fills from XML: a status code plus RedZoneEpisode entries taken
 * from "program" elements under "programs". isNoAccess checks the code against "noAccess". Each
 * episode also implements RedZoneWeeks.RedZoneWeek with fixed answers. An episode's startTime
 * stays 0 until formatDate parses its release date, and that call also rewrites releaseDate into
 * display form.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class RedZoneEpisodes implements CommonParser.IXMLObject
{

    public static String CODE_NOACCESS = "noAccess";

    private String code;
    @AutoFill(key = "program", path = "programs")
    private RedZoneEpisode[] redZoneEpisodes;

    public void setCode(String code)
    {
        this.code = code;
    }

    /**
     * Case-insensitive match; a null code, meaning none was set, counts as access granted.
     */
    public boolean isNoAccess()
    {
        return code != null && code.equalsIgnoreCase(CODE_NOACCESS);
    }

    public RedZoneEpisode[] getRedZoneEpisodes()
    {
        return redZoneEpisodes;
    }

    public static class RedZoneEpisode implements RedZoneWeeks.RedZoneWeek, CommonParser.IXMLObject, Serializable
    {

        private static final long serialVersionUID = 8095821948283749800L;

        public static String DATE_PATSE_FORMATTER = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        public static String DATE_FORMAT_FORMATTER = "EE, dd/MM/yyyy";

        private String id;
        private String name;
        private String releaseDate;
        /**
         * Excluded from automatic filling, so it stays 0 until formatDate runs.
         */
        @AutoFill(ignore = true)
        private long startTime;

        @Override
        public String getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        /**
         * Parses releaseDate with formatIn, stores the instant, then replaces releaseDate with
         * formatOut's text. A second call would feed already-formatted text back to formatIn, so
         * it should run once per episode. A parse failure throws before either field changes.
         */
        public void formatDate(DateFormat formatIn, DateFormat formatOut) throws ParseException
        {
            Date date = formatIn.parse(releaseDate);
            startTime = date != null ? date.getTime() : -1;
            releaseDate = formatOut.format(date);
        }

        /**
         * Episodes report fixed values here: never live, always available, week 0 and a null week
         * time; getDescription returns the name.
         */
        @Override
        public boolean isLive()
        {
            return false;
        }

        @Override
        public boolean isAvailable()
        {
            return true;
        }

        @Override
        public int getWeek()
        {
            return 0;
        }

        @Override
        public Date getWeekTime()
        {
            return null;
        }

        @Override
        public String getReleaseDate()
        {
            return releaseDate;
        }

        @Override
        public String getDescription()
        {
            return name;
        }

        public long getStartTime()
        {
            return startTime;
        }
    }
}
