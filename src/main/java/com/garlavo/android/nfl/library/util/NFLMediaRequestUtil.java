/*
 * Builds the MediaRequest objects handed to the player for full games, network streams, RedZone
 * and play-by-play clips. Each factory creates the request with media type 2 for live or 1 for on
 * demand, then attaches two bundles: a QosParams under QosParams.KEY for quality-of-service
 * tracking and an EventCommonParams under the EventCommonParams class name for Adobe analytics.
 * The bundles draw on shared singletons: the current account in CustomData for the encrypted user
 * ID, NFLTeamsManager for team abbreviations and NFLSeasonManager for week labels.
 */
package com.garlavo.android.nfl.library.util;

import android.text.TextUtils;

import com.garlavo.android.nfl.library.account.BaseAccount;
import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLSeasonManager;
import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameType;
import com.garlavo.android.nfl.library.bean.season.Week;
import com.garlavo.android.nfl.library.tracker.adobe.AdobeAnalyticsTrackHelper;
import com.garlavo.android.nfl.library.tracker.adobe.params.EventCommonParams;
import com.garlavo.android.nfl.library.tracker.adobe.type.PlayOn;
import com.garlavo.android.tracker.qos.bean.QosParams;
import com.garlavo.android.tracker.qos.core.QoSUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.media.control.MediaRequest;

import java.util.Locale;

public class NFLMediaRequestUtil {

    public static final  String NETWORK_OPTION = "NFL Network";
    /**
     * Fallback IDs used as video and program IDs when a RedZone request has no week or a network
     * request has no description.
     */
    private static final String ID_REDZONE     = "2";
    private static final String ID_NETWORK     = "1";
    /**
     * The leading space is there because these are appended straight after the season, so season
     * "2015" gives "2015 NFL Redzone Live".
     */
    public static final  String REDZONE_LIVE   = " NFL Redzone Live";
    public static final  String REDZONE_WEEK   = " NFL Redzone Week ";
    private static final String BLANK          = " ";

    /**
     * Builds a game request; gameOption picks the GameType that GamesUtil uses to word the
     * description shared by the QoS and analytics bundles.
     */
    public static MediaRequest newGameMediaRequest(String id, String season, String weekCode, Game game, boolean isLive,
                                                   int gameOption, boolean autoPlay) {
        // The default keeps any gameOption other than 66, 77 or 55 as a broadcast.
        GameType gameType = GameType.BROADCAST;
        if (gameOption == 66) {
            gameType = GameType.BROADCAST;
        } else if (gameOption == 77) {
            gameType = GameType.CONDENSED;
        } else if (gameOption == 55) {
            gameType = GameType.COACH_FILM;
        }
        // media type: 2 = live, 1 = on demand
        MediaRequest request = new MediaRequest(id, isLive ? 2 : 1);

        String description = GamesUtil.formatGameOptional(game, gameType);

        QosParams bundle = new QosParams();
        bundle.putStreamURL(id);
        bundle.putStreamType(isLive);
        bundle.putStreamDescription(description);
        bundle.putWindowMode(false);
        bundle.putUserID(getUserID());
        String awayName = "";
        String homeName = "";
        // Team names are filled only for a game with an ID; otherwise both stay empty and the
        // analytics matchup becomes just "@".
        if (null != game && game.getId() != null) {
            bundle.putGameID(game.getId());
            bundle.putGameDate(game.getD());
            NFLTeamsManager manager = NFLTeamsManager.getInstance();
            // The game's team IDs are looked up as abbreviations, and the result is upper-cased
            // for QoS and lower-cased for analytics, so "NE" and "DAL" give a matchup of "ne@dal".
            awayName = manager.getNFLTeamByAbbr((game.getAwayTeam()).getId()).getAbbr();
            homeName = manager.getNFLTeamByAbbr((game.getHomeTeam()).getId()).getAbbr();
            bundle.putAwayTeam(awayName.toUpperCase(Locale.US));
            bundle.putHomeTeam(homeName.toUpperCase(Locale.US));
        }
        request.putParam(QosParams.KEY, bundle);

        EventCommonParams params = new EventCommonParams();
        params.eventType = EventCommonParams.EventType.EVENT_GAME;
        AdobeAnalyticsTrackHelper.initUser(params);

        Week currentWeek = CustomData.getCurrentInstance().getWeek();
        // When weekCode matches the current week's value it is swapped for that week's ID before
        // the label lookup.
        if (currentWeek != null && TextUtils.equals(currentWeek.getValue(), weekCode)) weekCode = currentWeek.getId();

        String video_week = NFLSeasonManager.getInstance().getWeekLabel(season, weekCode);
        params.week = video_week;
        params.season = season;
        params.videoId = null != game ? game.getId() : "";
        params.playOn = PlayOn.INTERNAL;
        params.matchup = awayName.toLowerCase(Locale.US) + "@" + homeName.toLowerCase(Locale.US);
        params.autoPlay = autoPlay;
        params.description = description;
        request.putParam(EventCommonParams.class.getName(), params);
        return request;
    }

