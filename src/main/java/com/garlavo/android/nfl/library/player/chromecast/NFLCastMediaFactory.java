/*
 * Turns a StreamRequest into an ICastMediaInfo that describes the stream to a cast receiver: a
 * content id, a title, a live flag and a JSON custom data object. createCastMediaInfo picks one of
 * four implementations by request type and returns null for any other type, including null. Each
 * implementation starts from BaseMediaInfo's custom data, which may carry a free-trial length,
 * then adds name, pid, type, stream fields and upper-case team data. For users without a user
 * name, it also adds a publish point token obtained through NFLAccountManager. Login state is read
 * once, when the object is built.
 */
package com.garlavo.android.nfl.library.player.chromecast;

import com.garlavo.android.nfl.library.application.CustomData;
import com.garlavo.android.nfl.library.application.manager.NFLAccountManager;
import com.garlavo.android.nfl.library.bean.PPTQueryRequest;
import com.garlavo.android.nfl.library.bean.RedZoneEpisodes;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.stream.StreamRequest;
import com.garlavo.android.nfl.library.bean.stream.StreamType;
import com.garlavo.android.nfl.library.bean.stream.impl.GameCoachStreamRequest;
import com.garlavo.android.nfl.library.bean.stream.impl.GameStreamRequest;
import com.garlavo.android.nfl.library.bean.stream.impl.NetworkArchiveStreamRequest;
import com.garlavo.android.nfl.library.bean.stream.impl.NetworkStreamRequest;
import com.garlavo.android.nfl.library.bean.stream.impl.PbpStreamRequest;
import com.garlavo.android.nfl.library.bean.stream.impl.RedzoneStreamRequest;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.common.util.StringUtil;
import com.garlavo.framework.application.config.ConfigManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 创建视屏播放
 */
public class NFLCastMediaFactory {

    /**
     * Implementations build content ids from a variant suffix or a channel prefix. Examples are
     * "G1 (Condensed)" and "Network 1".
     */
    public static interface ICastMediaInfo {

        /**
         * 多路投放的唯一命名
         */
        String getContentId();

        String getContentTitle();

        boolean isLive();

        /**
         * Each call builds a new JSONObject. JSONException comes from put with invalid values.
         */
        JSONObject getCustomData() throws JSONException;

    }

    /**
     * These suffixes keep the content ids of different cuts of the same game apart. For example,
     * "G1 (Condensed)" and "G1 (Full Archive)".
     */
    private static final String TYPE_COACH_FILM = " (Coach Film)";
    private static final String TYPE_CONDENSED = " (Condensed)";
    private static final String TYPE_BROADCAST = " (Full Archive)";
    private static final String TYPE_GAME = "game";
    private static String TYPE_VIDEO = "video";
    private static String TYPE_CHANNEL = "channel";

    /**
     * A channel prefix is joined with either a fixed live id or an archive id. Examples are
     * "Network 1", "Network 42" and "Redzone 2".
     */
    private static String CHANNEL_NETWORK = "Network ";
    private static String CHANNEL_ID_NETWORK = "1";
    private static String CHANNEL_REDZONE = "Redzone ";
    private static String CHANNEL_ID_REDZONE = "2";

    /**
     * These are the receiver codes from the game branch below: gs 1 live, 2 DVR, 3 archive, and gt
     * 8 for a condensed game.
     */
    private static int GS_LIVE = 1;
    private static int GS_DVR = 2;
    private static int GS_ARCHIVE = 3;
    private static int GT_CONDENSED = 8;



    /**
     * Both game request types share GameCastMediaInfo, and both network types share
     * NetworkCastMediaInfo. Callers must handle the null result for unsupported requests.
     */
    public static ICastMediaInfo createCastMediaInfo(StreamRequest streamRequest, String channelName) {

        if (streamRequest instanceof GameStreamRequest
                || streamRequest instanceof GameCoachStreamRequest) {
            return new GameCastMediaInfo(streamRequest, channelName);
        } else if (streamRequest instanceof PbpStreamRequest) {
            return new PlayByPlayCastMediaInfo(streamRequest, channelName);
        } else if (streamRequest instanceof NetworkStreamRequest
                || streamRequest instanceof NetworkArchiveStreamRequest) {
            return new NetworkCastMediaInfo(streamRequest, channelName);
        } else if (streamRequest instanceof RedzoneStreamRequest) {
            return new RedzoneCastMediaInfo(streamRequest, channelName);
        }
        return null;
    }

    private static int formatStreamType(StreamType streamType) {
        // Any stream type other than LIVE_VIDEO or DVR_VIDEO, including null, maps to archive (3).
        return streamType == StreamType.LIVE_VIDEO ? GS_LIVE : (streamType == StreamType.DVR_VIDEO ? GS_DVR : GS_ARCHIVE);
    }

