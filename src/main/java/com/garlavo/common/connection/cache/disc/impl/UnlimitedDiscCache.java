/*
 * Disc cache with no size or count limit: put does nothing, so files stay in the directory until
 * clear removes them.
 */
package com.garlavo.common.connection.cache.disc.impl;

import com.garlavo.common.connection.cache.disc.BaseDiscCache;
import com.garlavo.common.connection.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * 没有任何限制的文件缓存实现(Disk Cache)。
 */
public class UnlimitedDiscCache extends BaseDiscCache {

    public UnlimitedDiscCache(File cacheDir) {
        this(cacheDir, defaultGenerator());
    }

    public UnlimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, fileNameGenerator);
    }

    @Override
    public void put(String key, File file) {
        // Do nothing
    }
}