    /**
     * Uses NETWORK_OPTION as the stream description.
     */
    public static MediaRequest newNetworkRequest(String season, String id, String desc, boolean isWindowMode) {
        return newNetworkRequest(season, id, desc, isWindowMode, NETWORK_OPTION);
    }

    public static MediaRequest newNetworkRequest(String season, String id, String desc, boolean isWindowMode,
                                                 String option) {
        // A blank desc means a live stream; a non-blank desc is treated as the on-demand program
        // ID.
        boolean isLive = StringUtil.isAllBlankSpace(desc);
        MediaRequest request = new MediaRequest(id, isLive ? 2 : 1);
        QosParams bundle = new QosParams();
        bundle.putStreamURL(id);
        bundle.putStreamType(isLive);
        bundle.putStreamDescription(option);
        bundle.putWindowMode(isWindowMode);
        bundle.putUserID(getUserID());

        if (!isLive) bundle.putProgID(desc);
        request.putParam(QosParams.KEY, bundle);

        EventCommonParams params = new EventCommonParams();
        params.eventType = EventCommonParams.EventType.EVENT_NETWORK;
        // TextUtils.isEmpty is true only for null or "", so a desc of spaces counts as live above
        // yet is still used here as the video ID.
        params.videoId = TextUtils.isEmpty(desc) ? ID_NETWORK : desc;
        // The current week from the tracker is filled only when no season is given; with a season
        // the week is left empty.
        params.week = TextUtils.isEmpty(season) ? AdobeAnalyticsTrackHelper.getCurWeek() : "";
        AdobeAnalyticsTrackHelper.initUser(params);
        params.playOn = PlayOn.INTERNAL;
        params.season = season;
        params.description = option;
        request.putParam(EventCommonParams.class.getName(), params);
        return request;
    }

    /**
     * A null redzoneWeek is treated as on demand and falls back to ID_REDZONE for both program and
     * video ID.
     */
    public static MediaRequest newRedzoneMediaRequest(String id, String season, RedZoneWeeks.RedZoneWeek redzoneWeek) {
        boolean isLive = (null != redzoneWeek && redzoneWeek.isLive());
        MediaRequest request = new MediaRequest(id, isLive ? 2 : 1);
        String redzone = null != redzoneWeek ? formatRedzoneDescription(season, redzoneWeek) : "";
        QosParams bundle = new QosParams();
        bundle.putStreamURL(id);
        bundle.putStreamType(isLive);
        bundle.putStreamDescription(redzone);
        bundle.putUserID(getUserID());
        if (!isLive) bundle.putProgID(null != redzoneWeek ? redzoneWeek.getId() : ID_REDZONE);
        request.putParam(QosParams.KEY, bundle);

        EventCommonParams params = new EventCommonParams();
        params.eventType = EventCommonParams.EventType.EVENT_REDZONE;
        params.videoId = null != redzoneWeek ? redzoneWeek.getId() : ID_REDZONE;
        String week = AdobeAnalyticsTrackHelper.getCurWeek();
        if (null != redzoneWeek) {
            String text = redzoneWeek.getDescription();
            if (!TextUtils.isEmpty(text)) {
                // the week label is the first two words of the description
                String[] data = text.split(BLANK);
                // A description with fewer than two words leaves the buffer empty, so week becomes
                // "" rather than the current week; "Week 5 Highlights" gives "Week 5".
                StringBuffer sb = new StringBuffer(8);
                if (data.length >= 2) sb.append(data[0]).append(BLANK).append(data[1]);
                week = sb.toString();
            }
        }
        params.season = season;
        params.week = week;
        AdobeAnalyticsTrackHelper.initUser(params);
        params.playOn = PlayOn.INTERNAL;
        params.description = redzone;
        request.putParam(EventCommonParams.class.getName(), params);
        return request;
    }

