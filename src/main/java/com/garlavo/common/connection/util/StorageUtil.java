/*
 * Picks a directory for cached files. It prefers the app's external cache when external storage is
 * mounted and otherwise falls back to the internal cache directory. The version-specific way to
 * find the external cache is chosen once, in the static initializer, and used by every lookup. The
 * subfolder helpers build on the same choice and create their folder when it is needed.
 */
package com.garlavo.common.connection.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class StorageUtil {

    private static final String TAG = StorageUtil.class.getSimpleName();

    private static StorageCompatImpl IMPL;

    static {
        // From API 8 the platform's Context.getExternalCacheDir is used; earlier releases build
        // the same path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            IMPL = new FroyoStorageCompatImpl();
        } else {
            IMPL = new BaseStorageCompatImpl();
        }
    }

    private StorageUtil() {
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File getCacheDirectory(Context context) {
        File dir = null;
        if (isExternalStorageMounted()) dir = getExternalCacheDirectory(context);
        // This covers both unmounted storage and an external cache that could not be found or
        // created.
        if (dir == null) dir = context.getCacheDir();

        return dir;
    }

    public static File getIndividualCacheDirectory(Context context, String subfolder) {
        File base = getCacheDirectory(context);
        File dir = new File(base, subfolder);
        // If the subfolder cannot be created, the base cache directory is returned instead, so
        // callers still get a usable directory.
        return (dir.exists() || dir.mkdirs()) ? dir : base;
    }

    public static File getSpecifiedCacheDirectory(Context context, String subfolder) {
        File dir = null;
        // Unlike getIndividualCacheDirectory, this folder sits at the external storage root rather
        // than in the app cache, and its fallback is the internal cache itself rather than a
        // subfolder of it.
        if (isExternalStorageMounted()) dir = new File(Environment.getExternalStorageDirectory(), subfolder);
        return (dir != null && (dir.exists() || dir.mkdirs())) ? dir : context.getCacheDir();
    }

    public static void makeNomediaDirectory(File directory) {
        // An empty .nomedia file tells the media scanner to skip the directory; if it cannot be
        // created, the failure is only logged.
        File nomedia = new File(directory, ".nomedia");
        try {
            if (!nomedia.exists()) nomedia.createNewFile();
        } catch (IOException e) {
            Log.w(TAG, "Can't create \".nomedia\" file in " + directory + ".", e);
        }
    }

    private static File getExternalCacheDirectory(Context context) {
        File dir = null;

        File exiDir = IMPL.getExternalCacheDir(context);
        // A null result here makes getCacheDirectory fall back to internal storage.
        if (exiDir == null) Log.w(TAG, "No cache directory.");
        else if (!exiDir.exists() && !exiDir.mkdirs()) Log.w(TAG, "Unable to create external cache directory.");
        else dir = exiDir;

        return dir;
    }

    private interface StorageCompatImpl {
        File getExternalCacheDir(Context context);
    }

    private static class BaseStorageCompatImpl implements StorageCompatImpl {

        @Override
        public File getExternalCacheDir(Context context) {
            // Before Android 2.2
            final String cacheDirPath = "/Android/data/" + context.getPackageName() + "/cache";
            return new File(Environment.getExternalStorageDirectory(), cacheDirPath);
        }
    }

    private static class FroyoStorageCompatImpl extends BaseStorageCompatImpl {

        @Override
        @TargetApi(Build.VERSION_CODES.FROYO)
        public File getExternalCacheDir(Context context) {
            // From Android 2.2
            return context.getExternalCacheDir();
        }
    }
}
