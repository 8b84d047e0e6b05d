/*
 * Generic in-memory cache contract. put may refuse a value, so a later get for that key can still
 * return the def fallback.
 */
package com.garlavo.common.connection.cache.memory;

/**
 * A cache of values in memory.
 */
public interface MemoryCache<K, V> {

    /**
     * @return True if the value is kept.
     */
    boolean put(K key, V value);

    /**
     * @return The value for the key, or def when the key is absent.
     */
    V get(K key, V def);

    /**
     * Removes the key; def is its current value, for caches that track values.
     */
    void remove(K key, V def);

    void clear();
}
