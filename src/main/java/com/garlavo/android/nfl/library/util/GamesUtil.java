/*
 * Answers availability questions about games and builds short display labels for them. Most
 * decisions read a game's GameDetail extras: whether it is published, which program ids are live
 * or pending, and which StreamType a player should request. Lookups match ids ignoring case and
 * return null instead of throwing when the list, the id or the extras are missing. The formatters
 * join team abbreviations from the NFLTeamsManager singleton, a date and one of the suffix
 * constants below.
 */
package com.garlavo.android.nfl.library.util;

import com.garlavo.android.nfl.library.application.manager.NFLTeamsManager;
import com.garlavo.android.nfl.library.bean.RedZoneWeeks;
import com.garlavo.android.nfl.library.bean.SearchResult;
import com.garlavo.android.nfl.library.bean.game.Game;
import com.garlavo.android.nfl.library.bean.game.GameDetails;
import com.garlavo.android.nfl.library.bean.game.GameType;
import com.garlavo.android.nfl.library.bean.game.Games;
import com.garlavo.android.nfl.library.bean.stream.StreamType;
import com.garlavo.common.util.StringUtil;

public class GamesUtil {

    /**
     * Suffixes appended by the formatGameOptional overloads; each starts with a space so it can
     * follow the date directly.
     */
    private static final String TYPE_BROADCAST_DVR = " (DVR)";

    private static final String TYPE_BROADCAST = " (Full Archive)";

    private static final String TYPE_CONDENSED = " (Condensed)";

    private static final String TYPE_COACH_FILM = " (Coaches Film)";

    private GamesUtil() {
    }

    /**
     * Missing extras mean not published. A blocked game asked with allowShowAudio false is judged
     * by hasAudio alone, and in every other case hasPublished decides; e.g. blocked, flag false,
     * audio present gives true even if hasPublished is false.
     */
    public static boolean hasPublished(Game game, boolean allowShowAudio) {
        GameDetails.GameDetail detail = game.getGameExtras();
        return detail == null ? false : detail.isBlocked() && !allowShowAudio ?
                detail.hasAudio() : detail.hasPublished();
    }

    /**
     * @return 匹配的比赛项,如果未能匹配到，则返回<code>null</code>
     */
    public static Game hasPublish(Games games, Game game) {
        if (games == null || games.getGames() == null || game == null) {
            return null;
        }

        final String id = game.getId();
        for (Game g : games.getGames()) {
            // Only the first id match is examined: when its extras are missing or unpublished the
            // method returns null at once rather than checking later entries with the same id.
            if (id.equalsIgnoreCase(g.getId())) {
                GameDetails.GameDetail detail = g.getGameExtras();
                if (detail != null && detail.hasPublished()) {
                    return g;
                }
                return null;
            }
        }

        return null;
    }

