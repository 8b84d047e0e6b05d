/*
 * Unpacks a skin zip into a destination folder, and upZipSkin takes both paths from ThemeFileUtil:
 * the saved download zip and the install folder. The destination's old contents are cleared first.
 * Each entry is then written below it, folders are created as needed, and bytes are copied in
 * 1024-byte chunks. The destination folder is returned once every entry is processed.
 */
package com.garlavo.theme.util;

import android.content.Context;

import com.garlavo.theme.skin.bean.SkinInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 用来解压皮肤包的工具类
 * 
 */
public class ZipUtil {

    private static final int S_BUFFER_SIZE = 1024;

    public static File upZipFile(File zipFile, String folderPath) throws IOException {
        // A null path or file returns null without touching disk; a corrupt or unreadable zip
        // surfaces as the IOException from ZipFile.
        if (folderPath == null) {
            return null;
        }
        return upZipFile(zipFile, new File(folderPath));
    }

    public static File upZipFile(File zipFile, File desDir) throws IOException {
        if (desDir == null || zipFile == null) {
            return null;
        }
        if (desDir.exists()) {
            // Clearing keeps files from an earlier skin from mixing with the new one.
            ThemeFileUtil.deleteAllInDir(desDir);
        }
        desDir.mkdirs();

        ZipFile zf = new ZipFile(zipFile);
        // The trailing separator stops a sibling such as ".../skin2" from passing the prefix check
        // meant for ".../skin".
        String desDirPath = desDir.getCanonicalPath() + File.separator;
        for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            String zipEntryName = entry.getName();
            File desFile = new File(desDir.getPath() + File.separator + zipEntryName);
            // 跳过会解压到目标目录之外的条目
            if (!desFile.getCanonicalPath().startsWith(desDirPath)) {
                continue;
            }
            if (entry.isDirectory()) {
                // 创建空目录
                desFile.mkdirs();
                continue;
            }
            InputStream in = zf.getInputStream(entry);
            File fileParent = desFile.getParentFile();
            // An existing target is deleted and recreated, so each entry replaces an older file of
            // the same name.
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            } else {
                if (desFile.exists()) {
                    desFile.delete();
                }
            }
            desFile.createNewFile();
            OutputStream out = new FileOutputStream(desFile);

            byte buffer[] = new byte[S_BUFFER_SIZE];
            int realLength;
            // read returns -1 at end of stream, which ends the loop.
            while ((realLength = in.read(buffer)) > 0) {
                out.write(buffer, 0, realLength);
            }
            in.close();
            out.close();
        }
        zf.close();
        return desDir;
    }

    public static File upZipSkin(Context context, SkinInfo skinInfo) throws IOException {
        // Returns null if either the zip file or the install folder cannot be resolved.
        return upZipFile(ThemeFileUtil.getSkinZipFile(context, skinInfo), ThemeFileUtil.getSkinInstallStorage(context));
    }
}
