/*
 * Holds account subscription data filled in by CommonParser, with AutoFill annotations naming the
 * path or key for each field. getExpiration turns the stored expiration text into a Date. The
 * string constants list the subscription type names this class defines.
 */
package com.garlavo.android.nfl.library.account;

import com.garlavo.android.nfl.library.bean.RedZoneSeasons;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Values are read through getters only; the parser populates the annotated fields.
 */
public class Subscription implements CommonParser.IXMLObject {
    public static final String MSO = "MSO";
    public static final String SEASON = "SEASON";
    public static final String SEASON_TRIAL = "SEASON_TRIAL";
    public static final String PLAYOFFSONLY = "PLAYOFFSONLY";
    public static final String PLAYOFFS = "PLAYOFFS";
    public static final String OFFSEASON = "OFFSEASON";
    public static final String TEAM = "TEAM";
    public static final String WEEKLY = "WEEKLY";
    public static final String SEASON_PROMO = "SEASON_PROMO";
    public static final String MONTHLY = "MONTHLY";
    @AutoFill(path = "user")
    private String userName;
    @AutoFill(key = "subscription")
    private String type;
    @AutoFill(path = "subscription")
    private String team;
    @AutoFill(path = "subscription")
    private String expiration;
    @AutoFill(path = "config")
    private String locProgramImage;
    private boolean isVIP;
    private RedZoneSeasons redZoneCats;

    public RedZoneSeasons getRedZoneCats() {
        return redZoneCats;
    }

    public String getLocProgramImage() {
        return locProgramImage;
    }

    public String getUserName() {
        return userName;
    }

    public String getType() {
        return type;
    }

    public String getTeam() {
        return team;
    }

    public boolean isVIP() {
        return isVIP;
    }

    /**
     * Parses pattern year-month-day, a literal T, then hours:minutes:seconds.milliseconds, as GMT.
     * A null field or a parse failure gives null.
     */
    public Date getExpiration() {
        if (expiration != null) {
            try {
                // A fresh formatter per call keeps SimpleDateFormat's mutable parsing state out of
                // shared use.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                return sdf.parse(expiration);
            }
            catch (IllegalArgumentException ignored) {}
            catch (ParseException ignored) {}
        }
        return null;
    }

}
