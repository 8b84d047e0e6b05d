/*
 * Collects the key/value fields of three QoS report kinds (heartbeat, stop and error), each kept
 * in its own map, and turns each map into an Apache NameValuePair list for sending. An instance
 * starts through reset() with eventType set in every map. fill() copies a QosConfig's identity
 * fields into all three maps. The put methods add playback details, some into all three maps and
 * some, such as bitrate, cdnName or startupTime, only into the heartbeat map. The byte and
 * dropped-frame setters keep state between calls so they can report the change since the previous
 * call.
 */
package com.garlavo.android.tracker.qos.bean;

import android.content.Context;

import com.garlavo.android.tracker.qos.core.QoSUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class QosParams {

    /**
     * The fully qualified class name, exposed as a constant string key.
     */
    public static final String KEY = QosParams.class.getName();

    /**
     * Heartbeat fields; get, put and most heartbeat-only setters touch only this map.
     */
    private final HashMap<String, String> mMaps;
    /**
     * Stop-report fields; they hold only the shared session values, never bitrate, bytes or frame
     * data.
     */
    private final HashMap<String, String> mStopMaps;
    /**
     * Error-report fields; the only map that receives errorCode and errorMsg.
     */
    private final HashMap<String, String> mErrorMaps;
    /**
     * The raw count from the previous putDropFrameCount call, needed because the map stores only
     * the difference.
     */
    private int mLastDropFrameCount;

    public QosParams() {
        mMaps = new HashMap<>();
        mStopMaps = new HashMap<>();
        mErrorMaps = new HashMap<>();
        reset();
    }

    /**
     * 清空，会清除所有和初始化值
     */
    public void clear() {
        // This also removes eventType, so after clear() alone the lists carry no eventType until
        // reset() or putEventType is called.
        mMaps.clear();
        mStopMaps.clear();
        mErrorMaps.clear();
        mLastDropFrameCount = 0;
    }

    /**
     * 重置，不清除初始值
     */
    public void reset() {
        // Config fields from fill() are dropped here as well, so fill() must be called again after
        // a reset.
        this.clear();
        mMaps.put("eventType", "HEARTBEAT");
        mStopMaps.put("eventType", "STOP");
        mErrorMaps.put("eventType", "ERROR");
    }

    /**
     * A null config leaves all three maps untouched; config fields that are null are stored as
     * null values, and repeated calls overwrite the same keys.
     */
    public QosParams fill(final QosConfig config) {
        innerPutConfig(mMaps, config);
        innerPutConfig(mStopMaps, config);
        innerPutConfig(mErrorMaps, config);
        return this;
    }

    public boolean isFullscreen() {
        String wm = mMaps.get("windowMode");
        // Compares the stored windowMode text case-insensitively; with no windowMode set, it
        // returns false.
        return "fullscreen".equalsIgnoreCase(wm);
    }

    /**
     * 获取心跳包
     */
    public List<NameValuePair> getHeartBeat() {
        // The pairs follow HashMap iteration order, which is unspecified, and each call builds a
        // new list from the current values.
        List<NameValuePair> params = new ArrayList<>(mMaps.size());
        for (String item : mMaps.keySet()) {
            params.add(new BasicNameValuePair(item, mMaps.get(item)));
        }
        return params;
    }

    /**
     * 获取Stop消息
     */
    public List<NameValuePair> getStop() {
        // Same construction as getHeartBeat, over the stop map.
        List<NameValuePair> params = new ArrayList<>(mStopMaps.size());
        for (String item : mStopMaps.keySet()) {
            params.add(new BasicNameValuePair(item, mStopMaps.get(item)));
        }
        return params;
    }

    /**
     * 获取Error消息
     */
    public List<NameValuePair> getError() {
        // Same construction as getHeartBeat, over the error map.
        List<NameValuePair> params = new ArrayList<>(mErrorMaps.size());
        for (String item : mErrorMaps.keySet()) {
            params.add(new BasicNameValuePair(item, mErrorMaps.get(item)));
        }
        return params;
    }

    /**
     * Reads only the heartbeat map, so stop-only or error-only keys such as errorMsg return null.
     */
    public String get(String key) {
        return mMaps.get(key);
    }

    public void put(String key, String value) {
        // An empty or null key is ignored; an empty or null value deletes the key, e.g. put("a",
        // "") removes "a".
        if (key == null || key.length() <= 0) {
            return;
        }
        if (value == null || value.length() <= 0) {
            mMaps.remove(key);
            return;
        }
        mMaps.put(key, value);
    }

    public void putMsgID(int id) {
        // Negative ids are ignored, so the previous msgID stays in all three maps.
        if (id >= 0) {
            mMaps.put("msgID", String.valueOf(id));
            mStopMaps.put("msgID", String.valueOf(id));
            mErrorMaps.put("msgID", String.valueOf(id));
        }
    }

    public void putViewID(String viewID) {
        if (viewID != null) {
            mMaps.put("viewID", viewID);
            mStopMaps.put("viewID", viewID);
            mErrorMaps.put("viewID", viewID);
        }
    }

    public void putStartupTime(long time) {
        // Zero or negative times are ignored and leave any earlier value in place.
        if (time > 0) {
            mMaps.put("startupTime", String.valueOf(time));
        }
    }

    public void putSwitchMethod(String method) {
        if (method != null) {
            mMaps.put("switchMethod", method);
        }
    }

    public QosParams putStreamURL(String URL) {
        if (URL != null) {
            mMaps.put("streamURL", URL);
            mStopMaps.put("streamURL", URL);
            mErrorMaps.put("streamURL", URL);

            // cdnName is the URL host and goes into the heartbeat map only; a malformed URL still
            // stores streamURL but keeps any earlier cdnName.
            try {
                URL url = new URL(URL);
                String host = url.getHost();
                mMaps.put("cdnName", host);
            } catch (MalformedURLException e) {
                // no cdnName for malformed URLs
            }
        }
        return this;
    }

    public QosParams putStreamDescription(String description) {
        if (description != null) {
            mMaps.put("streamDescription", description);
            mStopMaps.put("streamDescription", description);
            mErrorMaps.put("streamDescription", description);
        }
        return this;
    }

    /**
     * Stream Type 流类型 0- VOD <br> 1- Live(Or Linear)
     */
    public QosParams putStreamType(boolean isVod) {
        final String type = String.valueOf(isVod ? 0 : 1);
        mMaps.put("streamType", type);
        mStopMaps.put("streamType", type);
        mErrorMaps.put("streamType", type);
        return this;
    }

    /**
     * Only the heartbeat map gets streamLength, as also happens for bitrate, progType and
     * windowMode.
     */
    public QosParams putStreamLength(long length) {
        mMaps.put("streamLength", String.valueOf(length));
        return this;
    }

    public QosParams putPlaytime(long time) {
        mMaps.put("playTime", String.valueOf(time));
        mStopMaps.put("playTime", String.valueOf(time));
        mErrorMaps.put("playTime", String.valueOf(time));
        return this;
    }

    public QosParams putBitrate(int bitrate) {
        mMaps.put("bitrate", String.valueOf(bitrate));
        return this;
    }

    public QosParams putBytesLoaded(long bytesLoaded) {
        // The previous value is parsed back from the map; e.g. 1000 then 1500 stores delta 500,
        // and the first call stores a delta equal to the bytes.
        final String _bytesLoaded = mMaps.get("bytesLoaded");
        long old = 0;
        if (_bytesLoaded != null) {
            old = Long.valueOf(_bytesLoaded);
        }
        mMaps.put("bytesLoaded", String.valueOf(bytesLoaded));
        mMaps.put("bytesLoadedDelta", String.valueOf(Math.abs(bytesLoaded - old)));
        return this;
    }

    public QosParams putDropFrameCount(int dropFrameCount) {
        // Stores the passed count minus the count passed before. The first call stores the count
        // as is, e.g. 10 then 25 stores 10 then 15.
        final String _old = mMaps.get("dropFrameCount");
        int old = 0;
        // The previous raw count comes from the field, not from the map value, which holds a
        // difference; a falling count gives a negative value, e.g. 25 then 20 stores -5.
        if (_old != null) {
            old = mLastDropFrameCount;
        }
        mLastDropFrameCount = dropFrameCount;
        mMaps.put("dropFrameCount", String.valueOf(dropFrameCount - old));
        return this;
    }

    public QosParams putUserID(String userID) {
        if (userID != null) {
            // already encrypted IDs are dash-separated groups of two characters
            boolean encrypted = false;
            // split drops trailing empty strings, so "ab-" counts as encrypted, while "-ab" yields
            // an empty first section and is encrypted again.
            if (userID.contains("-")) {
                String[] sections = userID.split("-");
                if (sections != null && sections.length > 0) {
                    encrypted = true;
                    for (String item : sections) {
                        if (item.length() != 2) {
                            encrypted = false;
                            break;
                        }
                    }
                }
            }
            // IDs with no dash, or with any section not exactly two characters long, are passed
            // through QoSUtil.encryptUserID before storing.
            if (!encrypted) {
                userID = QoSUtil.encryptUserID(userID);
            }
            mMaps.put("userID", userID);
            mStopMaps.put("userID", userID);
            mErrorMaps.put("userID", userID);
        }
        return this;
    }

    public QosParams putProgID(String programID) {
        if (programID != null) {
            mMaps.put("progID", programID);
            mStopMaps.put("progID", programID);
            mErrorMaps.put("progID", programID);
        }
        return this;
    }

    public QosParams putProgType(String programType) {
        if (programType != null) {
            mMaps.put("progType", programType);
        }
        return this;
    }

    public QosParams putGameID(String gameID) {
        if (gameID != null) {
            mMaps.put("gameID", gameID);
            mStopMaps.put("gameID", gameID);
            mErrorMaps.put("gameID", gameID);
        }
        return this;
    }

    public QosParams putGameDate(String gameDate) {
        if (gameDate != null) {
            mMaps.put("gameDate", gameDate);
            mStopMaps.put("gameDate", gameDate);
            mErrorMaps.put("gameDate", gameDate);
        }
        return this;
    }

    public QosParams putHomeTeam(String team) {
        if (team != null) {
            mMaps.put("homeTeam", team);
            mStopMaps.put("homeTeam", team);
            mErrorMaps.put("homeTeam", team);
        }
        return this;
    }

    public QosParams putAwayTeam(String team) {
        if (team != null) {
            mMaps.put("awayTeam", team);
            mStopMaps.put("awayTeam", team);
            mErrorMaps.put("awayTeam", team);
        }
        return this;
    }

    /**
     * 界面模式
     */
    public QosParams putWindowMode(boolean isFullscreen) {
        mMaps.put("windowMode", QoSUtil.formatWindowMode(isFullscreen));
        return this;
    }

    /**
     * Player Information 当前应用所使用的播放器
     */
    public QosParams putPlayerInformation(String information) {
        // Unlike most setters here, there is no null check, so a null is stored and later emitted
        // as a pair with a null value.
        mMaps.put("player", information);
        mStopMaps.put("player", information);
        mErrorMaps.put("player", information);
        return this;
    }

    public QosParams putEventType(String type) {
        if (type != null) {
            // Only the heartbeat eventType changes; the stop and error maps keep STOP and ERROR.
            mMaps.put("eventType", type);
        }
        return this;
    }

    public QosParams putNetworkType(Context context) {
        if (context != null) {
            // The network type is read once and the same value goes into all three maps.
            final String networkType = QoSUtil.getNetworkType(context);
            mMaps.put("networkType", networkType);
            mStopMaps.put("networkType", networkType);
            mErrorMaps.put("networkType", networkType);
        }
        return this;
    }

    public QosParams putErrorMsg(String errorCode, String errorMsg) {
        // Each part is stored independently, so a null code keeps any earlier errorCode beside a
        // new errorMsg.
        if (errorCode != null) {
            mErrorMaps.put("errorCode", errorCode);
        }
        if (errorMsg != null) {
            mErrorMaps.put("errorMsg", errorMsg);
        }
        return this;
    }

    private void innerPutConfig(HashMap<String, String> maps, final QosConfig qos) {
        if (qos == null) {
            return;
        }
        maps.put("siteID", qos.siteID);
        maps.put("clientID", qos.clientID);
        maps.put("deviceType", qos.deviceType);
        maps.put("appType", qos.appType);
        maps.put("updateInterval", qos.updateInterval);
        maps.put("convention", qos.convention);
        maps.put("appVersion", qos.appVersion);
        maps.put("os", qos.os);
        maps.put("productID", qos.productID);
        // An empty or null carrier name leaves any earlier carrierName entry unchanged.
        if (qos.carrierName != null && qos.carrierName.length() > 0) {
            maps.put("carrierName", qos.carrierName);
        }
    }
}
