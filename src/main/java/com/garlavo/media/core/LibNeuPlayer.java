/*
 * Bridges a Java player object to the native "neuplayer" library. loadLibrary must run first: it
 * records the app's library and data directories and the display pixel format, then loads the
 * native libraries. createContext registers each instance in gContexts under the id returned by
 * jni_create. The static onEventHandler uses that id to route event text to the instance's
 * abstract onEventHandler, after an optional log line filtered by gLogLevel and gLogTypes. The
 * remaining protected helpers turn the native holder arrays and strings into DataType objects.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class LibNeuPlayer {
    // [start] load shared libraries.
    static private Context gContext = null;
    static private String gLibPath = "";
    static private String gDataPath = "";
    static private int gDisplayPixelFormat = PixelFormat.RGBA_8888;
    /**
     * The paths gain a trailing "/" so callers can append file names directly. The libraries load
     * in the order crypto, ssl, neuplayer; the first failure skips the rest and returns false,
     * while the stored paths and pixel format stay set.
     */
    public static boolean loadLibrary(Context context) {
        boolean result = false;
        gContext = context;
        ApplicationInfo appInfo = context.getApplicationInfo();
        gLibPath = appInfo.nativeLibraryDir + "/";
        gDataPath = appInfo.dataDir + "/";

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        gDisplayPixelFormat = display.getPixelFormat();

        try {
            System.loadLibrary("crypto");
            System.loadLibrary("ssl");
            System.loadLibrary("neuplayer");
            result = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            NLog.exception(e);
        }
        return result;
    }

    public static String getLibPath() { return gLibPath; }
    public static String getDataPath() { return gDataPath; }

    /**
     * Copies the raw resource to dest in 1024-byte chunks until read returns 0 or less. It returns
     * true only after the output is written and closed; any exception returns false.
     */
    public static boolean copyResourceFile(Context context, int resource_id, String dest) {
        boolean result = false;
        try {
            Resources res = context.getResources();
            if (res != null) {
                InputStream is = res.openRawResource(resource_id);
                if (is != null) {
                    OutputStream os = new FileOutputStream(dest);
                    if (os != null) {
                        byte[] buffer = new byte[1024];
                        int length;

                        while ((length = is.read(buffer)) > 0) {
                            os.write(buffer, 0, length);
                        }
                        os.close();
                        result = true;
                    }
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getDisplayPixelFormat() { return gDisplayPixelFormat; }
    // [end] load shared libraries.

    // [start] native functions required by Java
    static private int gLogLevel = 0xFF;
    /**
     * Per-event-type overrides. An event type with no entry is logged, so entries are only needed
     * to silence or re-enable a type. The map is guarded by its own monitor.
     */
    static Map<Integer, Boolean> gLogTypes = new LinkedHashMap<Integer, Boolean>();
    private static native void jni_setLogLevel (int level);
    /**
     * A Java copy is kept so each event's logging decision needs no native call.
     */
    protected static void jniSetLogLevel(int level) {
        gLogLevel = level;
        jni_setLogLevel(level);
    }
    public static void enableLogType(int logType, boolean enabled) {
        synchronized (gLogTypes) {
            gLogTypes.put(logType, enabled);
        }
    }
    protected abstract void onEventHandler(int uEventType,
                                           ArrayList<DataType.KeyValue> arrExtraInfo);

    /**
     * Example: event type 0x1A with text "a=1" logs "0x0000001A:a=1". The instance is then looked
     * up by id; once closeContext has removed it, the event is dropped. The text is passed on
     * split with ";" between entries and "=" inside them.
     */
    private static void onEventHandler (int id, int uEventType, char[] szExtraInfo, int nLen) {
        String si = Util.charArray2String(szExtraInfo, nLen);
        if ((gLogLevel & 1) == 1) {
            boolean enabled = true;
            synchronized (gLogTypes) {
                if (gLogTypes.containsKey(uEventType)) {
                    enabled = gLogTypes.get(uEventType);
                }
            }
            if (enabled) {
                String logInfo = String.format("0x%08X:%s", uEventType, si);
                NLog.log(1, logInfo);
            }
        }

        LibNeuPlayer mMediaPlayer = null;
        synchronized (gContexts) {
            mMediaPlayer = (LibNeuPlayer) gContexts.get(id);
        }
        if (mMediaPlayer != null)
            mMediaPlayer.onEventHandler(uEventType, Util.splitKeyValues(si, ";", "="));
    }

    /**
     * Forwards native log text under the "CoreLibrary" tag, with type as the level.
     */
    private static void onLogPost(int type, char[] msg, int size) {
        NLog.log("CoreLibrary", type, Util.charArray2String(msg, size));
    }

    /**
     * Maps a native context id to the LibNeuPlayer that owns it; all access synchronizes on the
     * array itself.
     */
    static SparseArray<Object> gContexts = new SparseArray<Object>();
    private static native int jni_create();
    /**
     * The instance is registered only after jni_create returns, so events for this id that arrive
     * earlier find no instance and are dropped.
     */
    protected int createContext() {
        int id = jni_create();
        synchronized (gContexts) {
            gContexts.put(id, this);
        }
        return id;
    }

    private static native void jni_close(int id);
    /**
     * The instance is removed before jni_close, so events raised while the native side shuts down
     * are no longer routed to it.
     */
    protected void closeContext(int id) {
        synchronized (gContexts) {
            gContexts.remove(id);
        }
        jni_close(id);
    }

    /**
     * Both bounds are divided by 1000 with integer division, so a native value of 61500 becomes
     * 61.
     */
    protected void getSeekRange(int id, DataType.SeekRange range) {
        long[] holder = new long[2];
        jni_getSeekRange(id, holder);
        if (holder != null && holder.length == 2) {
            range.setSeekRange(holder[0] / 1000L, holder[1] / 1000L);
        } else {
            range.setSeekRange(0L, 0L);
        }
    }

    protected void getVideoSize(int id, DataType.VideoSize size) {
        int[] holder = new int[2];
        jni_getVideoSize(id, holder);
        if (holder != null && holder.length == 2) {
            size.setVideoSize(holder[0], holder[1]);
        } else {
            size.setVideoSize(0, 0);
        }
    }

    protected List<DataType.IdBitrate> getBitrates(int id) {
        ArrayList<DataType.IdBitrate> result = new ArrayList<DataType.IdBitrate>();
        long[] bitrates = jni_getBitrates(id);
        if (bitrates != null && bitrates.length > 0) {
            for (int i = 0; i < bitrates.length; i++) {
                // high 32 bits hold the id, low 32 bits the bitrate
                int bitrateId = (int) (bitrates[i] >>> 32);
                int bitrate = (int) (bitrates[i] & 0xFFFFFFFFL);
                result.add(new DataType.IdBitrate(bitrateId, bitrate));
            }
        }
        return result;
    }

    protected List<DataType.IdLanguage> getAudioStreams(int id) {
        ArrayList<DataType.IdLanguage> result = new ArrayList<DataType.IdLanguage>();
        // The native string is split with ";" between entries and ":" between id and language, and
        // each key goes through Util.String2int.
        for (DataType.KeyValue kv : Util.splitKeyValues(jni_getAudioStreams(id), ";", ":")) {
            result.add(new DataType.IdLanguage(Util.String2int(kv.key), kv.value));
        }
        return result;
    }

    /**
     * Every instance method below takes the id returned by createContext; jni_getLibraryVersion
     * and jni_clearGlobalCookies take none.
     */
    protected static native void jni_term();
    protected static native void jni_destroy(int id);
    protected static native void jni_setVideoSurface(int id, Surface surface);
    protected static native int[] jni_getDisplayFrame(int id, int[] holder);
    protected static native void jni_setDataSource(int id, String path, int filter);
    protected static native boolean jni_init(int id, String path);
    protected static native void jni_seekTo(int id, long msec);
    protected static native void jni_play(int id);
    protected static native void jni_switchBitrate(int id, int bitrateIndex);
    protected static native void jni_pause(int id);
    protected static native void jni_stop(int id);
    protected static native void jni_abortPrepare(int id);
    protected static native boolean jni_isEnded(int id);
    protected static native long jni_getCurrentPosition(int id);
    protected static native long jni_getDuration(int id);
    protected static native void jni_getSeekRange(int id, long[] holder);
    protected static native void jni_getVideoSize(int id, int[] holder);
    protected static native long[] jni_getBitrates(int id);
    protected static native int jni_getBitrateId(int id);
    protected static native String jni_getAudioStreams(int id);
    protected static native void jni_switchAudioStream(int id, int streamId);
    protected static native int jni_getAudioStreamId(int id);
    protected static native void jni_setDefaultBitrate(int id, int rate);
    protected static native boolean jni_isMbr(int id);
    protected static native boolean jni_isLive(int id);
    protected static native void jni_updatePlayerPosition(int id, long start, long end);
    protected static native String jni_getLibraryVersion(String libName);
    protected static native void jni_setAudioFormat(int id, int sampleRate, int bits, int channels);
    protected static native int jni_readAudioSample(int id, byte[] samples);
    protected static native void jni_prepare(int id);
    protected static native void jni_getPlayerInfo(int id, Object holder);
    protected static native void jni_test(int id, String cmd);
    protected static native void jni_setDefaultLanguage(int id, String lang);
    protected static native void jni_setDecodeMode(int id, int decodeMode);
    protected static native void jni_setBandwidthRange(int id, int minkbps, int maxkbsp);
    protected static native void jni_selectClosedCaption(int id, int captionId);
    protected static native int jni_closedCaptionChannel(int id);
    protected static native boolean jni_hasClosedCaption(int id);
    protected static native void jni_setHttpHeader(int id, String key, String value);
    protected static native void jni_removeHttpHeaders(int id);
    protected static native void jni_setKeyRedirect(int id, String old, byte[] key);
    protected static native void jni_setCookieManager(int id, int globalId);
    protected static native void jni_releaseCookieManager(int id);
    protected static native void jni_clearGlobalCookies();
    // [end] native functions required by Java
}
