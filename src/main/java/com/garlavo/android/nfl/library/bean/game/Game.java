/*
 * Holds one parsed game and, once initialize has run, derives its status, sort level, live period
 * and display texts from the raw d, t, p, c and y strings. initialize must run before the derived
 * getters mean anything. It parses the start time and classifies p as a numbered period, a final,
 * halftime or an upcoming or pregame state. Only then does it build the redzone text, which
 * depends on the status. Access and blackout answers come from the GameDetail attached through
 * setGameExtras, with fallbacks when none is attached.
 */
package com.garlavo.android.nfl.library.bean.game;

import com.garlavo.android.nfl.library.application.manager.NFLManager;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.util.DateUtil;
import com.garlavo.common.util.StringUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Game implements CommonParser.IXMLObject, Serializable{
    public static final int S_UNKNOWN = -1;
    public static final int S_UPCOMING = 0;
    public static final int S_LIVE = 1;
    public static final int S_FINAL = 2;

    private static final String FORMAT_GAME_TIME = "EEE MMM d, h:mm aa  zz";
    private static final String FORMAT_GAME_TIME_PLAYER = "h:mm aa  zz";
    private static final String FORMAT_GAME_TIME_PLAYER_2 = "h:mm aa";
    private static final String FORMAT_GAME_TIME_ET = "EEE MMM d, h:mm aa  'ET'";
    private static final String PARSE_GAME_FORMAT = "yyyy-MM-dd hh:mm:ss";

    private static final boolean REDZONE_LIMIT_PERIOD = false;

    public static final int TIME_NONE = -1;

    /**
     * All non-live levels are negative, while live levels are livePeriod * 2 or 5 for halftime;
     * LEVEL_OHTERS (-100000) stays on a game that initialize never classified.
     */
    private static final int LEVEL_PREGAME = S_UNKNOWN;
    private static final int LEVEL_FINAL_OVERTIME = S_UNKNOWN - 1;
    private static final int LEVEL_FINAL = S_UNKNOWN - 2;
    private static final int LEVEL_HALFTIME = 5;
    private static final int LEVEL_UPCOMING = S_UNKNOWN - 3;
    private static final int LEVEL_OHTERS = S_UNKNOWN - 99999;

    public static final int LIVE_PERIOD_HALFTIME = - 1;
    /**
     * LIVE_PERIOD_NONE is -2, distinct from halftime's -1 and from positive periods, so it marks a
     * game that never entered a live state.
     */
    public static final int LIVE_PERIOD_NONE = S_UPCOMING - 2;

    private static final long serialVersionUID = 2057370063884330872L;

    private String id;
    private String d;
    private String t;

    private String elias;
    private String p;

    @AutoFill(key = "away") private GameTeam awayTeam;
    @AutoFill(key = "home") private GameTeam homeTeam;

    private boolean gbBlackout;

    private String c;
    private String y;

    @AutoFill(ignore = true) private boolean isPregame = false;
    @AutoFill(ignore = true) private boolean isOvertime = false;
    @AutoFill(ignore = true) private String periodText = null;
    @AutoFill(ignore = true) private String localTeriodText = null;
    @AutoFill(ignore = true) private String periodTextPlayer;
    @AutoFill(ignore = true) private String localTeriodTextPlayer = null;

    @AutoFill(ignore = true) private int status = -1;
    /**
     *  Used to sort the games.
     *
     *  * PREGAME: -1
     *  * 1st Qtr: 2
     *  * 2nd Qtr: 4
     *  * HALF TIME: 5
     *  * 3rd Qtr: 6
     *  * 4th Qtr: 8
     *  * OT periods: 2 * OT number
     *  * REGULAR GAME FINAL: -3
     *  * FINAL OT: -2
     *  * UPCOMING GAME: -4
     */
    @AutoFill(ignore = true) private int level = LEVEL_OHTERS;
    @AutoFill(ignore = true) private int livePeriod = LIVE_PERIOD_NONE;
    @AutoFill(ignore = true) private long time = -1;
    @AutoFill(ignore = true) private GameDetails.GameDetail gameExtras;

    @AutoFill(ignore = true) private int listIndex;
    @AutoFill(ignore = true) private String redzoneText;
    @AutoFill(ignore = true) private boolean isPlayoff;
    @AutoFill(ignore = true) private boolean isCurrentSeason;
    @AutoFill(ignore = true) private boolean isCurrentWeek;
    @AutoFill(ignore = true) private boolean withGeo;

    public static boolean isSame(Game g0, Game g1) {
        return g0 != null && g1 != null && g0.id != null && g1.id != null ? g0.id.equalsIgnoreCase(g1.id) : false;
    }

    public boolean initialize(String[] gameBlocking, final boolean isPlayoff, final boolean isCurrentSeason, boolean isCurrentWeek, boolean withGeo) {
        this.withGeo = withGeo;
        // A game without an id, or without both team ids, is rejected with only withGeo set, and
        // Games drops it.
        if(StringUtil.isAllBlankSpace(id) || awayTeam == null || homeTeam == null || StringUtil.hasBlankSpace(awayTeam.getId(), homeTeam.getId()))
            return false;

        this.isPlayoff = isPlayoff;
        this.isCurrentSeason = isCurrentSeason;
        this.isCurrentWeek = isCurrentWeek;

        String gameTitle;
        String text;

        try{
            // d and t are joined and read as "yyyy-MM-dd hh:mm:ss"; if parsing fails, time stays
            // -1.
            time = DateUtil.parse(d + " " + t, PARSE_GAME_FORMAT).getTime();
        }
        catch(Exception e){
        }

        if(p != null) {
            p = p.trim();

            try{
                // A numeric p means the game is live: 1 to 4 are quarters and anything above 4 is
                // an overtime period.
                int v = Integer.valueOf(p);
                status = S_LIVE;

                livePeriod = v;

                if(livePeriod > 4) {
                    // Overtime uses the fifth template, so gameBlocking needs at least five
                    // entries; ${c} becomes c plus a space, or nothing when c is blank.
                    text = gameBlocking[4].replace("${c}", StringUtil.isAllBlankSpace(c) ? "" : c + " ");
                    // overtime periods are counted from 1
                    livePeriod -= 4;
                    // Example: p "6" gives livePeriod 2, ${otPeriod} becomes "2" and level becomes
                    // 4; p "5" gives livePeriod 1 and an empty ${otPeriod}.
                    text = text.replace("${otPeriod}", livePeriod == 1 ? "" : String.valueOf(livePeriod));
                }
                else if(livePeriod > 0)
                    text = gameBlocking[(livePeriod - 1) % 5].replace("${c}", StringUtil.isAllBlankSpace(c) ? "" : c + " ");
                else
                if(!StringUtil.isAllBlankSpace(c))
                    text = c;
                else
                    text = null;

                // Example: p "3" gives level 6, after halftime's 5 and before the fourth quarter's
                // 8.
                level = livePeriod * 2;

                periodText = text;
            }
            catch (NumberFormatException e){
                text = p.toUpperCase(Locale.US);

                if(text.contains("FINAL")) {
                    status = S_FINAL;

                    isOvertime = text.contains("OVERTIME") || text.contains("OT");

                    if(isOvertime)
                        level = LEVEL_FINAL_OVERTIME;
                    else
                        level = LEVEL_FINAL;

                    gameTitle = text;
                    // The overtime markers are stripped, so "FINAL OT" and "FINAL OVERTIME" both
                    // show as "FINAL".
                    gameTitle = gameTitle.replaceAll("[Oo][Vv][Ee][Rr][Tt][Ii][Mm][Ee]", "");
                    gameTitle = gameTitle.replaceAll("[Oo][Tt]", "");
                    gameTitle = gameTitle.trim();
                    periodText = gameTitle;
                }
                else if(text.contains("HALFTIME")) {
                    status = S_LIVE;
                    livePeriod = LIVE_PERIOD_HALFTIME;
                    level = LEVEL_HALFTIME;
                    // Halftime keeps p as received, without upper-casing.
                    periodText = p;
                }
                else {
                    // Any other text, including a PREGAME marker, is treated as an upcoming game.
                    computeUpcoming(text, p);
                }
            }
        }
        else
            computeUpcoming(null, null);

        // Runs last because parseRedzone skips final games and so needs the status already set.
        redzoneText = parseRedzone();

        return true;
    }

    public boolean isWithGeo() {
        return this.withGeo;
    }

    public void setListIndex(int index) {
        listIndex = index;
    }

    public int getListIndex() {
        return listIndex;
    }

    public String getRedzoneText() {
        return redzoneText;
    }

    private String parseRedzone() {
        String text = null;

        if(y != null && status != S_FINAL) {
            try{
                // y holds a team id and a yard number separated by one space, e.g. "NE 12"; any
                // other token count gives null.
                String[] vs = y.trim().split(" ");

                if(vs.length != 2)
                    return null;

                int level = Integer.parseInt(vs[1]);

                if(level > 20)
                    return null;

                String _id = vs[0].toUpperCase(Locale.US);

                String leftId = awayTeam.getId().trim().toUpperCase(Locale.US);
                String rightId = homeTeam.getId().trim().toUpperCase(Locale.US);

                // Example: y "NE 12", away "NYJ" with b 1 and home "NE" give "NYJ @ NE 12"; the
                // team with b 1 is named first.
                if (awayTeam.getB() == 1 && rightId.equals(_id))
                    text = leftId + " @ " + rightId + " " + level;
                else if (homeTeam.getB() == 1 && leftId.equals(_id))
                    text = rightId + " @ " + leftId + " " + level;
            }
            catch (Exception e){
                // A non-numeric yard value ends here with no text.
                text = null;
            }
        }

        return  text;
    }

    public boolean isPlayoff() {
        return isPlayoff;
    }

    public boolean isCurrentSeason() {
        return isCurrentSeason;
    }

    public boolean isCurrentWeek() {
        return isCurrentSeason && isCurrentWeek;
    }

    public boolean isPregame() {
        return isPregame;
    }

    public boolean isOvertime() {
        return isOvertime;
    }

    public int getS() {
        return status;
    }

    public int getLevel() {
        return level;
    }

    public int getLivePeriod() {
        return livePeriod;
    }

    public long getTime() {
        return time;
    }

    public String getPeriodText() {
        return periodText;
    }

    public String getLocalePeriodText() {
        return localTeriodText != null ? localTeriodText : periodText;
    }

    public String getPeriodTextPlay() {
        return periodTextPlayer;
    }

    public String getLocalePeriodTextPlay() {
        return localTeriodTextPlayer != null ? localTeriodTextPlayer : periodText;
    }

    public boolean isGbBlackout() {
        return gbBlackout;
    }

    public boolean isLive() {
        // With details attached, the game is live only when the details report a live feed and the
        // status is live or upcoming; without details the status alone decides.
        return gameExtras != null ? gameExtras.isLive() && (status == S_LIVE || status == S_UPCOMING) : status == S_LIVE;
    }

    public String getD() {
        return d;
    }

    public String getElias(){
        return elias;
    }

    public String getId(){
        return id;
    }

    public GameTeam getHomeTeam() {
        return homeTeam;
    }

    public GameTeam getAwayTeam() {
        return awayTeam;
    }

    private void computeUpcoming(String text, String period) {
        status = S_UPCOMING;

        // text is the upper-cased p here, so "pregame" in any case is matched.
        isPregame = text != null && text.contains("PREGAME");

        if(isPregame) {
            level = LEVEL_PREGAME;

            periodText = period;
        }
        else {
            level = LEVEL_UPCOMING;

            // Without a parsed start time, no time texts are built and periodText stays null.
            if(time != -1){
                TimeZone locale = TimeZone.getDefault();

                // periodText carries a literal ET label, while the local texts are formatted in
                // the device's default zone with a zone name; the player texts leave out the date.
                periodText = DateUtil.format(new Date(time), FORMAT_GAME_TIME_ET, true);
                localTeriodText = DateUtil.format(new Date(time), FORMAT_GAME_TIME, locale.getID(), Locale.US, true);
                periodTextPlayer = DateUtil.format(new Date(time), FORMAT_GAME_TIME_PLAYER_2, true);
                localTeriodTextPlayer = DateUtil.format(new Date(time), FORMAT_GAME_TIME_PLAYER, locale.getID(), Locale.US, true);
            }
        }
    }

    public void setGameExtras(GameDetails.GameDetail details) {
        gameExtras = details;
    }

    public GameDetails.GameDetail getGameExtras() {
        return gameExtras;
    }

    public boolean isAccessable(final boolean freeGame, final boolean ffGame){
        // A free game is always accessible, and so is a game without details or with unblocked
        // details; a blocked game is accessible only for ffGame while live with audio.
        return freeGame ? true :
            gameExtras == null ? true : !gameExtras.isBlocked() ? true : ffGame ? (gameExtras.isLive() && gameExtras.hasAudio()) : false;
    }

    public boolean isBlocked(final boolean freeGame) {
        return freeGame ? false : isBlocked();
    }

    public boolean isBlocked() {
        // Without details, a game counts as blocked unless NFLManager reports game rewind.
        return gameExtras == null ? !NFLManager.getInstance().isGameRewind() : gameExtras.isBlocked();
    }

    public boolean isTvBlocked(final boolean tvBlackout) {
        if(tvBlackout)
            return false;
        // Without details, the game counts as TV blocked.
        return gameExtras == null ? true : gameExtras.isTvBlackout();
    }

    /**
     * @return true if audio
     */
    public boolean isAudioGame(final boolean freeGame) {
        return freeGame ? false : isAudioGame();
    }
    public boolean isAudioGame() {
        // An audio game is blocked for video but live with audio available.
        return gameExtras == null ? false : gameExtras.isBlocked() && gameExtras.isLive() && gameExtras.hasAudio();
    }
}
