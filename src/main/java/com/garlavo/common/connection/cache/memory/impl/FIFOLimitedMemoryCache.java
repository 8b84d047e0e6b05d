/*
 * Keeps bitmaps in a linked list in the order they were enqueued, so the no-argument dequeue hands
 * back the oldest first. The keyed dequeue pulls a given bitmap out wherever it sits.
 */
package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.BaseLimitedMemoryCache;

import java.util.LinkedList;

/**
 * 先进先出内存缓存
 */
public class FIFOLimitedMemoryCache extends BaseLimitedMemoryCache<String, Bitmap> {

    private final LinkedList<Bitmap> mQueue = new LinkedList<>();

    public FIFOLimitedMemoryCache(int sizeLimit) {
        super(sizeLimit);
    }

    @Override
    protected void enqueue(String key, Bitmap value, int size) {
        mQueue.add(value);
    }

    @Override
    protected Bitmap dequeue() {
        // poll returns null on an empty list instead of throwing.
        return mQueue.poll();
    }

    @Override
    protected boolean dequeue(String key, Bitmap value) {
        // Only the first element equal to value goes, so a bitmap enqueued twice keeps one copy.
        return mQueue.remove(value);
    }

    @Override
    protected void mark(String key, Bitmap value) {
    }

    @Override
    protected void destroy() {
        mQueue.clear();
    }

    @Override
    protected int sizeOf(Bitmap value) {
        // Bytes per row times rows, e.g. 1600 bytes by 400 rows gives 640000.
        return value.getRowBytes() * value.getHeight();
    }
}
