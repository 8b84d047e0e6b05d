/*
 * Declares the analytics contract: string constants for event names, user-action identifiers, page
 * and site classification values and success markers, plus one send method per event type and a
 * generic action method. Each event method takes its own params type, so the compiler enforces
 * which parameter object goes with which event. AdobeAnalyticsTrackHelper in this package sends
 * its landing, SKU-click, sign-in and register events through AdobeAnalyticsTrackerImpl's methods
 * of the same names.
 */
package com.garlavo.android.nfl.library.tracker.adobe;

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
import com.garlavo.android.nfl.library.tracker.adobe.type.TrackerActionType;

/**
 * All the tracker activity operation interface
 */
public interface AdobeAnalyticsTracker {

    /**
     * There are ten event identifiers, matching the count of the ten track*Event methods declared
     * below. The values are camel-case strings prefixed with "event".
     */
    public final static String sEVENTLANDING = "eventLanding";
    public final static String sEVENTREGISTER = "eventRegister";
    public final static String sEVENTSKUS = "eventSkus";
    public final static String sEVENTCONFIRMATION = "eventConfirmation";
    public final static String sEVENTSIGNIN = "eventSignIn";
    public final static String sEVENTGAME = "eventGame";
    public final static String sEVENTFANTASY = "eventFantasy";
    public final static String sEVENTDOWNLOADS = "eventDownloads";
    public final static String sEVENTNFLN = "eventNFLN";
    public final static String sEVENTREDZONE = "eventRedZone";


    /**
     * The action identifiers are lowercase strings. sACTIONSEARCHNUMRESULTS is the only one
     * containing underscores. The two chromecast constants drop the ACTION part of the name but
     * keep the same lowercase style.
     */
    public final static String sACTIONSCORESTOGGLE="scorestoggle";
    public final static String sACTIONWEEKSELECT="weekselect";
    public final static String sACTIONCALENDARCLICK="calendarclick";
    public final static String sACTIONCHANGEWEEKS="changeweeks";
    public final static String sACTIONTELESTRATOR="telestrator";
    public final static String sACTIONGAMEPOINT="gamepoint";
    public final static String sACTIONAUDIOSOURCE="audiosource";
    public final static String sACTIONBOTTOMDISPLAYBAR="bottomdisplaybar";
    public final static String sACTIONFULLSCREEN="fullscreen";
    public final static String sACTIONSPEEDTOGGLE="speedtoggle";
    public final static String sACTIONMENUGAMES="menugames";
    public final static String sACTIONSTREAMQUALITY="streamquality";
    public final static String sACTIONEXPANDEDSTATS="expandedstats";
    public final static String sACTIONMENU="menu";
    public final static String sACTIONMENUNFLN="menunfln";
    public final static String sACTIONMENUMYDLS="menumydls";
    public final static String sACTIONMENUREDZONE="menuredzone";
    public final static String sACTIONMENUFANTASY="menufantasy";
    public final static String sACTIONMENUSEARCH="menusearch";
    public final static String sACTIONSHARE="share";
    public final static String sACTIONVIDEOTYPE="videotype";
    public final static String sACTIONMENUHELP="menuhelp";
    public final static String sACTIONMENUSETTINGS="menusettings";
    public final static String sACTIONSETTINGSMENU="settingsmenu";
    public final static String sACTIONWATCHGAME="watchgame";
    public final static String sACTIONPLAYONESELECT="playoneselect";
    public final static String sACTIONPLAYONCLICK="playonclick";
    public final static String sACTIONQUALITYCLICK="qualityclick";
    public final static String sACTIONSEARCHTERM="searchterm";
    public final static String sACTIONSEARCHNUMRESULTS="search_num_results";
    public final static String sCHROMECASTCLICK="chromecastclick";
    public final static String sCHROMECASTSELECT="chromecastselect";

    /**
     * These are fixed classification strings for media, page, site and screen, plus the "pageview"
     * track event. The page-name prefix ends in a colon so that a name can be appended directly,
     * for example "nfl:" + "landing" gives "nfl:landing".
     */
    public final static String sMEDIA_TYPE="sub section video";
    public final static String sPAGE_TYPE="sub section app";
    public final static String sSITE_TYPE="league";
    public final static String sSCREEN_TYPE="main screen";
    public final static String sTRACK_EVENT="pageview";
    public final static String sPREFIX_PAGE_NAME="nfl:";

    /**
     * These are marker strings for a successful login and a successful registration.
     */
    public final static String sLOGINSUCCESS="login_success";
    public final static String sREGISTERSUCCESS="reg_success";

    /**
     * Each method receives a distinct params class. A caller therefore cannot pass, for example,
     * sign-in data to the register method without a compile error.
     */
    public void trackLandingEvent(EventLandingParams params);
    public void trackSKUClickEvent(EventSKUsParams params);
    public void trackRegisterEvent(EventRegisterParams params);
    public void trackSignInEvent(EventSignInParams params);
    public void trackConfirmationEvent(EventConfirmationParams params);
    public void trackGameEvent(EventGameParams params);
    public void trackDownloadsEvent(EventDownloadsParams params);
    public void trackFantasyevent(EventFantasyParams params);
    public void trackNFLNEvent(EventNFLNParams params);
    public void trackRedZoneEvent(EventRedZoneParams params);

    /**
     * The action kind comes from the TrackerActionType enum, while value is a free-form string
     * supplied by the caller.
     */
    public void trackAction(TrackerActionType type,String value);


}
