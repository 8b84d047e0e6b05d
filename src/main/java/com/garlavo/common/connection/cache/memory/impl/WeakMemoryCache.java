/*
 * Wraps each bitmap in a WeakReference, so once no strong reference remains, the collector may
 * clear it at any collection.
 */
package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.BaseReferenceMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * 基于弱引用的无限内存缓存
 */
public class WeakMemoryCache extends BaseReferenceMemoryCache<String, Bitmap> {

    @Override
    protected Reference<Bitmap> generateReference(Bitmap value) {
        return new WeakReference<>(value);
    }
}
