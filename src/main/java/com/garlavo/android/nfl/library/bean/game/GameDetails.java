/*
 * Holds a parsed details response: a response code, the per-game GameDetail entries read from the
 * games/game path, and pids and oids that the caller sets after parsing. Game consults
 * GameDetail's feed flags for its access, blackout and live checks. Its audio type list is built
 * only when one of the initAudioTypes methods is called, and getAudioTypes returns null before
 * that.
 */
package com.garlavo.android.nfl.library.bean.game;

import com.garlavo.android.nfl.library.bean.AudioType;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GameDetails implements CommonParser.IXMLObject {
    private static final String CODE_BLOCKED = "blocked";

    private String code;
    @AutoFill(key = "game", path = "games") private GameDetail[] gameExtras;
    @AutoFill(ignore = true) private String pids;
    @AutoFill(ignore = true) private String oids;

    public boolean isBlocked() {
        // The response counts as blocked only when code is "blocked" in any case; a blank code is
        // never blocked.
        return !StringUtil.isAllBlankSpace(code) && code.equalsIgnoreCase(CODE_BLOCKED);
    }

    public String getCode() {
        return code;
    }

    public String getPids(){
        return pids;
    }

    public String getOids() {
        return oids;
    }

    public GameDetail[] getGamesExtras() {
        return gameExtras;
    }

    public void setPids(String pids){
        this.pids = pids;
    }

    public void setOids(String oids) {
        this.oids = oids;
    }

    public static class GameDetail implements CommonParser.IXMLObject, Serializable {
        private static final long serialVersionUID = 5174659711062870335L;

        public static final int STATUS_UPCOMING = 0;
        public static final int STATUS_LIVE = 1;
        public static final int STATUS_DVR = 2;
        public static final int STATUS_FINAL = 3;

        private static final String TEAM_ABBR_AFC = "AFC";
        private static final String TEAM_ABBR_NFC = "NFC";

        private String id;
        private String date;

        private String result;

        private boolean isLive;

        private boolean isHomeLive;
        private boolean isAwayLive;

        private boolean hasAwayProgram;
        private boolean hasHomeProgram;

        private boolean blocked;
        private boolean isFGOW;
        private boolean hasProgram;

        private String condensedId;
        private String programId;

        private boolean tvBlackout;
        /**
         * hasAudio, audioFeeds and supportAudio are skipped by the parser; hasAudio is set through
         * setHasAudio.
         */
        @AutoFill(ignore = true) private boolean hasAudio;

        /**
         * Bit field of the available audio feeds.
         *
         *       AWAY_SAP(1 << 0),
         *       HOME_SAP(1 << 1),
         *       UNIVISION(1 << 2),
         *       NATIONAL_RADIO(1 << 3);
         */
        @AutoFill(ignore = true) private int audioFeeds;
        @AutoFill(ignore = true) private boolean supportAudio = false;
        @AutoFill(ignore = true) private List<AudioType> mAudioTypes;

        public void initAudioTypes(final boolean afc){
            // Types are added in a fixed order: national radio, then home and away unless afc is
            // true, then home SAP, away SAP and Univision by their bits. Example: audioFeeds 10
            // (bits 3 and 1) with afc false gives NATIONAL_RADIO, HOME, AWAY, HOME_SAP.
            final ArrayList<AudioType> types = new ArrayList<AudioType>(3);
            if((audioFeeds & 1 << 3) != 0){
                types.add(AudioType.NATIONAL_RADIO);
            }

            if(!afc){
                types.add(AudioType.HOME);
                types.add(AudioType.AWAY);
            }

            if((audioFeeds & 1 << 1) != 0){
                types.add(AudioType.HOME_SAP);
            }
            if((audioFeeds & 1 << 0) != 0){
                types.add(AudioType.AWAY_SAP);
            }
            if((audioFeeds & 1 << 2) != 0){
                types.add(AudioType.UNIVISION);
            }

            mAudioTypes = types;
        }

        public void initAudioTypes(final String home, final String away){
            // The flag is true only when the trimmed, upper-cased abbreviations are AFC and NFC in
            // either order; a null name makes it false, so home and away are then listed.
            final boolean c = home == null || away == null ? false :
                    compare(home.trim().toUpperCase(Locale.US), away.trim().toUpperCase(Locale.US), TEAM_ABBR_AFC, TEAM_ABBR_NFC);

            initAudioTypes(c);
        }

        public String getDate() {
            return date;
        }

        public boolean isLive() {
            // Any of the three live flags makes the game live.
            return isLive || isHomeLive || isAwayLive;
        }

        public boolean isDvr() {
            // A DVR game needs a non-blank result as well as a live flag.
            return !StringUtil.isAllBlankSpace(result) && isLive();
        }

        public boolean isFGOW() {
            return isFGOW;
        }

        public boolean isBlocked() {
            return blocked;
        }

        public boolean isTvBlackout() {
            return tvBlackout;
        }

        public boolean isCondenseReady() {
            return !StringUtil.isAllBlankSpace(condensedId);
        }

        public boolean hasAudio() {
            // When supportAudio is false, any published content (live, DVR or program) also counts
            // as audio.
            return supportAudio ? hasAudio : hasAudio || hasPublished();
        }

        public boolean hasProgram() {
            return hasProgram || hasHomeProgram || hasAwayProgram;
        }

        public boolean hasPublished() {
            // isDvr already needs isLive, so this is true exactly when a live flag or a program
            // flag is set.
            return isLive() || isDvr() || hasProgram();
        }

        public String getId() {
            return id;
        }

        public String getProgramId() {
            return programId;
        }

        public List<AudioType> getAudioTypes(){
            return mAudioTypes;
        }

        public void setHasAudio(boolean b){
            hasAudio = b;
        }

        public void setBlocked(boolean blocked){
            this.blocked = blocked;
        }

        public boolean isEmpty() {
            // An entry with a blank id counts as empty.
            return StringUtil.isAllBlankSpace(id);
        }

        private static final boolean compare(final String s0, final String s1, final String str0, final String str1){
            return (s0.equals(str0) && s1.equals(str1)) || (s0.equals(str1) && s1.equals(str0));
        }
    }
}
