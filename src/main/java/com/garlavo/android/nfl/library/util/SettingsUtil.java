/*
 * Keeps the app's user settings in one private SharedPreferences file, read and written through
 * static getters and setters that open it by name and commit each change at once. Some reads also
 * clean up stored data. The saved location is dropped once its calendar day has passed, and the
 * whole fantasy login is wiped when its token was not saved within the last day. The page size
 * comes from ConfigManager and is cached in a static field.
 */
package com.garlavo.android.nfl.library.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Calendar;
import java.util.LinkedHashSet;

public class SettingsUtil {

    /**
     * Joins and splits the stored favourite-team list, so a team string must not itself contain
     * it; getFavoriteTeams splits on every occurrence.
     */
    public static final String FAVORITE_TEAMS_SEPARATOR = ",";

    /**
     * The cap is applied only when favourites are read back; setFavoriteTeams does not check it.
     */
    public static final int MAX_FAVORITE_TEAMS = 5;

    private static final String KEY_NAME = "user_name";

    private static final String KEY_LOCALE_TIME = "locale_time";

    private static final String KEY_NAME_FANTASY = "user_name_fantasy";

    private static final String KEY_NAME_FANTASY_AUTHTOKEN = "fantasy_authtoken";

    private static final String KEY_NAME_FANTASY_AUTHTOKEN_TIMESTAMP = "fantasy_authtoken_timestamp";

    private static final String KEY_NAME_FANTASY_USERNAME = "fantasy_username";

    private static final String KEY_NAME_FANTASY_USERID = "fantasy_userid";

    /**
     * One day in milliseconds, 86,400,000. It is the lifetime of a saved fantasy auth token.
     */
    private static final long S_DAY_TIME = 1000 * 60 * 60 * 24;

    private static final String KEY_REMEMBER_USERNAME = "remember_user_name";

    private static final String KEY_DISPLAY_SCORES = "display_scores";

    private static final String KEY_PROMPT_PLAYOFF_TIME = "promptPlayoffTime";

    private static final String KEY_FAVORITE_TEAMS = "favoriteTeams";

    private static final String KEY_SAMPLE_TIME = "sampleTime";

    /**
     * Only the presence of this key is used, to record that the showcase view was shown; its value
     * is never read.
     */
    private static final String S_SHARE_NAME_KEY_CHROMECAST = "com.garlavo.android.ufc.util.SettingsUtil.S_SHARE_NAME_KEY_CHROMECAST";

    /**
     * Cached page size, where zero means not yet loaded. The field is public, so any value above
     * zero set from outside is returned as is.
     */
    public static int sPageSize = 0;

    /**
     * The size is loaded on first use. If reading or parsing the config value throws for any
     * reason, 25 is used. A config value of 0 or less is returned but loaded again on the next
     * call.
     */
    public static int getPageSize() {
        if (sPageSize <= 0) {
            try {
                sPageSize = Integer.valueOf(ConfigManager.getValue("pageSize"));
            } catch (Exception e) {
                sPageSize = 25;
            }
        }
        return sPageSize;
    }

    private static final String KEY_LOCATION_TIME = "locationTime";

    private static final String KEY_LOCATION = "location";

    public static void setRememberName(Context context, boolean enable) {
        getSharedPreferences(context).edit().putBoolean(KEY_REMEMBER_USERNAME, enable).commit();
    }

