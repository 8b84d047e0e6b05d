/*
 * Holds the parameters of a query for a video, channel or game, created only through static
 * factories because the constructor is private. Each factory sets type and id and fills only the
 * fields its kind of request needs; every other field stays null. Archive requests use type
 * "video", live network and live RedZone use "channel" with fixed IDs, and game and coach requests
 * use "game" with a gt value. The getters expose the fields to whatever assembles the actual
 * query.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.android.nfl.library.bean.stream.StreamType;
import com.garlavo.common.util.DateUtil;

import java.util.Date;

public class PPTQueryRequest
{
    private static final String TYPE_VIDEO = "video";
    private static final String TYPE_CHANNEL = "channel";
    private static final String TYPE_GAME = "game";

    /**
     * Fixed channel IDs used by the two live factories in place of a caller-supplied ID.
     */
    private static final String ID_NETWORK = "1";
    private static final String ID_REDZONE = "2";

    private static final String GT_COACH = "coach";

    private String type;
    private String id;

    /**
     * gt, feed, gdate and event are set only by the game and coach factories; date1, date2 and
     * season only by the three-argument archive RedZone factory; bitrate only by the coach
     * factory.
     */
    private String gt;
    private String feed;
    private String gdate;
    private String event;

    private String date1;
    private String date2;
    private String season;

    private String bitrate;

    private PPTQueryRequest()
    {
    }

    public static PPTQueryRequest newArchiveNetworkRequest(String episodeId)
    {
        PPTQueryRequest request = new PPTQueryRequest();
        request.type = TYPE_VIDEO;
        request.id = episodeId;
        return request;
    }

    public static PPTQueryRequest newLiveNetworkRequest()
    {
        PPTQueryRequest request = new PPTQueryRequest();
        request.type = TYPE_CHANNEL;
        request.id = ID_NETWORK;
        return request;
    }

    public static PPTQueryRequest newLiveRedzoneRequest()
    {
        PPTQueryRequest request = new PPTQueryRequest();
        request.type = TYPE_CHANNEL;
        request.id = ID_REDZONE;
        return request;
    }

    /**
     * The same instant is written twice, as "yyyy/MM/dd" into date1 and "yyyyMMdd" into date2,
     * each through a freshly created DateUtil parser and so in whatever zone it applies.
     */
    public static PPTQueryRequest newArchiveRedzoneRequest(String season, String gameId, long milliseconds)
    {
        PPTQueryRequest request = new PPTQueryRequest();
        request.type = TYPE_VIDEO;
        request.id = gameId;
        request.season = season;
        Date date = new Date(milliseconds);
        request.date1 = DateUtil.createDateParser("yyyy/MM/dd").format(date);
        request.date2 = DateUtil.createDateParser("yyyyMMdd").format(date);
        return request;
    }

    /**
     * Sets only type and id; season, date1 and date2 stay null even though a season is passed in.
     */
    public static PPTQueryRequest newArchiveRedzoneRequest(String season, String gameId)
    {
        PPTQueryRequest request = new PPTQueryRequest();
        request.type = TYPE_VIDEO;
        request.id = gameId;
        return request;
    }

    /**
     * gt comes from the stream type; feedType is required only for audio streams and throws
     * NullPointerException if null there, while for other streams it is not read and feed stays
     * null.
     */
    public static PPTQueryRequest newGameRequest(String contentId, StreamType streamType, AudioType feedType)
    {
        PPTQueryRequest request = new PPTQueryRequest();
        request.type = TYPE_GAME;
        request.id = contentId;
        request.gt = streamType.getType();
        if (streamType.isAudio())
        {
            if (feedType == null)
                throw new NullPointerException("Audio type cannot be null.");
            request.feed = feedType.getFeed();
        }
        return request;
    }

    /**
     * Coach requests reuse type "game" but take the fixed gt "coach" plus caller-supplied date,
     * event and bitrate strings.
     */
    public static PPTQueryRequest newCoachRequest(String contentId, String gdate, String event, String bitrate)
    {
        PPTQueryRequest request = new PPTQueryRequest();
        request.type = TYPE_GAME;
        request.id = contentId;
        request.gt = GT_COACH;
        request.gdate = gdate;
        request.event = event;
        request.bitrate = bitrate;
        return request;
    }

    /**
     * Each getter returns null for any field the chosen factory did not set.
     */
    public String getType()
    {
        return type;
    }

    public String getId()
    {
        return id;
    }

    public String getGt()
    {
        return gt;
    }

    public String getFeed()
    {
        return feed;
    }

    public String getGdate()
    {
        return gdate;
    }

    public String getEvent()
    {
        return event;
    }

    public String getDate1()
    {
        return date1;
    }

    public String getDate2()
    {
        return date2;
    }

    public String getSeason()
    {
        return season;
    }

    public String getBitrate()
    {
        return bitrate;
    }
}
