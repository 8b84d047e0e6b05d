/*
 * Maps string keys to files in one cache directory through a pluggable file name generator, and
 * subclasses implement put on top of it. Lookups only build a path, so get returns a File whether
 * or not it exists, and contains checks existence on disk.
 */
package com.garlavo.common.connection.cache.disc;

import com.garlavo.common.connection.cache.disc.naming.FileNameGenerator;
import com.garlavo.common.connection.cache.disc.naming.impl.HashCodeFileNameGenerator;

import java.io.File;

public abstract class BaseDiscCache implements DiscCache {

    protected final File mCacheDir;
    private final FileNameGenerator mFileNameGenerator;

    public BaseDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        mCacheDir = cacheDir;
        mFileNameGenerator = fileNameGenerator;
    }

    @Override
    public boolean contains(String key) {
        File file = new File(mCacheDir, mFileNameGenerator.generate(key));
        return file.exists();
    }

    @Override
    public File get(String key) {
        String fileName = mFileNameGenerator.generate(key);
        return new File(mCacheDir, fileName);
    }

    @Override
    public void clear() {
        try {
            // listFiles returns null when the directory is missing or unreadable; only direct
            // entries are deleted, and failed deletes are ignored.
            File[] files = mCacheDir.listFiles();
            if (files != null) {
                for (File file : files)
                    file.delete();

            }
        } catch (SecurityException ignored) {
        }
    }

    protected static FileNameGenerator defaultGenerator() {
        return HashCodeFileNameGenerator.getInstance();
    }

    /**
     * Subclasses stamp files with this time when they are put or read.
     */
    protected static long modifiedTimeMillis() {
        return System.currentTimeMillis();
    }
}