    public static boolean isRememberUserName(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_REMEMBER_USERNAME, false);
    }

    /**
     * A blank location clears both the location and its save time, so getLocation treats it as
     * absent. Otherwise the current time is stored with it.
     */
    public static void setLocation(Context context, String location) {
        if (StringUtil.isAllBlankSpace(location)) {
            Editor editor = getSharedPreferences(context).edit();
            editor.remove(KEY_LOCATION);
            editor.remove(KEY_LOCATION_TIME);
            editor.commit();
        } else {
            Editor editor = getSharedPreferences(context).edit();
            editor.putString(KEY_LOCATION, location);
            editor.putLong(KEY_LOCATION_TIME, System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Returns the location only if it was saved on the current calendar day of the current year,
     * in the default time zone, and is not blank. In every other case both keys are removed and
     * null is returned.
     */
    public static String getLocation(Context context) {
        SharedPreferences share = getSharedPreferences(context);

        long locationTime = share.getLong(KEY_LOCATION_TIME, -1);

        // the stored location is only valid on the day it was saved
        int locationFlag = 0;
        if (locationTime >= 0) {
            // Year and day of year are read before the calendar is moved to the save time, because
            // setTimeInMillis changes this same object.
            Calendar c = Calendar.getInstance();

            int curYear = c.get(Calendar.YEAR);
            int curDay = c.get(Calendar.DAY_OF_YEAR);

            c.setTimeInMillis(locationTime);
            int day = c.get(Calendar.DAY_OF_YEAR);

            // Both fields are compared because the day of year repeats every year. For example, a
            // location saved on day 40 of last year and read on day 40 of this year must still
            // expire.
            if (curYear != c.get(Calendar.YEAR) || curDay != day) {
                locationFlag = 0;
            } else {
                locationFlag = 1;
            }
        }

        String location = null;
        if (locationFlag != 0) {
            location = share.getString(KEY_LOCATION, null);
            if (!StringUtil.isAllBlankSpace(location)) {
                locationFlag = 1;
            } else {
                locationFlag = 0;
            }
        }

        // Removing the keys here also clears a stale entry, so the next call finds no save time
        // and skips the date check.
        if (locationFlag == 0) {
            Editor editor = getSharedPreferences(context).edit();
            editor.remove(KEY_LOCATION);
            editor.remove(KEY_LOCATION_TIME);
            editor.commit();
            location = null;
        }

        return location;
    }

    /**
     * A null or negative time removes the key, which getSampleTime then reports as null.
     */
    public static void setSampleTime(Context context, Long sampleTime) {
        Editor editor = getSharedPreferences(context).edit();
        if (sampleTime != null && sampleTime >= 0) {
            editor.putLong(KEY_SAMPLE_TIME, sampleTime);
        } else {
            editor.remove(KEY_SAMPLE_TIME);
        }
        editor.commit();
    }

    public static Long getSampleTime(Context context) {
        SharedPreferences share = getSharedPreferences(context);

        Long sampleTime = null;
        try {
            // -1 marks an absent value, and any other stored negative value also reads as null.
            long tmp = share.getLong(KEY_SAMPLE_TIME, -1);
            if (tmp >= 0) {
                sampleTime = tmp;
            }
        } catch (Exception e) {
            // If the key holds a value of another type, getLong throws ClassCastException. The key
            // is dropped so later reads succeed.
            share.edit().remove(KEY_SAMPLE_TIME).commit();
        }
        return sampleTime;
    }

    public static void setDisplayScores(Context context, boolean enable) {
        Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(KEY_DISPLAY_SCORES, enable);
        editor.commit();
    }

    public static boolean getDisplayScores(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_DISPLAY_SCORES, false);
    }

    /**
     * Returns -1 when no time has been saved.
     */
    public static long getPromptPlayoffTime(Context context) {
        return getSharedPreferences(context).getLong(KEY_PROMPT_PLAYOFF_TIME, -1);
    }

    public static void setPromptPlayoffTime(Context context, long time) {
        Editor editor = getSharedPreferences(context).edit();
        editor.putLong(KEY_PROMPT_PLAYOFF_TIME, time);
        editor.commit();
    }

    /**
     * Writes the teams in the set's insertion order as one separator-joined string, and a null or
     * empty set removes the key. For example, {"A","B"} builds "A,B," and the trailing separator
     * is cut to give "A,B".
     */
    public static void setFavoriteTeams(Context context, LinkedHashSet<String> favoriteTeams) {
        Editor editor = getSharedPreferences(context).edit();
        if (favoriteTeams == null || favoriteTeams.isEmpty()) {
            editor.remove(KEY_FAVORITE_TEAMS);
        } else {
            StringBuilder builder = new StringBuilder();
            for (String team : favoriteTeams) {
                builder.append(team).append(FAVORITE_TEAMS_SEPARATOR);
            }
            // Cutting the last character is valid only because the set is non-empty here, so at
            // least one separator was appended.
            int len = builder.length();
            builder.delete(len - 1, len);
            
            editor.putString(KEY_FAVORITE_TEAMS, builder.toString());
        }
        editor.commit();
    }

    /**
     * Rebuilds the set in stored order, skipping blank entries and teams the teams manager does
     * not report as normal. Reading stops once MAX_FAVORITE_TEAMS are kept, and the shortened set
     * is then saved back, so extra entries are dropped from storage.
     */
    public static LinkedHashSet<String> getFavoriteTeams(Context context) {
        LinkedHashSet<String> keys = new LinkedHashSet<String>();
        SharedPreferences share = getSharedPreferences(context);

        String favoriteTeams = share.getString(KEY_FAVORITE_TEAMS, null);
        NFLTeamsManager manager = NFLTeamsManager.getInstance();
        if (favoriteTeams != null) {
            int count = 0;
            String[] teams = favoriteTeams.split(FAVORITE_TEAMS_SEPARATOR);
            for (String team : teams) {
                if (StringUtil.isAllBlankSpace(team)) {
                    continue;
                }

                if (manager.isNormalTeam(team)) {
                    count++;
                    keys.add(team);
                } else {
                    continue;
                }

                // For example, with "A,B,C,D,E,F" stored and every team valid, count reaches 5
                // after E. "A,B,C,D,E" is then written and F is never read.
                if (count == MAX_FAVORITE_TEAMS) {
                    setFavoriteTeams(context, keys);
                    break;
                }
            }
        }
        return keys;
    }

    /**
     * A null name removes the key, so getUserName again returns null.
     */
    public static void setUserName(Context context, String userName) {
        Editor editor = getSharedPreferences(context).edit();
        if (userName != null) {
            editor.putString(KEY_NAME, userName).commit();
        } else {
            editor.remove(KEY_NAME).commit();
        }
    }
    
    public static void setFantasyEditSaveUserName(Context context, String userName) {
        Editor editor = getSharedPreferences(context).edit();
        if (userName != null) {
            editor.putString(KEY_NAME_FANTASY, userName).commit();
        } else {
            editor.remove(KEY_NAME_FANTASY).commit();
        }
    }

    /**
     * Only authToken decides the branch. When it is non-null, the name, token and id are stored
     * with the current time as the token's start. When it is null, all four keys are removed. A
     * single editor is used so the fields change together.
     */
    public static void setFantasyUserInfo(Context context, String userName, String authToken, String userId) {
        Editor editor = getSharedPreferences(context).edit();
        if (authToken != null) {
            editor.putString(KEY_NAME_FANTASY_USERNAME, userName);
            editor.putString(KEY_NAME_FANTASY_AUTHTOKEN, authToken);
            editor.putString(KEY_NAME_FANTASY_USERID, userId);
            editor.putLong(KEY_NAME_FANTASY_AUTHTOKEN_TIMESTAMP, System.currentTimeMillis()).commit();
        } else {
            editor.remove(KEY_NAME_FANTASY_USERNAME);
            editor.remove(KEY_NAME_FANTASY_AUTHTOKEN);
            editor.remove(KEY_NAME_FANTASY_USERID);
            editor.remove(KEY_NAME_FANTASY_AUTHTOKEN_TIMESTAMP).commit();
        }
    }
    
    /**
     * Returns the token only while isFantasyAuthTokenValid holds. An expired token clears the
     * whole fantasy login, so the id and name getters then return null as well.
     */
    public static String getFantasyAuthToken(Context context) {
        SharedPreferences sharePreference = getSharedPreferences(context);
        String authKey = sharePreference.getString(KEY_NAME_FANTASY_AUTHTOKEN, null);
        if (!StringUtil.isAllBlankSpace(authKey)) {
            if (!isFantasyAuthTokenValid(context)) {
                setFantasyUserInfo(context, null, null, null);
                authKey = null;
            }
        } else {
            authKey = null;
        }
        return authKey;
    }

    /**
     * Applies the same expiry rule as getFantasyAuthToken, checked when a non-blank user id is
     * stored.
     */
    public static String getFantasyUserId(Context context) {
        SharedPreferences sharePreference = getSharedPreferences(context);
        String userId = sharePreference.getString(KEY_NAME_FANTASY_USERID, null);
        if (!StringUtil.isAllBlankSpace(userId)) {
            if (!isFantasyAuthTokenValid(context)) {
                setFantasyUserInfo(context, null, null, null);
                userId = null;
            }
        } else {
            userId = null;
        }
        return userId;
    }
    
    public static String getFantasyUsername(Context context) {
        SharedPreferences sharePreference = getSharedPreferences(context);
        String userName = sharePreference.getString(KEY_NAME_FANTASY_USERNAME, null);
        if (!StringUtil.isAllBlankSpace(userName)) {
            if (!isFantasyAuthTokenValid(context)) {
                setFantasyUserInfo(context, null, null, null);
                userName = null;
            }
        } else {
            userName = null;
        }
        return userName;
    }
    
    /**
     * The token is valid only when its save time lies within the past day. With no saved time, the
     * default 0 makes delta the current epoch time, far above S_DAY_TIME, so it is invalid. A save
     * time in the future gives a delta of 0 or less and is invalid too.
     */
    private static boolean isFantasyAuthTokenValid(Context context) {
        SharedPreferences sharePreference = getSharedPreferences(context);
        long timestamp = sharePreference.getLong(KEY_NAME_FANTASY_AUTHTOKEN_TIMESTAMP, 0);
        long delta = System.currentTimeMillis() - timestamp;
        return delta > 0 && delta < S_DAY_TIME;
    }

    public static String getUserName(Context context) {
        SharedPreferences share = getSharedPreferences(context);
        String userName = share.getString(KEY_NAME, null);
        return userName;
    }

    /**
     * Unlike getUserName, an absent value reads as an empty string, not null.
     */
    public static String getFantasyEditSaveUserName(Context context) {
        SharedPreferences share = getSharedPreferences(context);
        String userName = share.getString(KEY_NAME_FANTASY, "");
        return userName;
    }

    public static boolean isLocaleTime(Context context) {
        SharedPreferences share = getSharedPreferences(context);
        boolean isLocaleTime = share.getBoolean(KEY_LOCALE_TIME, false);
        return isLocaleTime;
    }

    public static void setLocaleTime(Context context, boolean isLocaleTime) {
        getSharedPreferences(context).edit().putBoolean(KEY_LOCALE_TIME, isLocaleTime).commit();
    }

    /**
     * Checks only that the key exists; the stored value is ignored.
     */
    public static boolean hasShowCaseview(Context context) {
        SharedPreferences share = getSharedPreferences(context);
        boolean hasShowCaseview = share.contains(S_SHARE_NAME_KEY_CHROMECAST);
        return hasShowCaseview;
    }

    public static void setCaseview(Context context) {
        SharedPreferences share = getSharedPreferences(context);
        share.edit().putBoolean(S_SHARE_NAME_KEY_CHROMECAST, true).commit();
    }

    /**
     * All keys share this one private preferences file, which is opened by name on each call.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("garlavo_settings", Context.MODE_PRIVATE);
    }
}
