/*
 * Wraps each bitmap in a SoftReference, which the collector clears only when memory runs low,
 * before throwing OutOfMemoryError.
 */
package com.garlavo.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.common.connection.cache.memory.BaseReferenceMemoryCache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * 基于软引用的无限内存缓存
 */
public class UnlimitedMemoryCache extends BaseReferenceMemoryCache<String, Bitmap> {

    @Override
    protected Reference<Bitmap> generateReference(Bitmap value) {
        return new SoftReference<>(value);
    }
}
