/*
 * Resolves the folders a skin package moves through and offers small file helpers around them. A
 * zip is saved in the download folder, which is either the path set on the SkinManagerBuilder or
 * <external storage>/<package name>/download/skin. It is then unpacked into the install folder,
 * which is either the builder's install path or <files dir>/skin, with color and color/statelist
 * folders beneath it. Builder paths are read on every call, so they take precedence over the
 * internal fallbacks. The other helpers strip file extensions, take a zip name from a URL, and
 * delete or walk folder trees depth-first.
 */
package com.garlavo.theme.util;

import android.content.Context;
import android.os.Environment;

import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.SkinInfo;
import com.garlavo.theme.skin.bean.SkinManagerBuilder;
import com.garlavo.theme.skin.interfaces.EveryFileListener;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 皮肤文件工具类<br/>
 * 提供皮肤包文件的内部方法
 * 
 */
public class ThemeFileUtil {

    /**
     * Subfolder names that getColorStorage and getColorSListStorage join under the install folder.
     */
    private static final String S_DIR_NAME_COLOR = "color";
    private static final String S_DIR_NAME_COLOR_STATELIST = "statelist";
    /**
     * "skin" is appended both to the external download folder and to the app files folder.
     */
    private static final String S_SKIN_DIR_DIRECTORYNAME = "skin";
    private static final String S_DIR_NAME_DOWNLOAD = "download";
    private static final String S_URL_SEPARATOR = "/";
    /**
     * While this is null, getAppStorage falls back to Context.getFilesDir.
     */
    private static File sAppStorage;
    /**
     * Holds the <files dir>/skin fallback once it is built, so later calls ignore the Context they
     * pass.
     */
    private static File sSkinStorage;

    public static File getAppStorage(Context context) {
        if (sAppStorage == null) {
            if (context == null) {
                return null;
            }
            // The fallback is not cached here, so each call asks the Context again.
            return context.getFilesDir();
        }
        return sAppStorage;
    }

    /**
     * 取得保存的Zip的File<br/>
     * 
     * @param context
     * @param skinInfo
     * @return 下载目录或Zip名不可用时返回null
     */
    public static File getSkinZipFile(Context context, SkinInfo skinInfo) {
        File skinDownload = getSkinDownloadStorage(context);
        String fileName = SkinManager.getZipName(skinInfo);
        if (skinDownload != null && fileName != null && fileName.length() > 0) {
            // The zip sits directly in the download folder: a download folder
            // <external>/<package>/download/skin and zip name a.zip give
            // <external>/<package>/download/skin/a.zip.
            return new File(skinDownload.getPath() + File.separator + fileName);
        }
        return null;
    }

    public static String getFileNameNoExtrnal(File fileIn) {
        String fileName = "";
        if (fileIn == null) {
            return fileName;
        }
        fileName = fileIn.getName();
        if (fileIn.isDirectory()) {
            return fileName;
        }
        // Nine-patch images keep ".9" inside their extension, so "btn.9.png" yields "btn" rather
        // than "btn.9".
        if (fileName.endsWith(".9.png")) {
            return fileName.substring(0, fileName.indexOf(".9.png"));
        }
        // Only the last dot counts: "a.b.png" gives "a.b", while a name without a dot is returned
        // whole.
        int indexOfDot = fileName.lastIndexOf(".");
        if (indexOfDot >= 0) {
            return fileName.substring(0, indexOfDot);
        }

        return fileName;
    }

    public static String getZipName(String url) {
        if (url == null) {
            return null;
        }
        // String.split drops trailing empty segments, so ".../skins/a.zip" yields "a.zip" and
        // ".../skins/" yields "skins".
        String[] splits = url.split(S_URL_SEPARATOR);
        // A string with no slash splits into a single segment and returns null, e.g. "a.zip".
        if (splits != null && splits.length > 1) {
            return splits[splits.length - 1];
        }
        return null;
    }

    /**
     * 删除目录下的所有文件
     * 
     * @param file
     */
    public static void deleteAllInDir(File file) {
        if (file == null || !file.isDirectory()) {
            return;
        }
        // Only the children are removed; the folder itself stays, which ZipUtil relies on before
        // unpacking into it.
        File[] subFiles = file.listFiles();
        for (File subFile : subFiles) {
            if (subFile.exists()) {
                deleteDirs(subFile);
            }
        }
    }

    /**
     * 递归来删除文件目录
     * 
     * @param file
     */
    public static void deleteDirs(File file) {
        if (file == null) {
            return;
        }

        // Children are deleted first because File.delete does not remove a directory that still
        // has entries.
        if (file.isDirectory()) {
            File[] subFiles = file.listFiles();
            for (File subFile : subFiles) {
                if (subFile.exists()) {
                    deleteDirs(subFile);
                }
            }
        }

        if (file.exists()) {
            // The result of delete is ignored, so a file that cannot be removed is left in place
            // without notice.
            file.delete();
        }
    }

