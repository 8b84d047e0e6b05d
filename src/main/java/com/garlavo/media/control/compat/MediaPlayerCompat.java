/*
 * Sets a MediaPlayer data source from a URL string with optional request headers, choosing one
 * implementation per process at class load. From API 14 the public Context, Uri and headers
 * overload is used; below it a (String, Map) overload found by reflection is tried, with the plain
 * URL call as the fallback. The MEDIA_* constants re-export MediaPlayer values, with InlinedApi
 * suppressed because they are inlined at compile time.
 */
package com.garlavo.media.control.compat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class MediaPlayerCompat {

    @SuppressLint("InlinedApi")
    public static final int MEDIA_ERROR_MALFORMED = MediaPlayer.MEDIA_ERROR_MALFORMED;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_ERROR_IO = MediaPlayer.MEDIA_ERROR_IO;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_ERROR_TIMED_OUT = MediaPlayer.MEDIA_ERROR_TIMED_OUT;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_ERROR_UNSUPPORTED = MediaPlayer.MEDIA_ERROR_UNSUPPORTED;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    @SuppressLint("InlinedApi")
    public static final int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;
    @SuppressLint("InlinedApi")
	public static final int MEDIA_INFO_VIDEO_RENDERING_START = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;

    /**
     * Set once in the static block and shared by every call.
     */
    static MediaPlayerCompatImpl IMPL;

    static {
        if(android.os.Build.VERSION.SDK_INT >= 14)
            IMPL = new ICSMediaPlayerCompatImpl();
        else
            IMPL = new BaseMediaPlayerCompatImpl();
    }

    private MediaPlayerCompat() {
    }

    public static void setDataSource(MediaPlayer handler, Context context, String url, Map<String, String> headers) throws IOException, InvocationTargetException {
        IMPL.setDataSource(handler, context, url, headers);
    }

    interface MediaPlayerCompatImpl {
        void setDataSource(MediaPlayer handler, Context context, String url, Map<String, String> headers) throws IOException, InvocationTargetException;
    }

    @TargetApi(14)
    static class ICSMediaPlayerCompatImpl implements MediaPlayerCompatImpl {

        @Override
        public void setDataSource(MediaPlayer handler, Context context, String url, Map<String, String> headers) throws IOException {
            // Only null selects the plain URL call; an empty map still goes through the Uri
            // overload.
            if(headers != null) {
                handler.setDataSource(context, Uri.parse(url), headers);
                return;
            }
            handler.setDataSource(url);
        }
    }

    static class BaseMediaPlayerCompatImpl implements MediaPlayerCompatImpl {

        private final Method mSetDataSourceMethod;

        BaseMediaPlayerCompatImpl(){
            Method method = null;
            try {
                // Looked up once per instance; if the lookup fails the field stays null and every
                // call takes the plain URL path.
                method = MediaPlayer.class.getDeclaredMethod("setDataSource", String.class, Map.class);
            } catch (Exception e) {
                // pass
            }
            this.mSetDataSourceMethod = method;
        }

        @Override
        public void setDataSource(MediaPlayer handler, Context context, String url, Map<String, String> headers) throws IOException, InvocationTargetException {
            // Null or empty headers, or no reflected method, go straight to the plain URL call.
            if (headers != null && !headers.isEmpty() && mSetDataSourceMethod != null) {
                // Locking the class serializes the reflective calls across all instances.
                synchronized(BaseMediaPlayerCompatImpl.class) {
                    try {
                        mSetDataSourceMethod.invoke(handler, url, headers);
                        // An IllegalAccessException falls through to the plain URL call, while an
                        // InvocationTargetException from the invoked method reaches the caller.
                        return;
                    } catch (IllegalAccessException e) {
                        // pass
                    }
                }
            }
            handler.setDataSource(url);
        }
    }
}
