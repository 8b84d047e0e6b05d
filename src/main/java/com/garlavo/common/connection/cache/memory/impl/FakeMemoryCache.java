/*
 * Stores nothing: put returns true without keeping the bitmap, get hands back the given default
 * every time, and remove and clear have no effect.
 */
package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.MemoryCache;

/**
 * 没有内存缓存通道
 */
public class FakeMemoryCache implements MemoryCache<String, Bitmap> {

    @Override
    public boolean put(String key, Bitmap value) {
        return true;
    }

    @Override
    public Bitmap get(String key, Bitmap def) {
        return def;
    }

    @Override
    public void remove(String key, Bitmap def) {
    }

    @Override
    public void clear() {
    }
}
