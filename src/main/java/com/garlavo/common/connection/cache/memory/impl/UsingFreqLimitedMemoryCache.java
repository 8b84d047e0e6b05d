/*
 * Counts uses per bitmap in a HashMap, and the no-argument dequeue removes and returns the bitmap
 * with the lowest count. enqueue starts or bumps a count, mark adds one only for a bitmap already
 * present, and the keyed dequeue drops the count entirely.
 */
package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.BaseLimitedMemoryCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 最近用的最少的缓存
 */
public class UsingFreqLimitedMemoryCache extends BaseLimitedMemoryCache<String, Bitmap> {

    /**
     * Keyed by the bitmap, not the string key, so two keys sharing one bitmap share one count.
     */
    private final HashMap<Bitmap, Integer> mCache = new HashMap<>();

    public UsingFreqLimitedMemoryCache(int sizeLimit) {
        super(sizeLimit);
    }

    @Override
    protected void enqueue(String key, Bitmap value, int size) {
        Integer usage = mCache.get(value);
        // A first enqueue starts at 0, and enqueuing the same bitmap again counts as one more use.
        // The bitmap is counted once, so a size it was counted with before leaves the count.
        remove(key, value);
        mCache.put(value, usage != null ? usage + 1 : 0);
    }

    @Override
    protected Bitmap dequeue() {
        int minimum = 0;
        Bitmap minimumBitmap = null;
        for (Map.Entry<Bitmap, Integer> entry : mCache.entrySet()) {
            Integer value = entry.getValue();
            // The first entry seeds the minimum, and strict less-than keeps the earlier one on
            // ties; e.g. counts 3,0,0 pick the first 0 in HashMap iteration order.
            if (minimumBitmap == null || value < minimum) {
                minimum = value;
                minimumBitmap = entry.getKey();
            }
        }
        // On an empty map minimumBitmap stays null, remove(null) changes nothing, and null is
        // returned.
        mCache.remove(minimumBitmap);

        return minimumBitmap;
    }

    @Override
    protected boolean dequeue(String key, Bitmap value) {
        return mCache.remove(value) != null;
    }

    @Override
    protected void mark(String key, Bitmap value) {
        // A bitmap absent from the map gains no entry here.
        if (value != null) {
            Integer usage = mCache.get(value);
            if (usage != null) {
                mCache.put(value, usage + 1);
            }
        }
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
