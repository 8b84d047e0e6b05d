/*
 * Maps each tracked user action, such as menu taps, week changes, player controls and casting, to
 * the string returned by getValue. Each value is the constant name in lowercase, but underscores
 * are not handled consistently, so values should be read from the enum rather than built from
 * names.
 */
package com.garlavo.android.nfl.library.tracker.adobe.type;

public enum TrackerActionType
{
    MENU("menu"),
    MENUGAMES("menugames"),
    MENUNFLN("menunfln"),
    MENUREDZONE("menuredzone"),
    MENUFANTASY("menufantasy"),
    MENUMYDLS("menumydls"),
    MENUSEARCH("menusearch"),
    MENUSETTINGS("menusettings"),
    MENUHELP("menuhelp"),
    CHANGEWEEKS("changeweeks"),
    WATCHGAME("watchgame"),
    VIDEOTYPE("videotype"),
    EXPANDEDSTATS("expandedstats"),
    SCORESTOGGLE("scorestoggle"),
    CALENDARCLICK("calendarclick"),
    WEEKSELECT("weekselect"),
    BOTTOMDISPLAYBAR("bottomdisplaybar"),
    SEARCHTERM("searchterm"),
    /**
     * This value keeps its underscores: search_num_results.
     */
    SEARCH_NUM_RESULTS("search_num_results"),
    STREAMQUALITY("streamquality"),
    QUALITYCLICK("qualityclick"),
    AUDIOSOURCE("audiosource"),
    FULLSCREEN("fullscreen"),
    GAMEPOINT("gamepoint"),
    SPEEDTOGGLE("speedtoggle"),
    PLAYONCLICK("playonclick"),
    PLAYONESELECT("playoneselect"),
    SHARE("share"),
    TELESTRATOR("telestrator"),
    SETTINGSMENU("settingsmenu"),
    /**
     * The underscore is dropped here, so CHROMECAST_CLICK gives chromecastclick, and
     * CHROMECAST_SELECT likewise gives chromecastselect.
     */
    CHROMECAST_CLICK("chromecastclick"),
    CHROMECAST_SELECT("chromecastselect");

    private String value;

    private TrackerActionType(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
