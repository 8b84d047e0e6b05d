/*
 * Mutable holder of shared event values, exposed as public fields with no accessors, plus an enum
 * of event kinds.
 */
package com.garlavo.android.nfl.library.tracker.adobe.params;

import com.garlavo.android.nfl.library.tracker.adobe.type.PlayOn;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductSKU;

public class EventCommonParams {

    /**
     * Equals this class's fully qualified name.
     */
    public static final String KEY = "com.garlavo.android.nfl.library.tracker.adobe.params.EventCommonParams";

    public EventType eventType;
    public String description;
    public String userName;
    public ProductSKU ProductSKU;
    public String videoId;
    public String week;
    public PlayOn playOn;
    public String matchup;
    public String season;

    public boolean autoPlay;


    /**
     * Each constant carries a lowercase string form returned by getValue, e.g. EVENT_GAME gives
     * event_game.
     */
    public enum EventType {

        EVENT_GAME("event_game"),
        EVENT_NETWORK("event_network"),
        EVENT_REDZONE("event_redzone"),
        EVENT_FANTASY("event_fantasy"),
        EVENT_DOWNLOADS("event_downloads");


        private String value;

        EventType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
