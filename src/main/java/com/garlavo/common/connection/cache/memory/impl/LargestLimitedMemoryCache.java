/*
 * Keeps bitmaps in a singly linked list sorted by size, largest first, so the no-argument dequeue
 * takes the biggest. enqueue walks the list to insert by size. The keyed dequeue unlinks the first
 * node whose bitmap equals the value. destroy drops the head, letting the whole chain be
 * collected.
 */
package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.BaseLimitedMemoryCache;

/**
 * 就大不就小
 */
public class LargestLimitedMemoryCache extends BaseLimitedMemoryCache<String, Bitmap> {

    private BitmapLink mQueue;

    public LargestLimitedMemoryCache(int sizeLimit) {
        super(sizeLimit);
    }

    @Override
    protected void enqueue(String key, Bitmap value, int size) {
        BitmapLink parent = null, child = mQueue;
        // Equal sizes are passed over, so ties go after older ones; e.g. list 900,500,500 with
        // size 500 walks to the end and becomes 900,500,500,500.
        while (child != null && child.size >= size) {
            parent = child;
            child = child.next;
        }
        BitmapLink current = new BitmapLink(value, size);
        current.next = child;
        if (parent == null) {
            mQueue = current;
        } else {
            parent.next = current;
        }
    }

    @Override
    protected Bitmap dequeue() {
        // The list must be non-empty here, since a null mQueue makes first.next throw
        // NullPointerException.
        BitmapLink first = mQueue;
        mQueue = first.next;
        // Clearing next detaches the removed node from the rest of the chain.
        first.next = null;
        return first.bitmap;
    }

    @Override
    protected boolean dequeue(String key, Bitmap value) {
        BitmapLink parent = null, child = mQueue;
        while (child != null) {
            // Matching uses equals, and only the first matching node is unlinked.
            if (value.equals(child.bitmap)) {
                if (parent == null) {
                    mQueue = child.next;
                } else {
                    parent.next = child.next;
                }
                child.next = null;
                return true;
            } else {
                parent = child;
                child = child.next;
            }
        }
        return false;
    }

    @Override
    protected void mark(String key, Bitmap value) {
    }

    @Override
    protected void destroy() {
        mQueue = null;
    }

    @Override
    protected int sizeOf(Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    /**
     * One node per enqueued bitmap, holding the size it was sorted by.
     */
    private static class BitmapLink {

        final int size;
        final Bitmap bitmap;

        BitmapLink next;

        BitmapLink(Bitmap value, int size) {
            this.size = size;
            this.bitmap = value;
        }
    }
}
