/*
 * Tracks the total size of cached values against a maximum and leaves storage and eviction order
 * to subclasses through enqueue, dequeue, mark and destroy. put evicts whatever dequeue returns
 * until the new value fits; get looks nothing up but passes the caller's value to mark; all
 * bookkeeping runs under one private lock.
 */
package com.garlavo.common.connection.cache.memory;

public abstract class BaseLimitedMemoryCache<K, V> implements MemoryCache<K, V> {

    private final Object mSyncLock;
    private final int mMaxSize;
    private int mSize;

    protected abstract int sizeOf(V value);

    protected abstract void enqueue(K key, V value, int size);

    protected abstract V dequeue();

    protected abstract boolean dequeue(K key, V value);

    protected abstract void mark(K key, V value);

    protected abstract void destroy();

    public BaseLimitedMemoryCache(int maxSize) {
        mMaxSize = maxSize;
        mSyncLock = new Object();
    }

    @Override
    public final boolean put(K key, V value) {

        boolean isAdded = false;
        int size = sizeOf(value);
        // A value whose size equals or exceeds the maximum is never added. When dequeue returns
        // null the tracked size resets to 0, which ends the loop because size is below the
        // maximum.
        if (size < mMaxSize) {
            synchronized (mSyncLock) {
                while (mSize + size > mMaxSize) {
                    V out = dequeue();
                    if (out != null) {
                        mSize -= sizeOf(out);
                    } else {
                        mSize = 0;
                    }
                }
                enqueue(key, value, size);
                mSize += size;
                isAdded = true;
            }
        }
        return isAdded;
    }

    @Override
    public final V get(K key, V def) {
        if (def != null) {
            synchronized (mSyncLock) {
                mark(key, def);
            }
        }
        return def;
    }

    @Override
    public final void remove(K key, V def) {
        if (def != null) {
            synchronized (mSyncLock) {
                if (dequeue(key, def)) {
                    mSize -= sizeOf(def);
                }
            }
        }
    }

    @Override
    public final void clear() {
        synchronized (mSyncLock) {
            destroy();
            mSize = 0;
        }
    }
}