    /**
     * True as soon as any game's getS() differs from 2, false only when every game returns 2; a
     * null or empty array also yields true.
     */
    public static boolean hasLiveGame(Game[] gameses) {
        if (gameses != null && gameses.length != 0) {
            for (Game game : gameses) {
                if (game.getS() != 2) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Builds two comma-separated lists in one pass: index 0 gets program ids of published details
     * that are live, index 1 ids of unpublished details, and published details that are not live
     * go in neither. Example: unpublished 5, published live 7, unpublished 9 gives {"7", "5,9"}; a
     * null array gives two empty strings.
     */
    public static String[] getGamePidsAndOids(GameDetails.GameDetail[] details) {
        StringBuilder[] strs = new StringBuilder[]{new StringBuilder(), new StringBuilder(),
        };
        if (details != null) {
            for (GameDetails.GameDetail detail : details) {
                if (!detail.hasPublished()) {
                    if (strs[1].length() > 0) {
                        strs[1].append(",");
                    }
                    strs[1].append(detail.getProgramId());
                } else if (detail.isLive()) {
                    if (strs[0].length() > 0) {
                        strs[0].append(",");
                    }
                    strs[0].append(detail.getProgramId());
                }
            }
        }

        return new String[]{strs[0].toString(), strs[1].toString()};
    }

    /**
     * Returns the first game whose id equals gid ignoring case, or null for a blank gid, a missing
     * list or no match.
     */
    public static Game findGame(String gid, Games games) {
        if (StringUtil.isAllBlankSpace(gid) || games == null || games.getGames() == null) {
            return null;
        }

        for (Game g : games.getGames()) {
            if (g.getId().equalsIgnoreCase(gid)) {
                return g;
            }
        }

        return null;
    }

    /**
     * @param game          要检查的比赛项
     * @param live          是否指定为检查直播的属性。
     * @param needCondensed 是否指定为检查精编的属性
     * @return 取得该比赛项下允许播放的类型。如果比赛为<code>null</code>或属性无法匹配，返回<code>null</code>。
     */
    public static StreamType getStreamType(Game game, boolean live, boolean needCondensed) {
        if (game == null) {
            return null;
        }

        // Branches are checked top to bottom and the first match wins, so their order settles
        // overlaps; missing or empty extras give the requested default type, and null is returned
        // when no branch fits.
        StreamType ret = null;
        GameDetails.GameDetail detail = game.getGameExtras();
        if (live) {
            // Live request: live with a program gives LIVE_VIDEO; otherwise a DVR flag, or live
            // with getS() equal to 2, gives DVR_VIDEO; otherwise any program gives ARCHIVE_VIDEO.
            if (detail == null || detail.isEmpty() || detail.isLive() && detail.hasProgram()) {
                ret = StreamType.LIVE_VIDEO;
                //如果比赛有库存，即为DVR;如果无库存或着有库存但未到delay时间，即为LIVE
            } else if (detail != null && detail.isDvr()) {
                ret = StreamType.DVR_VIDEO;
            } else if (detail != null && detail.isLive() && game.getS() == 2) {
                // 有库存 且 s=2则算DVR，否则算Live
                ret = StreamType.DVR_VIDEO;
            } else if (detail != null && detail.hasProgram()) {
                ret = StreamType.ARCHIVE_VIDEO;
            } else {
                System.out.println("type:live,game details can not match");
            }
        } else {
            if (needCondensed) {
                if (detail == null || detail.isEmpty() || detail.isCondenseReady()) {
                    ret = StreamType.CONDENSED_VIDEO;
                } else {
                    System.out.println("type:condense,game details can not match");
                }
            } else {
                // Archive request: a program that is no longer live gives ARCHIVE_VIDEO; otherwise
                // DVR_VIDEO is returned under the same two conditions as in the live branch.
                if (detail == null || detail.isEmpty() || detail.hasProgram() && !detail.isLive()) {
                    ret = StreamType.ARCHIVE_VIDEO;
                } else if (detail != null && detail.isDvr()) {
                    ret = StreamType.DVR_VIDEO;
                } else if (detail != null && detail.isLive() && game.getS() == 2) {
                    ret = StreamType.DVR_VIDEO;
                } else {
                    System.out.println("type:archive/dvr,game details can not match");
                }
            }
        }

        return ret;
    }

    /**
     * Tablets get the coaches-film suffix and other devices the full-archive one, e.g. "AWY@HOM on
     * <date> (Coaches Film)".
     */
    public static String formatGameOptional(SearchResult.Doc doc, boolean isAppTheTabletVersion) {
        if (doc == null) {
            return "";
        }
        String awayTeam = doc.getAwayTeam();
        String homeTeam = doc.getHomeTeam();
        NFLTeamsManager nflTeamsManager = NFLTeamsManager.getInstance();
        return new StringBuilder().append(nflTeamsManager.getNFLTeamByAbbr(awayTeam).getAbbr())
                .append("@")
                .append(nflTeamsManager.getNFLTeamByAbbr(homeTeam).getAbbr()).append(" on ")
                .append(doc.getGameDate())
                .append(isAppTheTabletVersion ? TYPE_COACH_FILM : TYPE_BROADCAST).toString();
    }

    public static String formatGameOptional(Game game, GameType gameType) {
        if (game == null) {
            return "";
        }

        boolean isLiveGame = game.isLive();
        NFLTeamsManager nflTeamsManager = NFLTeamsManager.getInstance();
        NFLTeamsManager.NFLTeam awayTeam = nflTeamsManager.getNFLTeamByAbbr(game.getAwayTeam().getId());
        NFLTeamsManager.NFLTeam homeTeam = nflTeamsManager.getNFLTeamByAbbr(game.getHomeTeam().getId());
        StringBuilder builder = new StringBuilder();
        builder.append(awayTeam.getAbbr()).append("@").append(homeTeam.getAbbr()).append(" on ")
                .append(game.getD());
        // Live games get no suffix. Otherwise BROADCAST uses the DVR suffix when the extras carry
        // the DVR flag and the full-archive one when they do not or are missing; CONDENSED and
        // COACH_FILM use their own suffix, and any other type adds nothing.
        if (!isLiveGame) {
            switch (gameType) {
                case BROADCAST:
                    GameDetails.GameDetail detail = game.getGameExtras();
                    if (detail != null && detail.isDvr()) {
                        builder.append(TYPE_BROADCAST_DVR);
                    } else {
                        builder.append(TYPE_BROADCAST);
                    }
                    break;
                case CONDENSED:
                    builder.append(TYPE_CONDENSED);
                    break;
                case COACH_FILM:
                    builder.append(TYPE_COACH_FILM);
                    break;
                default:
                    break;
            }
        }
        return builder.toString();
    }

    private static final String TYPE_REDZONE_LIVE = "NFL RedZone Live";

    /**
     * A null week gives an empty string, a live week the fixed RedZone label, any other week its
     * own description.
     */
    public static String formatRedzoneOptionanl(RedZoneWeeks.RedZoneWeek redzone) {
        if (redzone == null) {
            return "";
        }
        if (redzone.isLive()) {
            return TYPE_REDZONE_LIVE;
        }
        return redzone.getDescription();
    }

}
