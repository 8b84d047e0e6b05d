/*
 * Holds parsed app configuration sections and flattens most of them in merge into one string map
 * of settings. Each missing section is first replaced by an empty one, so its keys are still
 * written, often with null values. Poll intervals arrive as seconds and four of them are stored as
 * milliseconds. Shows, play types and team extensions are not flattened and are exposed through
 * getters instead. Show, Season and PlayType also implement the list and selector interfaces of
 * the schedule fragment and popup window.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.android.nfl.library.dao.parser.AdvanceConfigParser;
import com.garlavo.android.nfl.library.ui.fragment.NetworkScheduleFragment;
import com.garlavo.android.nfl.library.ui.widget.NFLSelectorPopupWindow;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public final class AppConfig extends AdvanceConfigParser.AdvanceConfig {

    /**
     * Merge overwrites four of these strings in place with millisecond values. A second merge on
     * the same object converts them again, so "30" becomes "30000" and then "30000000".
     */
    private AppConfig_PollInterval pollInterval;
    private Appconfig_Geo geo;
    private AppConfig_App app;
    private AppConfig_Qos qos;
    private AppConfig_DisableVideo disableVideo;
    private AppConfig_RateApp rateApp;
    private AppConfig_ExternalURL externalURL;
    private AppConfig_Upsell upsells;
    private AppConfig_NflPlayTypes nflPlayTypes;

    /**
     * Each entry becomes one map key in merge, keyed by its lowercased id.
     */
    @AutoFill(key = "mvpdHash", path = "mvpdHashes")
    private AppConfig_MvpdHash[] mvpdHashes;

    @AutoFill(ignore = true)
    private AppConfig_Shows.Show[] shows;

    private AppConfig_TeamExt teamExt;

    /**
     * A new array is built on each call, so a caller that changes it affects no later call.
     */
    @Override
    protected String[] getSpecialElements() {
        return new String[]{
                "appURL",
                "geo",
                "messages"
        };
    }

    @Override
    protected void merge(HashMap<String, String> dest, HashMap<String, HashMap<String, String>> src) {
        // Runs before the section copies below, so for any key written both by it and here, the
        // value written here is the one that remains.
        mergeSpecial(dest, src);

        // A missing section is replaced by an empty one so the code below needs no null checks;
        // the same pattern repeats for each section.
        if (pollInterval == null) {
            pollInterval = new AppConfig_PollInterval();
        }
        // Only these four are converted from seconds to milliseconds; fantasy, redzone and
        // redzoneLive are copied below exactly as parsed.
        pollInterval.schedule = convertPollInterval(pollInterval.schedule);
        pollInterval.games = convertPollInterval(pollInterval.games);
        pollInterval.session = convertPollInterval(pollInterval.session);
        pollInterval.disableVideo = convertPollInterval(pollInterval.disableVideo);


        if (pollInterval.session != null) {
            dest.put("refreshSessionFrequency", pollInterval.session);
        }
        if (pollInterval.schedule != null) {
            dest.put("refreshFrequency", pollInterval.schedule);
        }
        // Games falls back to the schedule interval; if both are absent or invalid, the key is
        // stored with a null value.
        if (pollInterval.games != null) {
            dest.put("refreshGamesFrequency", pollInterval.games);
        } else {
            dest.put("refreshGamesFrequency", pollInterval.schedule);
        }
        // When disableVideo is absent, not a number or not positive, 300000 is stored, which is
        // 300 seconds in the same millisecond unit as the converted values.
        if (pollInterval.disableVideo != null) {
            dest.put("disableVideo", pollInterval.disableVideo);
        } else {
            dest.put("disableVideo", "300000");
        }
        if (pollInterval.fantasy != null) {
            dest.put("refreshFantasyFrequency", pollInterval.fantasy);
        }
        if (pollInterval.redzone != null) {
            dest.put("refreshRedzoneArchive", pollInterval.redzone);
        }
        if (pollInterval.redzoneLive != null) {
            dest.put("refreshRedzoneLive", pollInterval.redzoneLive);
        }

        if (geo == null) {
            geo = new Appconfig_Geo();
        }
        // Fields of an empty section are null, so these puts can store null values, which HashMap
        // accepts.
        dest.put("invalidCountriesFGOW", geo.invalidCountriesFGOW);
        dest.put("validCountriesFGOW", geo.validCountriesFGOW);

        if (app == null) {
            app = new AppConfig_App();
        }
        dest.put("isValid", app.enable);
        dest.put("invalidTitle", app.invalidTitle);
        dest.put("invalidMessage", app.invalidMsg);
        dest.put("invalidLink", app.invalidLink);

        if (qos == null) {
            qos = new AppConfig_Qos();
        }
        dest.put("qosEnable", qos.enable);
        dest.put("qosServer", qos.server);
        dest.put("qosSiteID", qos.siteID);
        // Unlike enable, server and siteID, these two keys are written only when present, so no
        // null entry is created for them.
        if (qos.productID != null) {
            dest.put("qosProductID", qos.productID);
        }
        if (qos.periodTime != null) {
            dest.put("qosPeriodTime", qos.periodTime);
        }

        if (disableVideo == null) {
            disableVideo = new AppConfig_DisableVideo();
        }
        dest.put("disableVideoMsg", disableVideo.disableVideoMsg);
        dest.put("locServer_AppAvail", disableVideo.locServer_AppAvail);

        if (rateApp == null) {
            rateApp = new AppConfig_RateApp();
        }
        // String.valueOf turns the primitives into "true"/"false" and digits. It turns a null
        // appLink into the four-character string "null" rather than a null value.
        dest.put("rateApp_enable", String.valueOf(rateApp.enable));
        dest.put("rateApp_appOpens", String.valueOf(rateApp.appOpens));
        dest.put("rateApp_daysUsed", String.valueOf(rateApp.daysUsed));
        dest.put("rateApp_maxCrashes", String.valueOf(rateApp.maxCrashes));
        dest.put("rateApp_appLink_phone", String.valueOf(rateApp.appLink_phone));
        dest.put("rateApp_appLink_tablet", String.valueOf(rateApp.appLink_tablet));

        if (externalURL == null) {
            externalURL = new AppConfig_ExternalURL();
        }
        dest.put("tosURL", externalURL.tos);
        dest.put("privacyURL", externalURL.privacy);
        dest.put("faqURL", externalURL.faq);

        if (upsells == null) {
            upsells = new AppConfig_Upsell();
        }

        // Phone and tablet variants are kept as separate keys; no choice between them is made
        // here.
        dest.put("triggerRules_phone", upsells.triggerRules_phone);
        dest.put("triggerRules_tablet", upsells.triggerRules_tablet);

        dest.put("webView_fgow_phone", upsells.webView_fgow_phone);
        dest.put("webView_fgow_tablet", upsells.webView_fgow_tablet);

        dest.put("webView_message_phone", upsells.webView_message_phone);
        dest.put("webView_message_tablet", upsells.webView_message_tablet);

        // mvpd hash.
        if (mvpdHashes != null) {
            // Ids are lowercased with Locale.US so the key does not depend on the device locale. A
            // later duplicate id overwrites an earlier one, and a null id throws
            // NullPointerException. Every fixed key written above contains an uppercase letter, so
            // a lowercased id cannot replace one of them.
            for (AppConfig_MvpdHash ah : mvpdHashes) {
                dest.put(ah.id.toLowerCase(Locale.US), ah.hash);
            }
        }

    }

    public AppConfig_NflPlayTypes getNflPlayTypes() {
        return nflPlayTypes;
    }

    public AppConfig_TeamExt getTeamExt() {
        return teamExt;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public AppConfig_Shows.Show[] getShows() {
        return shows;
    }

    public void setShows(AppConfig_Shows.Show[] shows) {
        this.shows = shows;
    }

    // converts seconds to milliseconds; non-positive or unparsable values become null
    private static final String convertPollInterval(String value) {
        // For example, "30" gives "30000", while "0", "-5" and "abc" give null because v stays at
        // or below zero. The product is an int, so inputs above 2147483 seconds wrap around.
        if (value != null) {
            int v = -1;
            try {
                v = Integer.parseInt(value);
            } catch (NumberFormatException ignore) {
            }
            return v > 0 ? String.valueOf(v * 1000) : null;
        }
        return null;
    }


    // region AppConfig_PollInterval
    public static final class AppConfig_PollInterval {
        private String schedule;
        private String games;
        private String session;
        private String fantasy;
        private String redzone;
        private String redzoneLive;
        /**
         * Separate from the outer disableVideo section: this one is a poll interval, while that
         * one holds a message and a server value.
         */
        private String disableVideo;
    }
    // endregion

    // region Show
    public static final class AppConfig_Shows implements Serializable {
        private static final long serialVersionUID = 2724582539109253525L;
        private Show[] shows;

        public Show[] getShows() {
            return shows;
        }

        /**
         * Show entry for the network schedule list; getTitleName reports the show name, so a null
         * name gives a null title.
         */
        public static class Show implements NetworkScheduleFragment.INetworkAdapter, Serializable {
            private static final long serialVersionUID = -1160771641575936430L;
            private String name;
            @AutoFill(key = "season", path = "seasons")
            private Season[] seasons;

            public Season[] getSeasons() {
                return seasons;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setSeasons(Season[] seasons) {
                this.seasons = seasons;
            }

            @Override
            public String getTitleName() {
                return name;
            }

            /**
             * Selectable season whose label is its full value text, while getSeasonValue reduces
             * it to digits.
             */
            public static final class Season implements NFLSelectorPopupWindow.SelectorSupport, Serializable {
                private static final long serialVersionUID = -9140400648393893710L;
                private String id;
                private String value;

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                public String getValue() {
                    return value;
                }

                // keeps only the digits of the value
                public String getSeasonValue() {
                    // Null stays null, but a value with no digits yields an empty string.
                    if (value == null) {
                        return value;
                    }
                    // Capacity 4 fits a year, and longer digit runs just grow the builder. All
                    // digits anywhere are joined, so "2014 Season" gives "2014" and "2013-14"
                    // gives "201314".
                    StringBuilder sb = new StringBuilder(4);
                    int l = value.length();
                    for (int ii = 0; ii < l; ++ii) {
                        char c = value.charAt(ii);
                        if (c >= '0' && c <= '9') {
                            sb.append(c);
                        }
                    }
                    return sb.toString();
                }

                @Override
                public String getLabel() {
                    return getValue();
                }
            }
        }
    }
    // endregion


    // region Geo
    public static final class Appconfig_Geo {
        private String invalidCountriesFGOW;
        private String validCountriesFGOW;
    }
    // endregion

    // region App
    public static final class AppConfig_App {
        /**
         * Kept as the raw string and stored under isValid by merge.
         */
        private String enable;
        private String invalidTitle;
        private String invalidMsg;
        private String invalidLink;
    }
    // endregion

    // region Qos
    public static final class AppConfig_Qos {
        private String enable;
        private String server;
        private String siteID;
        private String productID;
        private String periodTime;
    }
    // endregion

    // region DisableVideo
    public static final class AppConfig_DisableVideo {
        private String disableVideoMsg;
        private String locServer_AppAvail;
    }
    // endregion

    // region RateApp
    public static final class AppConfig_RateApp {
        /**
         * Primitive fields default to false and 0 when absent, so merge writes "false" and "0"
         * rather than nulls.
         */
        private boolean enable;
        private int appOpens;
        private int daysUsed;
        private int maxCrashes;
        private String appLink_phone;
        private String appLink_tablet;
    }
    // endregion

    public static final class AppConfig_ExternalURL {
        private String tos;
        private String privacy;
        private String faq;
    }

    // region Upsell
    public static final class AppConfig_Upsell {
        private String triggerRules_phone;
        private String triggerRules_tablet;
        private String webView_fgow_phone;
        private String webView_fgow_tablet;
        private String webView_message_phone;
        private String webView_message_tablet;
    }
    // endregion

    public static class AppConfig_MvpdHash {
        /**
         * Must be non-null when merge runs, since merge lowercases it into a map key.
         */
        private String id;
        private String hash;
    }

    public static class AppConfig_NflPlayTypes implements Serializable {
        private static final long serialVersionUID = 5586331919307223585L;

        private PlayType[] playType;

        public PlayType[] getPlayType() {
            return playType;
        }
    }

    public static class PlayType implements NFLSelectorPopupWindow.SelectorSupport, Serializable {
        private static final long serialVersionUID = -2258782280762737879L;

        private String id;
        private String value;

        /**
         * Leaves id and value null, so getLabel returns null until they are filled.
         */
        public PlayType() {
        }

        /**
         * The id doubles as the value, so getLabel shows the id itself.
         */
        public PlayType(String id) {
            this.id = id;
            this.value = id;
        }

        public String getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String getLabel() {
            return getValue();
        }
    }

    public static final class AppConfig_TeamExt implements Serializable {
        private static final long serialVersionUID = 7371447253657200555L;

        /**
         * Public fields read directly; unlike the other sections, merge does not copy this one
         * into the map.
         */
        public Team[] team;

        public static final class Team implements Serializable {
            private static final long serialVersionUID = -6110214588054013659L;

            public String id;
            public String fullName;
            public String teamName;
            public String cityName;
            public String abbr;
            public boolean external;
        }
    }
}
