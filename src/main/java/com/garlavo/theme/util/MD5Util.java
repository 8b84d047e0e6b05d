/*
 * Computes an uppercase hex MD5 over a single file's bytes or over a whole directory tree, and
 * compares it with an expected value ignoring case. A lone file contributes only its content. In a
 * directory the entries are sorted and fed in order: a file adds its relative path and then its
 * content, an empty subdirectory adds only its path, and a non-empty one recurses with the path
 * extended by '/'. All names and contents go into one MessageDigest, so the result depends on
 * both, and the final digest becomes two hex characters per byte.
 */
package com.garlavo.theme.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * MD5 计算及校验.
 */
public class MD5Util {
    private static final String S_ALGORITHM_NAME = "MD5";
    private static final String S_MD5_SEPARATOR = "/";
    private static final int S_BUFFER_SIZE = 2048;

    /**
     * Indexed by a 4-bit value 0..15 to give one uppercase hex character.
     */
    protected static char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 获取md5字符串.
     *
     * @param file 需要计算的文件/文件夹对象. 文件只计算文件内容，文件夹则计算文件夹下的所有文件名及内容.
     * @return 该文件/文件夹的md5
     */
    public static String getMD5(File file) {
        MessageDigest md = getMessageDigest();
        String md5 = null;
        // Returns null when the file is null or missing, or when no MD5 implementation is
        // available.
        if (file != null && file.exists() && md != null) {
            if (file.isFile()) {
                updateFileMD5(md, file, null);
            } else {
                File[] sub = file.listFiles();
                // Sorting gives a fixed entry order, since listFiles promises none, so the same
                // tree gives the same digest; sort skips a null array.
                sort(sub);
                // An empty directory, or one whose listing returns null, yields the empty string
                // rather than a digest.
                if (sub == null || sub.length <= 0)
                    return "";
                for (File child : sub) {
                    String name = child.getName();
                    if (child.isFile()) {
                        updateFileMD5(md, child, name);
                    } else {
                        updateDirMD5(md, child, name);
                    }
                }
            }

            byte[] data = md.digest();
            md5 = appendHexPair(data);
        }
        return md5;
    }

    /**
     * 验证文件md5是否匹配.
     *
     * @param file 需要校验的文件
     * @param md5  目标md5
     * @return true 时，表示该文件匹配，false 表示不匹配.
     */
    public static boolean checkFileMD5(File file, String md5) {
        if (md5 != null) {
            String key = getMD5(file);
            // A missing file gives a null key and so counts as a mismatch.
            if (key != null) {
                return key.equalsIgnoreCase(md5);
            }
        }
        return false;
    }

    /**
     * 计算文件的MD5.
     *
     * @param md   MD5校验器的实例
     * @param file 需要计算校验的文件对象.
     */
    private static void updateFileMD5(final MessageDigest md, final File file, String relativePath) {
        if (md == null || file == null || !file.exists() || !file.isFile())
            return;
        InputStream fis = null;
        try {
            fis = new FileInputStream(file);

            // The relative path is hashed before the content, so renaming a file inside the tree
            // changes the digest.
            if (relativePath != null && relativePath.length() > 0) {
                // 添加文件名。
                md.update(relativePath.getBytes());
            }

            byte[] buffer = new byte[S_BUFFER_SIZE];
            while (true) {
                int length = fis.read(buffer);
                // A read of 0 or -1 ends the loop; any exception is swallowed, leaving whatever
                // was already added to the digest.
                if (length > 0) {
                    md.update(buffer, 0, length);
                } else
                    break;
            }
        } catch (Exception ignore) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 计算文件夹的MD5，文件夹内容的计算将以文件名+/+文件内容作为计算依据。
     *
     * @param md   MD5校验器的实例.
     * @param dir  计算的文件夹对象.
     * @param root 附加的文件名,它可能取自上级目录名和自身(+/+自身名)
     */
    private static void updateDirMD5(final MessageDigest md, final File dir, String root) {
        if (md == null || dir == null || !dir.exists() || root == null || dir.isFile())
            return;

        File[] sub = dir.listFiles();
        sort(sub);
        if (sub == null || sub.length <= 0) {
            // An empty directory still adds its path, so adding or removing one changes the
            // digest.
            md.update(root.getBytes());
        } else {
            for (File file : sub) {
                // Paths always use '/', whatever the platform: root a and file b.png give a/b.png,
                // and one level deeper gives a/b/c.png.
                String filename = root + S_MD5_SEPARATOR + file.getName();
                if (file.isFile()) {
                    updateFileMD5(md, file, filename);
                } else {
                    updateDirMD5(md, file, filename);
                }
            }
        }
    }


    /**
     * 获取MD5类.
     *
     * @return MD5实例.
     */
    private static MessageDigest getMessageDigest() {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(S_ALGORITHM_NAME);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md;
    }


    /**
     * byte数组转成16进制的String
     *
     * @param bytes 被解析的数组byte[]
     * @return 返回解析的String.
     */
    private static String appendHexPair(byte[] bytes) {
        String md5 = null;
        if (bytes != null && bytes.length > 0) {
            char c0, c1;
            StringBuffer b = new StringBuffer(bytes.length * 2);
            for (byte b0 : bytes) {
                // The high nibble is masked and shifted first: byte 0x3C gives hexDigits[3] then
                // hexDigits[12], i.e. "3C".
                c0 = hexDigits[(b0 & 0xf0) >> 4];
                c1 = hexDigits[b0 & 0xf];
                b.append(c0);
                b.append(c1);
            }
            md5 = b.toString();
        }
        return md5;
    }


    private static void sort(File[] files) {
        // File's natural ordering compares pathnames.
        if (files != null)
            Arrays.sort(files);
    }
}
