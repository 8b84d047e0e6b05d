/*
 * Keeps values behind Reference objects made by the subclass in a synchronized map, so whether a
 * value survives depends on the reference type chosen. The overloads taking a second cache write
 * to it too, read through it by passing this cache's result as its default, and remove from both.
 */
package com.garlavo.common.connection.cache.memory;

import java.lang.ref.Reference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseReferenceMemoryCache<K, V> implements MemoryCache<K, V> {

    /**
     * key: 业务对象标识 ID。 value: 生成引用对象的弱引用的业务对象的标识 ID 的数据对象。
     */
    private final Map<K, Reference<V>> mCache;

    public BaseReferenceMemoryCache() {
        mCache = Collections.synchronizedMap(new HashMap<K, Reference<V>>());
    }

    /**
     * 生成引用对象的方法。
     *
     * @param referent
     *            引用的目标。
     * @return 引用对象。
     */
    protected abstract Reference<V> generateReference(V referent);

    @Override
    public final boolean put(K key, V value) {

        mCache.put(key, generateReference(value));
        return true;
    }

    @Override
    public final V get(K key, V def) {
        Reference<V> reference = mCache.get(key);
        // A key whose referent has been cleared still has an entry, so this returns null rather
        // than def.
        return reference != null ? reference.get() : def;
    }

    @Override
    public final void remove(K key, V def) {
        mCache.remove(key);
    }

    @Override
    public final void clear() {
        mCache.clear();
    }

    public void put(K key, V value, MemoryCache<K, V> sub) {
        if (sub != null) {
            sub.put(key, value);
        }

        put(key, value);
    }

    public V get(K key, MemoryCache<K, V> sub) {

        V r = get(key, (V) null);
        if (sub != null) {
            r = sub.get(key, r);
        }

        return r;

    }

    public void remove(K key, MemoryCache<K, V> sub) {
        // The current value is fetched first and handed to the second cache's remove before this
        // cache drops its own entry.
        V def = get(key, (V) null);
        if (sub != null) {
            sub.remove(key, def);
        }
        remove(key, def);

    }
}
