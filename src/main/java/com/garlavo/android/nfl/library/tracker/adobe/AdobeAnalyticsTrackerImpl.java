/*
 * Sends app analytics to Adobe Mobile Analytics through a JavaScript-backed tracker loaded from a
 * bundled script. createInstance builds one shared instance and fills the static app name, device
 * type, product category and scores setting; getInstance only returns that instance afterwards.
 * Each public track method sets mType and a page name in mFullPageName, builds a JSObject of
 * key/value fields with one of two inner builders, and passes it to the inherited track. onTrack
 * reads mType and mFullPageName, turns the data into a string map, and reports it to Adobe either
 * as a state (page view) or as an action. trackAction also updates the static scores and video
 * type values that later game events send.
 */
package com.garlavo.android.nfl.library.tracker.adobe;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.android.nfl.library.tracker.adobe.js.JSEngine;
import com.garlavo.android.nfl.library.tracker.adobe.js.JSModule;
import com.garlavo.android.nfl.library.tracker.adobe.js.JSObject;
import com.garlavo.android.nfl.library.tracker.adobe.js.JSTracker;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventAppSupport;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventCommonSupport;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventConfirmationParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventDownloadsParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventFantasyParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventGameParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventLandingParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventNFLNParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventRedZoneParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventRegisterParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventSKUsParams;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventSignInParams;
import com.garlavo.android.nfl.library.tracker.adobe.type.AuthStatus;
import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.PlayOn;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductCat;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductSKU;
import com.garlavo.android.nfl.library.tracker.adobe.type.SKUClick;
import com.garlavo.android.nfl.library.tracker.adobe.type.Scores;
import com.garlavo.android.nfl.library.tracker.adobe.type.StreamType;
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;
import com.garlavo.android.nfl.library.tracker.adobe.type.VideoType;
import com.garlavo.android.nfl.library.util.SettingsUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AdobeAnalyticsTrackerImpl extends JSTracker implements AdobeAnalyticsTracker {

    /**
     * Log tag used by onTrack for each report it sends to Adobe.
     */
    public static final String sADOBE_TRACKING_TAG = "ADOBE_TRACKING";
    /**
     * Single shared instance, set only by createInstance; every track method returns silently
     * while it is still null.
     */
    private static AdobeAnalyticsTrackerImpl sADOBE_ANALYTICS_TRACKER_IMPL;

    /**
     * These static values are filled by createInstance and read by both builders, so they are the
     * same for every event sent after creation.
     */
    static String sAPP_NAME;

    /**
     * Set from the stored display-scores setting at creation, then replaced whenever trackAction
     * receives a SCORESTOGGLE action.
     */
    static Scores sSCORE;
    /**
     * Starts as BROADCAST and stays so until trackAction receives a recognized VIDEOTYPE value.
     */
    static VideoType sVIDEO_TYPE = VideoType.BROADCAST;
    /**
     * Set by each track method just before its data goes to track, and read by onTrack to choose
     * between state and action reporting, so it holds the value from the latest call.
     */
    private String mType;
    /**
     * Page name for state reports, built as nfl: plus app name, device type and a section, with no
     * separator between app name and device type; an app name of app on a phone gives
     * nfl:appphone:main. trackAction leaves it unchanged.
     */
    private String mFullPageName;
    private static String sDEVICE_TYPE, sPRODUCTCAT;

    /**
     * Creates the shared instance; must be called before {@link #getInstance()}.
     */
    public static AdobeAnalyticsTrackerImpl createInstance(Context context, AssetManager assetManager, boolean debug) {
        // These statics are recomputed on every call, even when the instance already exists, so a
        // later call refreshes them but keeps the first instance.
        sAPP_NAME = AdobeAnalyticsTrackHelper.getSimpleAppName();
        sSCORE = SettingsUtil.getDisplayScores(context) ? Scores.ON : Scores.OFF;
        // A missing product category is sent as an empty string instead of null, so onTrack's
        // null-value filter does not drop app_product.
        sPRODUCTCAT = (AdobeAnalyticsTrackHelper.getProductCat() == null ? "" : AdobeAnalyticsTrackHelper.getProductCat().getValue());
        // Device type is one of two strings, phone or tablet, and becomes part of both the payload
        // and every page name.
        sDEVICE_TYPE = NFLManager.getInstance().isPhone() ? "phone" : "tablet";

        // The script is registered under adobe_tracker and then fetched by that same name, so the
        // two names must match.
        JSEngine engine = JSEngine.enter();
        engine.require("adobe_tracker", assetManager, "js/adobe_tracker.js");
        final JSModule module = engine.getModule("adobe_tracker");

        // Only the first call constructs the tracker; a module loaded by any later call is not
        // used.
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null) {
            sADOBE_ANALYTICS_TRACKER_IMPL = new AdobeAnalyticsTrackerImpl(context, module, debug);
        }
        return sADOBE_ANALYTICS_TRACKER_IMPL;
    }


    private AdobeAnalyticsTrackerImpl(Context context, JSModule module, boolean debug) {
        super(module);
        initConfig(context, debug);
    }

    private void initConfig(Context context, boolean debug) {
        // Rejects a null context before it is passed to Config.setContext.
        if (context == null) {
            throw new IllegalArgumentException("The CONTEXT should not be NULL!");
        }

        // Hands the Adobe SDK its application context and turns its debug logging on or off from
        // the debug flag.
        Config.setContext(context);
        Config.setDebugLogging(debug);
    }


    /**
     * Throws IllegalArgumentException rather than returning null when createInstance has not run
     * yet.
     */
    public static AdobeAnalyticsTrackerImpl getInstance() {
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null) {
            throw new IllegalArgumentException("Must call createInstance FIRST!");
        }
        return sADOBE_ANALYTICS_TRACKER_IMPL;
    }

    @Override
    public void trackGameEvent(final EventGameParams params) {
        // Besides the missing-instance check, this method is the only track method that also
        // ignores a null params object.
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null || params == null) {
            return;
        }
        mType = "eventGame";
        mFullPageName = "nfl:" + sAPP_NAME + sDEVICE_TYPE + ":main";
        // CommonEventBuilder adds the shared fields first and the game keys follow. Scores and
        // video type come from the static state, not from params, so they reflect the stored
        // setting or the last trackAction toggle.
        sADOBE_ANALYTICS_TRACKER_IMPL.track(mType, new CommonEventBuilder() {
            @Override
            protected void initialize() {
                super.initCommonParams(params);
                put("video_id", params.getVideoId());
                put("matchup", params.getMatchup());
                put("quality", params.getQuality());
                put("scores", sSCORE == null ? null : sSCORE.getValue());
                StreamType streamType = params.getStreamType();
                // Enums are sent by their string value; a null enum is put as a null value, which
                // onTrack then leaves out of the report.
                put("stream_type", streamType == null ? null : streamType.getValue());
                put("video_type", sVIDEO_TYPE == null ? null : sVIDEO_TYPE.getValue());
                PlayOn play = params.getPlayOn();
                put("play_on", play == null ? null : play.getValue());
                put("season", params.getSeason());
            }
        }.build());
    }


    @Override
    public void trackNFLNEvent(final EventNFLNParams params) {
        // Only the missing instance is checked here; the params fields are read later, inside the
        // builder.
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null) {
            return;
        }
        mType = "eventNFLN";
        mFullPageName = "nfl:" + sAPP_NAME + sDEVICE_TYPE + ":nfln";
        sADOBE_ANALYTICS_TRACKER_IMPL.track(mType, new CommonEventBuilder() {
            @Override
            protected void initialize() {
                super.initCommonParams(params);
                put("video_id", params.getVideoId());
                put("quality", params.getQuality());
                StreamType streamType = params.getStreamType();
                put("stream_type", streamType == null ? null : streamType.getValue());
                PlayOn play = params.getPlayOn();
                put("play_on", play == null ? null : play.getValue());
            }
        }.build());
    }

    @Override
    public void trackRedZoneEvent(final EventRedZoneParams params) {
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null) {
            return;
        }
        mType = "eventRedZone";
        mFullPageName = "nfl:" + sAPP_NAME + sDEVICE_TYPE + ":redzone";
        sADOBE_ANALYTICS_TRACKER_IMPL.track(mType, new CommonEventBuilder() {
            @Override
            protected void initialize() {
                super.initCommonParams(params);
                put("video_id", params.getVideoId());
                put("quality", params.getQuality());
                StreamType streamType = params.getStreamType();
                put("stream_type", streamType == null ? null : streamType.getValue());
                PlayOn play = params.getPlayOn();
                put("play_on", play == null ? null : play.getValue());
            }
        }.build());
    }

    @Override
    public void trackFantasyevent(final EventFantasyParams params) {
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null) {
            return;
        }
        mType = "eventFantasy";
        // The section part of the page name is the fantasy page's own value, so a value of x gives
        // nfl: plus app name and device type, then :x.
        mFullPageName = "nfl:" + sAPP_NAME + sDEVICE_TYPE + ":" + params.getFantasyPageName().getValue();
        sADOBE_ANALYTICS_TRACKER_IMPL.track(mType, new CommonEventBuilder() {
            @Override
            protected void initialize() {
                super.initCommonParams(params);
                put("fantasy_page_name", params.getFantasyPageName().getValue());
            }
        }.build());
    }

    @Override
    public void trackDownloadsEvent(final EventDownloadsParams params) {
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null) {
            return;
        }
        mType = "eventDownloads";
        mFullPageName = "nfl:" + sAPP_NAME + sDEVICE_TYPE + ":downloads";
        sADOBE_ANALYTICS_TRACKER_IMPL.track(mType, new CommonEventBuilder() {
            @Override
            protected void initialize() {
                super.initCommonParams(params);
                put("video_id", params.getVideoId());
                // Stream type is sent by its value without the null check the game, NFLN and
                // RedZone events use.
                put("stream_type", params.getStreamType().getValue());
            }
        }.build());
    }

    @Override
    public void trackLandingEvent(final EventLandingParams params) {
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null) {
            return;
        }
        mType = "eventLanding";
        mFullPageName = "nfl:" + sAPP_NAME + sDEVICE_TYPE + ":landing";
        // Landing and the events below use AppJSBuilder, so they send product_cat,
        // landing_language and auth_status instead of product_sku.
        sADOBE_ANALYTICS_TRACKER_IMPL.track(mType, new AppJSBuilder() {
            @Override
            protected void initialize() {
                super.initCommonParams(params);
            }
        }.build());
    }

    @Override
    public void trackSKUClickEvent(final EventSKUsParams params) {
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null) {
            return;
        }
        mType = "eventSkus";
        mFullPageName = "nfl:" + sAPP_NAME + sDEVICE_TYPE + ":skuselect";
        sADOBE_ANALYTICS_TRACKER_IMPL.track(mType, new AppJSBuilder() {
            @Override
            protected void initialize() {
                super.initCommonParams(params);
                SKUClick sku = params.getSkuClick();
                put("sku_click", sku == null ? null : sku.getValue());
            }
        }.build());
    }

    @Override
    public void trackConfirmationEvent(final EventConfirmationParams params) {
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null) {
            return;
        }
        mType = "eventConfirmation";
        mFullPageName = "nfl:" + sAPP_NAME + sDEVICE_TYPE + ":confirmation";
        sADOBE_ANALYTICS_TRACKER_IMPL.track(mType, new AppJSBuilder() {
            @Override
            protected void initialize() {
                super.initCommonParams(params);
            }
        }.build());
    }

    @Override
    public void trackSignInEvent(final EventSignInParams params) {
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null) {
            return;
        }
        mType = "eventSignIn";
        mFullPageName = "nfl:" + sAPP_NAME + sDEVICE_TYPE + ":signin";
        sADOBE_ANALYTICS_TRACKER_IMPL.track(mType, new AppJSBuilder() {
            @Override
            protected void initialize() {
                super.initCommonParams(params);
                // Login event is taken from params as it is; a null value is put but then dropped
                // by onTrack.
                put("login_event", params.getLoginEvent());
            }
        }.build());
    }

    @Override
    public void trackRegisterEvent(final EventRegisterParams params) {
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null) {
            return;
        }
        mType = "eventRegister";
        mFullPageName = "nfl:" + sAPP_NAME + sDEVICE_TYPE + ":register";
        sADOBE_ANALYTICS_TRACKER_IMPL.track(mType, new AppJSBuilder() {
            @Override
            protected void initialize() {
                super.initCommonParams(params);
                put("reg_event", params.getRegisterSucess());
            }
        }.build());
    }

    @Override
    public void trackAction(final TrackerActionType type, final String value) {
        // A null type is rejected here because the switch below would throw on it.
        if (sADOBE_ANALYTICS_TRACKER_IMPL == null || type == null) {
            return;
        }

        // mType gets the action type's value, so onTrack reports this as an action unless that
        // value contains event; mFullPageName keeps the page of the previous event.
        mType = type.getValue();
        switch (type) {
            case SCORESTOGGLE:
                // Any value other than on, ignoring case and including null, turns scores off.
                sSCORE = "on".equalsIgnoreCase(value) ? Scores.ON : Scores.OFF;
                break;
            case VIDEOTYPE:
                // Values other than broadcast, condensed or coachesfilm leave the current video
                // type unchanged; action types other than these two change no state.
                if ("broadcast".equalsIgnoreCase(value)) {
                    sVIDEO_TYPE = VideoType.BROADCAST;
                } else if ("condensed".equalsIgnoreCase(value)) {
                    sVIDEO_TYPE = VideoType.CONDENSED;
                } else if ("coachesfilm".equalsIgnoreCase(value)) {
                    sVIDEO_TYPE = VideoType.COACH;
                }
                break;
        }
        // The payload carries only app name, action type and value, without any of the common
        // builder fields.
        sADOBE_ANALYTICS_TRACKER_IMPL.track("cllckAction", new JSObject.JSObjectBuilder() {
            @Override
            protected void initialize() {
                put("app_name", sAPP_NAME);
                put("action_type", type.getValue());
                put("value", value);
            }
        }.build());
    }

    @Override
    protected void onTrack(JSObject data) {
        // The parent's onTrack runs first, before the data is converted and sent to Adobe.
        super.onTrack(data);
        Iterator<Map.Entry<Object, Object>> iterator = data.entrySet().iterator();

        // Event types are sent as states, everything else as click actions
        boolean isEvent = !TextUtils.isEmpty(mType) && mType.contains("event");

        // Keys and values are turned into strings; entries with a null or empty key or a null
        // value are dropped, so {video_id=123, quality=null} becomes {video_id=123}.
        HashMap<String, Object> events = new HashMap<>();
        while (iterator.hasNext()) {
            Map.Entry<Object, Object> entry = iterator.next();
            String key;
            String value;
            key = entry.getKey() == null ? "" : entry.getKey().toString();
            value = entry.getValue() == null ? null : entry.getValue().toString();
            if (!TextUtils.isEmpty(key) && value != null) {
                events.put(key, value);
            }
        }

        // contains is case-sensitive, so eventGame counts as an event; when every entry was
        // dropped, nothing is sent or logged in either branch.
        if (isEvent && !events.isEmpty()) {
            // States are reported under the page name built by the last track method, with the
            // filtered map as context data.
            Analytics.trackState(mFullPageName, events);
            Log.i(sADOBE_TRACKING_TAG, "Event Action: " + mType + " " + events.toString());
        } else if (!isEvent && !events.isEmpty()) {
            // Actions are reported under mType itself rather than a page name.
            Analytics.trackAction(mType, events);
            Log.i(sADOBE_TRACKING_TAG, "Click Action " + events.toString());
        }
    }

    /**
     * Returns the static scores state shared by all callers, last set by createInstance or
     * trackAction.
     */
    public Scores getScore() {
        return sSCORE;
    }

    /**
     * Returns the static video type, BROADCAST until trackAction changes it.
     */
    public VideoType getVideoType() {
        return sVIDEO_TYPE;
    }

    /**
     * Fields shared by the game, NFLN, RedZone, fantasy and downloads events; the values come from
     * the static settings plus the params' profile, platform, product SKU and week.
     */
    class CommonEventBuilder extends JSObject.JSObjectBuilder {
        protected void initCommonParams(EventCommonSupport params) {
            put("app_name", sAPP_NAME);
            put("device_type", sDEVICE_TYPE);
            put("app_product", sPRODUCTCAT);
            put("track_event", "pageview");
            put("screen_type", "main screen");
            put("page_type", "sub section app");
            put("site_type", "league");
            put("profile_id", params.getProfileId());
            Platform platform = params.getPlatform();
            put("platform", platform == null ? null : platform.getValue());
            ProductSKU sku = params.getProductSku();
            put("product_sku", sku == null ? null : sku.getValue());
            put("week_name", params.getWeekName());
        }
    }

    /**
     * Fields shared by the landing, SKU, confirmation, sign-in and register events; alongside
     * app_product it also sends product_cat taken from params, and it adds landing_language and
     * auth_status.
     */
    class AppJSBuilder extends JSObject.JSObjectBuilder {

        protected void initCommonParams(EventAppSupport params) {
            put("app_name", sAPP_NAME);
            put("device_type", sDEVICE_TYPE);
            put("app_product", sPRODUCTCAT);
            put("track_event", "pageview");
            put("screen_type", "main screen");
            put("profile_id", params.getProfileId());
            Platform platform = params.getPlatform();
            put("platform", platform == null ? null : platform.getValue());
            put("page_type", "sub section app");
            put("site_type", "league");
            ProductCat cat = params.getProductCat();
            put("product_cat", cat == null ? null : cat.getValue());
            put("week_name", params.getWeekName());
            put("landing_language", params.getLandingLanguage());
            AuthStatus auth = params.getAuthStatus();
            put("auth_status", auth == null ? null : auth.getValue());
        }
    }
}
