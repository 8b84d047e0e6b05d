/*
 * Presents a Rhino NativeArray as a Map from Integer index to element, so Java code can read and
 * edit script arrays with collection calls. Reads and writes go to the wrapped array. Size and all
 * three views rest on the indices that actually hold elements, as returned by getIndexIds, so a
 * sparse array counts only its filled slots. The key, value and entry views are built on demand,
 * and each of their iterators takes a snapshot of those indices when created and removes through
 * the map.
 */
package com.garlavo.android.nfl.library.tracker.adobe.js;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.mozilla.javascript.NativeArray;

@SuppressWarnings({"unused", "RedundantIfStatement"})
public class JSArray extends JSWrapper implements Map<Integer, Object> {

    private final NativeArray mObject;

    public JSArray(long length) {
        this(new NativeArray(length));
    }

    public JSArray(Object[] objects) {
        this(new NativeArray(objects));
    }

    JSArray(NativeArray object) {
        mObject = object;
    }

    @Override
    public NativeArray raw() {
        return mObject;
    }

    @Override
    public int size() {
        // Counts present indices rather than the length property, so an array holding elements
        // only at 0 and 5 reports 2.
        return mObject.getIndexIds().length;
    }

    @Override
    public boolean isEmpty() {
        return mObject.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        // Only Integer keys can name an index; any other key reports false, just as remove ignores
        // it.
        if (key instanceof Integer) {
            return mObject.has((Integer) key, mObject);
        } else {
            return false;
        }
    }

    @Override
    public boolean containsValue(Object value) {
        return mObject.contains(value);
    }

    @Override
    public Object get(Object key) {
        return mObject.get(key);
    }

    @Override
    public Object put(Integer key, Object value) {
        // The previous value is read before the write so it can be returned as Map.put requires.
        Object oldValue = get(key);
        mObject.put(key, mObject, value);
        return oldValue;
    }

    @Override
    public Object remove(Object key) {
        Object oldValue;
        // A non-Integer key leaves the array untouched and returns null.
        if (!(key instanceof Integer)) {
            oldValue = null;
        } else {
            oldValue = get(key);
            mObject.delete((Integer) key);
        }
        return oldValue;
    }

    @Override
    public void putAll(Map<? extends Integer, ? extends Object> map) {
        // A null map is treated as empty instead of throwing.
        if (map != null) {
            for (Entry<? extends Integer, ? extends Object> entry : map.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void clear() {
        mObject.clear();
    }

    @Override
    public Set<Integer> keySet() {
        return new InnerKeySet();
    }

    @Override
    public Collection<Object> values() {
        return new InnerValueCollection();
    }

    @Override
    public Set<Entry<Integer, Object>> entrySet() {
        return new InnerEntrySet();
    }

    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof JSArray)) {
            return false;
        }
        // Equality and hash follow the wrapped NativeArray, so two wrappers around the same array
        // are equal.
        return mObject.equals(((JSArray) o).mObject);
    }

    @Override
    public int hashCode() {
        return mObject.hashCode();
    }

    @Override
    public String toString() {
        return toString(this);
    }

    // Key and value are fixed when the entry is built, so later changes to the array do not show
    // through, and setValue is refused.
    static class InnerEntry implements Entry<Integer, Object> {

        final Integer mKey;

        final Object mValue;

        InnerEntry(Integer key, Object value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public Integer getKey() {
            return mKey;
        }

        @Override
        public Object getValue() {
            return mValue;
        }

        @Override
        public Object setValue(Object object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object o) {
            return entryEquals(this, o);
        }

        @Override
        public int hashCode() {
            return JSWrapper.entryHashCode(mKey, mValue);
        }

        @Override
        public String toString() {
            return mKey + " = " + mValue;
        }

    }

    @SuppressWarnings("NullableProblems")
    abstract class InnerIterator<T> implements Iterator<T> {

        /**
         * Index snapshot taken when the iterator is built; indices added afterwards are not
         * visited, while ones deleted afterwards are still returned.
         */
        private final Integer[] mIds = mObject.getIndexIds();

        private int mIndex;

        /**
         * Key returned by the last next call, or null when there is nothing to remove; this makes
         * remove fail when called before next or twice in a row.
         */
        private Integer mKey;

        protected InnerIterator() {
        }

        @Override
        public boolean hasNext() {
            return mIndex < mIds.length;
        }

        @Override
        public void remove() {
            if (mKey == null) {
                throw new IllegalStateException();
            }
            JSArray.this.remove(mKey);
            mKey = null;
        }

        protected final Integer nextKey() {
            try {
                return mKey = mIds[mIndex++];
            } catch (ArrayIndexOutOfBoundsException ignore) {
                mKey = null;
                throw new NoSuchElementException();
            }
        }

    }

    @SuppressWarnings("NullableProblems")
    class InnerKeySet extends AbstractSet<Integer> {

        private InnerKeySet() {
        }

        @Override
        public boolean contains(Object object) {
            return JSArray.this.containsKey(object);
        }

        @Override
        public Iterator<Integer> iterator() {
            return new InnerIterator<Integer>() {
                @Override
                public Integer next() {
                    return nextKey();
                }
            };
        }

        @Override
        public int size() {
            return JSArray.this.size();
        }

    }

    @SuppressWarnings("NullableProblems")
    class InnerValueCollection extends AbstractCollection<Object> {

        private InnerValueCollection() {
        }

        @Override
        public Iterator<Object> iterator() {
            return new InnerIterator<Object>() {
                @Override
                public Object next() {
                    // Values are fetched per key at the time of next, so a value changed after the
                    // iterator was built is seen with its current content.
                    return JSArray.this.get(nextKey());
                }
            };
        }

        @Override
        public int size() {
            return JSArray.this.size();
        }

    }

    @SuppressWarnings("NullableProblems")
    class InnerEntrySet extends AbstractSet<Entry<Integer, Object>> {

        private InnerEntrySet() {
        }

        @Override
        public Iterator<Entry<Integer, Object>> iterator() {
            return new InnerIterator<Entry<Integer, Object>>() {
                @Override
                public Entry<Integer, Object> next() {
                    Integer key = nextKey();
                    return new InnerEntry(key, JSArray.this.get(key));
                }
            };
        }

        @Override
        public int size() {
            return JSArray.this.size();
        }

    }

}