    /**
     * The same uppercased id goes under both Id and Name keys, so the controller dialog's fallback
     * from id to name finds the same text. debug mirrors the "logging" config value.
     */
    private static JSONObject createDataObject(String awayTeamId, String homeTeamId) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("awayTeamId", awayTeamId.toUpperCase(Locale.US));
        data.put("awayTeamName", awayTeamId.toUpperCase(Locale.US));
        data.put("homeTeamId", homeTeamId.toUpperCase(Locale.US));
        data.put("homeTeamName", homeTeamId.toUpperCase(Locale.US));
        data.put("debug", ParseUtil.parseBoolean(ConfigManager.getValue("logging")));
        return data;
    }

    private static JSONObject createDataObject(Game game) throws JSONException {
        return createDataObject(game.getAwayTeam().getId().toUpperCase(Locale.US), game.getHomeTeam().getId().toUpperCase(Locale.US));
    }

    /**
     * Describes a coach film for the receiver. gdate is expected with slashes, which both callers
     * convert to before calling. event is the play or coach id. bitrate is already a string.
     */
    private static JSONObject createPPTObject(String gameId, String gameDate, String eventId, String bitrate) throws JSONException {
        JSONObject ppt = new JSONObject();
        ppt.put("type", TYPE_GAME);
        ppt.put("id", gameId);
        ppt.put("nt", "1");
        ppt.put("gt", "coach");
        ppt.put("gdate", gameDate);
        ppt.put("event", eventId);
        ppt.put("bitrate", bitrate);
        return ppt;
    }

    private abstract static class BaseMediaInfo implements ICastMediaInfo {

        protected final String mContentTitle;
        /**
         * True when the account has a non-blank user name. Tokens are added only when this is
         * false.
         */
        protected final boolean mLogin;

        /**
         * The login flag is captured at construction, so logging in later does not change an
         * object that already exists. The stream request is not kept here; subclasses store it.
         */
        public BaseMediaInfo(StreamRequest streamRequest, String contentTitle) {
            mContentTitle = contentTitle;
            //标记是否已经登录用户
            mLogin = !StringUtil.isAllBlankSpace(CustomData.getCurrentInstance().getAccount().getUserName());
        }

        @Override
        public String getContentTitle() {
            return mContentTitle;
        }

        @Override
        public JSONObject getCustomData() throws JSONException {

            JSONObject customData = new JSONObject();
            //试看时长 sampleTimeChromecast
            String sampleTime = ConfigManager.getValue("sampleTimeChromecast");
            // freetrial is added only when the "sampleTimeChromecast" config is non-blank and the
            // account is a preview. For example, " 300 " parses to 300 after trim, while "5m"
            // stores a text message instead of a number.
            if (!StringUtil.isAllBlankSpace(sampleTime) && CustomData.getCurrentInstance().getAccount().isPreview()) {
                try {
                    customData.put("freetrial", Integer.parseInt(sampleTime.trim()));
                } catch (NumberFormatException e) {
                    customData.put("freetrial", sampleTime + " is not Integeter!");
                }
            }

            return customData;
        }
    }

    public static class GameCastMediaInfo extends BaseMediaInfo {

        private GameStreamRequest gameRequest;
        private GameCoachStreamRequest coachRequest;

        /**
         * Exactly one of the two request fields is set, and the methods below rely on that to
         * choose between game and coach film. Any other request type throws
         * IllegalArgumentException.
         */
        public GameCastMediaInfo(StreamRequest streamRequest, String contentTitle) {
            super(streamRequest, contentTitle);

            if (streamRequest instanceof GameStreamRequest) {
                this.gameRequest = (GameStreamRequest) streamRequest;
            } else if (streamRequest instanceof GameCoachStreamRequest) {
                this.coachRequest = (GameCoachStreamRequest) streamRequest;
            } else {
                throw new IllegalArgumentException("StreamRequest can not matched.");
            }

        }

        @Override
        public String getContentId() {
            String id = "";
            if (gameRequest != null) {
                // A game id "G1" gives "G1 (Condensed)" or "G1 (Full Archive)". A coach request
                // gives its own id plus " (Coach Film)".
                id = gameRequest.game.getId() + (gameRequest.isCondense ? NFLCastMediaFactory.TYPE_CONDENSED : NFLCastMediaFactory.TYPE_BROADCAST);
            } else {
                id = coachRequest.id + NFLCastMediaFactory.TYPE_COACH_FILM;
            }
            return id;
        }

        @Override
        public boolean isLive() {
            // Coach film is never live; a game is live only when its request says so.
            return gameRequest != null ? gameRequest.isLive : false;
        }

        @Override
        public JSONObject getCustomData() throws JSONException {
            JSONObject customData = super.getCustomData();


            customData.put("name", getContentTitle());

            if (gameRequest != null) {
                String id = gameRequest.game.getId();
                //type是game,gs是1(直播)2(DVR)3(回看),压缩版gt=8
                customData.put("type", NFLCastMediaFactory.TYPE_GAME);
                customData.put("pid", id);
                // gs is always set for games, but gt is added only for condensed ones.
                customData.put("gs", formatStreamType(gameRequest.streamType));
                if (gameRequest.isCondense) {
                    customData.put("gt", GT_CONDENSED);
                }
                customData.put("data", createDataObject(gameRequest.game));

                //token只有未登录用户需要
                if (!mLogin) {
                    // The token is keyed by game id and stream type and sits at the top level of
                    // the custom data.
                    PPTQueryRequest request = PPTQueryRequest.newGameRequest(gameRequest.game.getId()
                            , gameRequest.streamType, null);
                    customData.put("token", NFLAccountManager.getPublishPointToken(request));
                }
            } else {
                //教练视频
                String id = coachRequest.game.getId();
                // The game date is trimmed and its dashes are turned into slashes, so yyyy-mm-dd
                // becomes yyyy/mm/dd.
                String gdate = coachRequest.game.getD();
                String event = String.valueOf(coachRequest.id);
                String bitrate = String.valueOf(coachRequest.bitrate);
                if (gdate != null) {
                    gdate = gdate.trim().replace('-', '/');
                }

                // For coach film, the token goes inside the ppt object rather than at the top
                // level. Unlike the game branch, no pid, type or gs is set here.
                JSONObject ppt = createPPTObject(id, gdate, event, bitrate);
                //只有在未登录情况下添加token
                if (!mLogin) {
                    PPTQueryRequest request = PPTQueryRequest.newCoachRequest(id, gdate, event, bitrate);
                    ppt.put("token", NFLAccountManager.getPublishPointToken(request));
                }

                customData.put("ppt", ppt);
                customData.put("data", createDataObject(coachRequest.game));
            }
            return customData;
        }
    }

    public static class PlayByPlayCastMediaInfo extends BaseMediaInfo {

        private final PbpStreamRequest pbpRequest;

        public PlayByPlayCastMediaInfo(StreamRequest streamRequest, String contentTitle) {
            super(streamRequest, contentTitle);
            this.pbpRequest = (PbpStreamRequest) streamRequest;
        }

        @Override
        public String getContentId() {
            // Coach film uses the play id with " (Coach Film)", and anything else uses the game id
            // with " (Full Archive)". Play-by-play has no condensed variant.
            String gameId = pbpRequest.gameId;
            String gameType = TYPE_BROADCAST;
            if (pbpRequest.isCoachFilm) {
                gameId = pbpRequest.playId;
                gameType = TYPE_COACH_FILM;
            }
            return gameId + gameType;
        }

        @Override
        public boolean isLive() {
            // Play-by-play clips are never reported as live.
            return false;
        }

        @Override
        public JSONObject getCustomData() throws JSONException {
            JSONObject customData = super.getCustomData();

            // pid is always the game id, even for coach film, whose ppt event carries the play id
            // instead.
            String id = pbpRequest.gameId;

            customData.put("pid", id);
            customData.put("type", TYPE_GAME);
            customData.put("name", getContentTitle());

            // The coach film branch sends a ppt object with the token inside it. The other branch
            // sends gs with a top-level token. Both branches take team data from the request's own
            // team fields.
            if (pbpRequest.isCoachFilm) {
                String gdate = pbpRequest.gameDate;
                String event = String.valueOf(pbpRequest.playId);
                String bitrate = String.valueOf(pbpRequest.bitrate);
                if (gdate != null) {
                    gdate = gdate.trim().replace('-', '/');
                }

                JSONObject ppt = createPPTObject(id, gdate, event, bitrate);
                customData.put("ppt", ppt);
                customData.put("data", createDataObject(pbpRequest.awayTeam, pbpRequest.homeTeam));

                //只有在未登录情况下添加token
                if (!mLogin) {
                    PPTQueryRequest request = PPTQueryRequest.newCoachRequest(id, gdate, event, bitrate);
                    ppt.put("token", NFLAccountManager.getPublishPointToken(request));

                }
            } else {
                customData.put("gs", formatStreamType(pbpRequest.streamType));
                customData.put("data", createDataObject(pbpRequest.awayTeam, pbpRequest.homeTeam));

                //只有未登录用户才添加token
                if (!mLogin) {
                    PPTQueryRequest gameRequest = PPTQueryRequest.newGameRequest(pbpRequest.gameId, pbpRequest.streamType, null);
                    customData.put("token", NFLAccountManager.getPublishPointToken(gameRequest));
                }
            }

            return customData;
        }

    }

    public static class NetworkCastMediaInfo extends BaseMediaInfo {

        private NetworkStreamRequest networkRequest;
        private NetworkArchiveStreamRequest archiveRequest;

        public NetworkCastMediaInfo(StreamRequest streamRequest, String contentTitle) {
            super(streamRequest, contentTitle);
            if (streamRequest instanceof NetworkStreamRequest) {
                networkRequest = (NetworkStreamRequest) streamRequest;
            } else if (streamRequest instanceof NetworkArchiveStreamRequest) {
                archiveRequest = (NetworkArchiveStreamRequest) streamRequest;
            } else {
                throw new IllegalArgumentException("StreamRequest can not matched.");
            }
        }

        @Override
        public String getContentId() {
            // Live network always uses the fixed id, giving "Network 1". An archive uses its own
            // id, such as "Network 42".
            if (networkRequest != null) {
                return CHANNEL_NETWORK + CHANNEL_ID_NETWORK;
            } else {
                return CHANNEL_NETWORK + archiveRequest.id;
            }

        }

        @Override
        public boolean isLive() {
            // Only a live network request counts as live; archives never do.
            return networkRequest != null;
        }

        @Override
        public JSONObject getCustomData() throws JSONException {
            JSONObject customData = super.getCustomData();

            customData.put("name", getContentTitle());

            //type， pid，token
            if (networkRequest != null) {
                // Live network is sent as a channel with pid "1". The archive branch below is sent
                // as a video whose pid is the archive id, and each branch builds its own token
                // request.
                customData.put("pid", CHANNEL_ID_NETWORK);
                customData.put("type", TYPE_CHANNEL);

                //只有非登录用户token
                if (!mLogin) {
                    PPTQueryRequest pptRequest = PPTQueryRequest.newLiveNetworkRequest();
                    customData.put("token", NFLAccountManager.getPublishPointToken(pptRequest));
                }

            } else if (archiveRequest != null) {//回看
                customData.put("pid", archiveRequest.id);
                customData.put("type", TYPE_VIDEO);
                //只有非登录用户token
                if (!mLogin) {
                    PPTQueryRequest pptRequest = PPTQueryRequest.newArchiveNetworkRequest(archiveRequest.id);
                    customData.put("token", NFLAccountManager.getPublishPointToken(pptRequest));
                }
            }

            return customData;
        }

    }

    public static class RedzoneCastMediaInfo extends BaseMediaInfo {

        private RedzoneStreamRequest redzoneRequest;
        private RedZoneWeeks.RedZoneWeek redzoneWeek;

        public RedzoneCastMediaInfo(StreamRequest streamRequest, String contentTitle) {
            super(streamRequest, contentTitle);
            if (streamRequest instanceof RedzoneStreamRequest) {
                redzoneRequest = (RedzoneStreamRequest) streamRequest;
                // Liveness and ids are read from the week each time they are needed, not stored
                // separately.
                redzoneWeek = redzoneRequest.week;
            } else {
                throw new IllegalArgumentException("StreamRequest can not matched.");
            }

        }

        @Override
        public String getContentId() {
            // A live week gives "Redzone 2". Otherwise the week id is used, such as "Redzone 7".
            if (redzoneWeek.isLive()) {
                return CHANNEL_REDZONE + CHANNEL_ID_REDZONE;
            } else {
                return CHANNEL_REDZONE + redzoneWeek.getId();
            }
        }

        @Override
        public boolean isLive() {
            return redzoneWeek.isLive();

        }

        @Override
        public JSONObject getCustomData() throws JSONException {
            JSONObject customData = super.getCustomData();

            customData.put("name", getContentTitle());

            // Live Redzone is sent as channel "2", and a past week as a video whose pid is the
            // week id.
            if (redzoneWeek.isLive()) {
                customData.put("pid", CHANNEL_ID_REDZONE);
                customData.put("type", TYPE_CHANNEL);
                //只有非登录用户选择添加
                if (!mLogin) {
                    PPTQueryRequest pptRequest = PPTQueryRequest.newLiveRedzoneRequest();
                    customData.put("token", NFLAccountManager.getPublishPointToken(pptRequest));
                }
            } else {
                customData.put("pid", redzoneWeek.getId());
                customData.put("type", TYPE_VIDEO);
                //只有非登录用户选择添加
                if (!mLogin) {
                    //获取RedzoneEpisode的开始时间
                    long startTime = ((RedZoneEpisodes.RedZoneEpisode) redzoneWeek).getStartTime();
                    // A start time of -1 is replaced by the current time in milliseconds. The
                    // token request then combines season, week id and that start time.
                    startTime = startTime == -1 ? System.currentTimeMillis() : startTime;
                    PPTQueryRequest pptRequest = PPTQueryRequest.newArchiveRedzoneRequest(redzoneRequest.season, redzoneWeek.getId(), startTime);
                    customData.put("token", NFLAccountManager.getPublishPointToken(pptRequest));
                }
            }

            return customData;
        }
    }
}