    /**
     * Same flow as newGameMediaRequest, but season, week, game ID and teams come from the search
     * result, and team abbreviations go to QoS as returned, without upper-casing.
     */
    public static MediaRequest newGamesPbpRequest(String id, SearchResult.Doc doc, boolean isLive, boolean isWindowMode, boolean autoPlay) {
        MediaRequest request = new MediaRequest(id, isLive ? 2 : 1);

        String description = doc.getPlayDescription();

        QosParams bundle = new QosParams();
        bundle.putStreamURL(id);
        bundle.putStreamType(isLive);
        bundle.putStreamDescription(description);
        bundle.putWindowMode(false);
        bundle.putUserID(getUserID());
        String awayName = "";
        String homeName = "";
        if (null != doc && doc.getGameId() != null) {
            bundle.putGameID(doc.getGameId());
            bundle.putGameDate(doc.getGameDate());
            NFLTeamsManager manager = NFLTeamsManager.getInstance();
            awayName = manager.getNFLTeamByAbbr(doc.getAwayTeam()).getAbbr();
            homeName = manager.getNFLTeamByAbbr(doc.getHomeTeam()).getAbbr();
            bundle.putAwayTeam(awayName);
            bundle.putHomeTeam(homeName);
        }
        request.putParam(QosParams.KEY, bundle);

        EventCommonParams params = new EventCommonParams();
        params.eventType = EventCommonParams.EventType.EVENT_GAME;
        AdobeAnalyticsTrackHelper.initUser(params);

        String season = doc.getSeason();
        String weekValue = doc.getWeek();
        String week = NFLSeasonManager.getInstance().getWeekLabel(season, weekValue);
        params.week = week;
        params.season = season;
        params.videoId = null != doc ? doc.getGameId() : "";
        params.playOn = PlayOn.INTERNAL;
        params.matchup = awayName.toLowerCase(Locale.US) + "@" + homeName.toLowerCase(Locale.US);
        params.autoPlay = autoPlay;
        params.description = description;
        request.putParam(EventCommonParams.class.getName(), params);
        return request;
    }

    /**
     * Picks one of three texts: "2015 NFL Redzone Live" when live, "2015 NFL Redzone Week 5" when
     * the description is blank, else the season, a space and the description.
     */
    private static String formatRedzoneDescription(String season, RedZoneWeeks.RedZoneWeek redzoneWeek) {
        String description = redzoneWeek.getDescription();
        return redzoneWeek.isLive() ? season + REDZONE_LIVE : (StringUtil.isAllBlankSpace(description) ? season + REDZONE_WEEK + redzoneWeek.getWeek() : (season + BLANK + redzoneWeek.getDescription())
        );
    }

    /**
     * Returns null when the account's user name is blank; otherwise the name as encrypted by
     * QoSUtil.
     */
    private static String getUserID() {
        BaseAccount account      = CustomData.getCurrentInstance().getAccount();
        String      encryptedId  = null;
        String      unencryptUid = account.getUserName();
        if (!StringUtil.isAllBlankSpace(unencryptUid)) encryptedId = QoSUtil.encryptUserID(unencryptUid);
        return encryptedId;
    }
}
