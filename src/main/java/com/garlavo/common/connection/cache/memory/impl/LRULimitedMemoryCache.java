/*
 * Tracks bitmaps by key in an access-ordered LinkedHashMap, so the entry least recently put or
 * read sits at the head, and the no-argument dequeue removes it. mark reads the key only to move
 * it to the tail, and the keyed dequeue drops by key.
 */
package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.BaseLimitedMemoryCache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最久未使用的内存缓存
 */
public class LRULimitedMemoryCache extends BaseLimitedMemoryCache<String, Bitmap> {

    /**
     * The final true selects access order rather than insertion order; 10 and 1.1f are initial
     * capacity and load factor.
     */
    private final LinkedHashMap<String, Bitmap> mCache = new LinkedHashMap<>(10, 1.1f, true);

    public LRULimitedMemoryCache(int sizeLimit) {
        super(sizeLimit);
    }

    @Override
    protected void enqueue(String key, Bitmap value, int size) {
        // A value already under this key is replaced, so its size leaves the count first.
        remove(key, mCache.get(key));
        mCache.put(key, value);
    }

    @Override
    protected Bitmap dequeue() {
        Bitmap value = null;
        Iterator<Map.Entry<String, Bitmap>> iterator = mCache.entrySet().iterator();
        if (iterator.hasNext()) {
            value = iterator.next().getValue();
            // Removing through the iterator takes the head entry out; an empty map returns null.
            iterator.remove();
        }
        return value;
    }

    @Override
    protected boolean dequeue(String key, Bitmap value) {
        return mCache.remove(key) != null;
    }

    @Override
    protected void mark(String key, Bitmap value) {
        // The result is ignored; the get itself moves the entry to the tail.
        mCache.get(key);
    }

    @Override
    protected void destroy() {
        mCache.clear();
    }

    @Override
    protected int sizeOf(Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }
}