    private static File getPrivateDownloadPath() {
        // Both private getters return null when no builder is registered or it has no path set,
        // which sends callers to the built-in fallbacks.
        SkinManagerBuilder skinBuilder = SkinManager.getSkinManagerBuilder();
        if (skinBuilder != null) {
            File downloadPath = skinBuilder.getDownloadPath();
            if (downloadPath != null) {
                return downloadPath;
            }
        }
        return null;
    }

    private static File getPrivateInstallPath() {
        SkinManagerBuilder skinBuilder = SkinManager.getSkinManagerBuilder();
        if (skinBuilder != null) {
            File installPath = skinBuilder.getInstallPath();
            if (installPath != null) {
                return installPath;
            }
        }
        return null;
    }

    public static File getSkinDownloadStorage(Context context) {
        File downloadPath = getPrivateDownloadPath();
        if (downloadPath == null) {
            File sdPath = getDownloadStorage(context);
            if (sdPath == null) {
                return null;
            }
            // This fallback, e.g. <external>/com.example/download/skin, is rebuilt on every call,
            // unlike the cached install fallback.
            downloadPath = new File(sdPath.getPath() + File.separator + S_SKIN_DIR_DIRECTORYNAME);
        }
        return downloadPath;
    }

    private static File getDownloadStorage(Context context) {
        if (context == null) {
            return null;
        }
        File sdPath = getSdCardPath();
        if (sdPath == null) {
            return null;
        }
        // Produces <external storage>/<package name>/download; getSkinDownloadStorage then appends
        // "skin".
        return new File(sdPath.getPath() + File.separator + context.getPackageName() + File.separator + S_DIR_NAME_DOWNLOAD);

    }

    public static File getSdCardPath() {
        File sdFile = Environment.getExternalStorageDirectory();
        if (sdFile == null) {
            return null;
        }
        return sdFile;
    }

    public static boolean checkSdCardReady() {
        File sdCard = getSdCardPath();
        if (sdCard == null) {
            return false;
        }
        // All four checks must pass, so a storage root that can be read but not written returns
        // false.
        return sdCard.exists() && sdCard.isDirectory() && sdCard.canRead() && sdCard.canWrite();
    }

    public static File getSkinInstallStorage(Context context) {
        File install = getPrivateInstallPath();
        if (install == null) {
            // The builder's install path is checked before this cache on every call, so one set
            // later still takes precedence over a cached fallback.
            if (sSkinStorage == null) {
                File appFile = getAppStorage(context);
                if (appFile == null) {
                    return null;
                }
                sSkinStorage = new File(appFile.getPath() + File.separator + S_SKIN_DIR_DIRECTORYNAME);
            }
            return sSkinStorage;
        }
        return install;
    }

    public static File getColorStorage(Context context) {
        File skinFile = getSkinInstallStorage(context);
        if (skinFile == null) {
            return null;
        }
        return new File(skinFile.getAbsolutePath() + File.separator + S_DIR_NAME_COLOR);
    }

    public static File getColorSListStorage(Context context) {
        File colorDirFile = getColorStorage(context);
        if (colorDirFile == null) {
            return null;
        }
        // Resulting layout is <install>/color/statelist.
        return new File(colorDirFile.getAbsolutePath() + File.separator + S_DIR_NAME_COLOR_STATELIST);
    }

    public static void everyFileIn(File parent, Comparator<File> comparator, EveryFileListener fileListener) {
        // A missing root or a null listener ends the walk without calling anything.
        if (parent == null || !parent.exists() || fileListener == null) {
            return;
        }
        if (!parent.isFile()) {
            // Directories are reported before their contents; a false return prunes that
            // directory's whole subtree, while its siblings are still visited.
            if (!fileListener.everyFileIn(parent)) {
                return;
            }
            File[] subFile = parent.listFiles();
            if (comparator != null) {
                // Sorting happens per level, so siblings follow comparator order, and otherwise
                // the order listFiles returns.
                Arrays.sort(subFile, comparator);
            }
            for (File file : subFile) {
                everyFileIn(file, comparator, fileListener);
            }
        } else {
            // For plain files the listener's return value is ignored.
            fileListener.everyFileIn(parent);
        }
    }

    public static String getDirName(String name) {
        // Only a three-character extension is removed: "blue.zip" gives "blue", while "blue.jpeg"
        // and "zip" come back unchanged.
        if(name!=null&&name.length()>0&&ifRightFile(name)){
            return name.substring(0, name.length() - 4);
        }else{
            return name;
        }
    }

    private static boolean ifRightFile(String skinName) {
        if (skinName == null) {
            return false;
        }
        int length = skinName.length();
        if (length < 4) {
            return false;
        }
        // True when the fourth character from the end is a dot, e.g. index 4 of "blue.zip" (length
        // 8).
        return skinName.charAt(length - 4) == '.';
    }

}
