/*
 * Contract for a disc cache keyed by string: put adds files, get and contains look them up, and
 * clear removes them all.
 */
package com.garlavo.common.connection.cache.disc;

import java.io.File;

/**
 * A cache of files on disc, looked up by key.
 */
public interface DiscCache {

    /**
     * Keeps the file under the given key.
     */
    void put(String key, File file);

    /**
     * Returns the file for the key; it may not exist yet.
     */
    File get(String key);

    boolean contains(String key);

    void clear();
}
