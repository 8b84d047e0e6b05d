/*
 * Holds one fetch's content, with cache and dirty flags copied from the result type that produced
 * it.
 */
package com.garlavo.common.connection;

/**
 * Cached HTTP content.
 *
 */
public final class HttpDataResult {
    public final boolean dirty;
    public final boolean cache;
    public final String data;

    HttpDataResult(String data, HttpDataTask.ResultType resultType) {
        this.dirty = resultType.dirty;
        this.cache = resultType.cache;
        this.data = data;
    }

    @Override
    public String toString() {
        String s = null;
        if (cache) {
            s = concat(s, "[CACHE] ");
        }
        if (dirty) {
            s = concat(s, "[DIRTY] ");
        }
        // concat treats a null prefix as nothing, so a dirty cache result holding "x" prints
        // "[CACHE] [DIRTY] x" and a network one prints "x".
        return concat(s, data != null? data : "null");
    }

    private static String concat(String s, String s1) {
        return s != null ? s1 != null ? s + s1 : s : s1;
    }
}
