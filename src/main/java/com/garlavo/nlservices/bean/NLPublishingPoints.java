/*
 * Holds the fields of a publishing-point request and turns them into a name-value list for an HTTP
 * post. Callers fill fields through the setters, may call generateToken to stamp a time-based MD5
 * token, and then call getPost, which sends only the fields that hold a value. The nested enums
 * map each option to the string carried in the request.
 */
package com.garlavo.nlservices.bean;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NLPublishingPoints {

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPp() {
        return pp;
    }

    public void setPp(String pp) {
        this.pp = pp;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getDur() {
        return dur;
    }

    public void setDur(String dur) {
        this.dur = dur;
    }

    public GameType getGt() {
        return gt;
    }

    public void setGt(GameType gt) {
        this.gt = gt;
    }

    public GameStatus getGs() {
        return gs;
    }

    public void setGs(GameStatus gs) {
        this.gs = gs;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public NetworkType getNt() {
        return nt;
    }

    public void setNt(NetworkType nt) {
        this.nt = nt;
    }

    public boolean isTrailer() {
        return trailer;
    }

    public void setTrailer(boolean trailer) {
        this.trailer = trailer;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public int getCam() {
        return cam;
    }

    public void setCam(int cam) {
        this.cam = cam;
    }

    public String getAprid() {
        return aprid;
    }

    public void setAprid(String aprid) {
        this.aprid = aprid;
    }

    public String getAptoken() {
        return aptoken;
    }

    public void setAptoken(String aptoken) {
        this.aptoken = aptoken;
    }

    public String getApridrss() {
        return apridrss;
    }

    public void setApridrss(String apridrss) {
        this.apridrss = apridrss;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    // ///////////////////////////////////////////////////////////////////////////

    private Type type;

    private String id;

    private String pp;

    private String bitrate;

    private String st;

    private String dur;

    private GameType gt;

    private GameStatus gs;

    private String event;

    private String token;

    /**
     * NLServicesManager.getPublishingPoints fills this from the current connection when it is
     * still null.
     */
    private NetworkType nt;

    private boolean trailer;

    private boolean audio;

    // a negative value means no camera is sent
    private int cam = -1;

    private String aprid;

    private String aptoken;

    private String apridrss;

    /**
     * Extra parameters, added after all named ones.
     */
    private Map<String, String> extras;

    /**
     * Reads getType().getValue(), so the type must be set first; with a null type this throws
     * NullPointerException before any signing.
     */
    public void generateToken(String key) {
        generateToken(getType().getValue(), getId(), key);
    }

    // token = time + "." + md5(key.time.type.id) in lowercase hex
    public void generateToken(String type, String id, String key) {
        try {
            // The time is read once and used in both the signed text and the token prefix, so the
            // two always match; a null key, type or id is appended as the text "null".
            String time = String.valueOf(System.currentTimeMillis());

            StringBuffer signedString = new StringBuffer();
            signedString.append(key);
            signedString.append(".");
            signedString.append(time);
            signedString.append(".");
            signedString.append(type);
            signedString.append(".");
            signedString.append(id);

            // MD5 yields 16 bytes, so the loop below produces 32 hex characters.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(signedString.toString().getBytes("UTF-8"));
            byte[] byteArray = digest.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                // Integer.toHexString drops leading zeros, so byte 0x0A would give "a"; the added
                // "0" keeps every byte two characters wide. The 0xFF mask turns a negative byte
                // such as -1 into 255, "ff", instead of "ffffffff".
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(0xFF & byteArray[i]));
            }
            setToken(time + "." + hexValue.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields are added in a fixed order; strings are skipped when null or empty, enums when null,
     * booleans when false and cam when negative. Example: type GAME, id "123", gs LIVE and the
     * default cam give type=game, id=123, gs=1.
     */
    public List<NameValuePair> getPost() {
        List<NameValuePair> post = new ArrayList<NameValuePair>();

        Type type = getType();
        String id = getId();
        String pp = getPp();
        String bitrate = getBitrate();
        String st = getSt();
        String dur = getDur();
        GameType gt = getGt();
        GameStatus gs = getGs();
        boolean trailer = isTrailer();
        boolean audio = isAudio();
        int cam = getCam();
        String event = getEvent();
        String token = getToken();
        NetworkType nt = getNt();
        String aprid = getAprid();
        String aptoken = getAptoken();
        String apridrss = getApridrss();
        Map<String, String> extras = getExtras();

        if (type != null) {
            post.add(new BasicNameValuePair("type", type.getValue()));
        }

        if (!TextUtils.isEmpty(id)) {
            post.add(new BasicNameValuePair("id", id));
        }

        if (!TextUtils.isEmpty(pp)) {
            post.add(new BasicNameValuePair("pp", pp));
        }

        if (!TextUtils.isEmpty(bitrate)) {
            post.add(new BasicNameValuePair("bitrate", bitrate));
        }

        if (!TextUtils.isEmpty(st)) {
            post.add(new BasicNameValuePair("st", st));
        }

        if (!TextUtils.isEmpty(dur)) {
            post.add(new BasicNameValuePair("dur", dur));
        }

        if (gt != null) {
            post.add(new BasicNameValuePair("gt", gt.getValue()));
        }

        if (gs != null) {
            post.add(new BasicNameValuePair("gs", gs.getValue()));
        }

        // Only true is sent; false is expressed by leaving the name out.
        if (trailer) {
            post.add(new BasicNameValuePair("trailer", "true"));
        }

        if (audio) {
            post.add(new BasicNameValuePair("audio", "true"));
        }

        // A cam of 0 is sent as "0"; only the default -1 or another negative leaves it out.
        if (cam >= 0) {
            post.add(new BasicNameValuePair("cam", String.valueOf(cam)));
        }

        if (!TextUtils.isEmpty(event)) {
            post.add(new BasicNameValuePair("event", event));
        }

        // Present only after setToken or generateToken has stored a non-empty value.
        if (!TextUtils.isEmpty(token)) {
            post.add(new BasicNameValuePair("token", token));
        }

        if (nt != null) {
            post.add(new BasicNameValuePair("nt", nt.getValue()));
        }

        if (!TextUtils.isEmpty(aprid)) {
            post.add(new BasicNameValuePair("aprid", aprid));
        }

        if (!TextUtils.isEmpty(aptoken)) {
            post.add(new BasicNameValuePair("aptoken", aptoken));
        }

        if (!TextUtils.isEmpty(apridrss)) {
            post.add(new BasicNameValuePair("apridrss", apridrss));
        }

        // Extras follow the map's iteration order and are not checked against the named keys, so a
        // key such as "id" would appear twice in the list.
        if (extras != null && !extras.isEmpty()) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                post.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }

        return post;
    }

    // ///////////////////////////////////////////////////////////////////////////

    public enum Type {
        /**
         * The value is both the "type" parameter and the type segment of the text signed in
         * generateToken(String).
         */
        VIDEO("video"), CHANNEL("channel"), GAME("game");

        private String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum GameStatus {
        /**
         * getPost sends the chosen constant's string as "gs".
         */
        LIVE("1"), DVR("2"), ARCHIVED("3");

        private String value;

        GameStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum GameType {
        /**
         * Each value is twice the one before, from 1 to 1024; getPost sends the single chosen
         * constant's string as "gt".
         */
        BROADCAST("1"),
        HOME("2"),
        AWAY("4"),
        CONDENSED_BROADCAST("8"),
        CONDENSED_HOME("16"),
        CONDENSED_AWAY("32"),
        CONTINUOUS_HIGHLIGHT("64"),
        HALFTIME_HIGHLIGHT("128"),
        AUDIO("256"),
        AUDIO_HOME("512"),
        AUDIO_AWAY("1024");

        private String value;

        GameType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum NetworkType {
        /**
         * NLServicesHelper.getNetworkType returns one of these, or null for any other connection.
         */
        WIFI("1"), CARRIER("2");

        private String value;

        NetworkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
