/*
 * Adapts a Rhino NativeObject to the java.util.Map interface so Java code can read and write
 * script objects. Writes unwrap any JSWrapper argument to its raw() form before storing, and reads
 * pass stored values through JS.convert, so the backing object holds raw script values while
 * callers see whatever JS.convert returns. The values and entrySet views wrap the backing
 * collections and convert each element as iteration reaches it, while keySet is handed out as is.
 * JSObjectBuilder fills one lazily created instance with string pairs.
 */
package com.garlavo.android.nfl.library.tracker.adobe.js;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.mozilla.javascript.NativeObject;

public class JSObject extends JSWrapper implements Map<Object, Object> {

    /**
     * Backing script object; every Map call delegates to it, and equals and hashCode are based on
     * it too.
     */
    private final NativeObject mObject;

    public JSObject() {
        this(new NativeObject());
    }

    /**
     * Keeps the given script object by reference, so changes made through either reference show up
     * in the other.
     */
    JSObject(NativeObject object) {
        this.mObject = object;
    }

    @Override
    public NativeObject raw() {
        return mObject;
    }

    @Override
    public int size() {
        return mObject.size();
    }

    @Override
    public boolean isEmpty() {
        return mObject.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return mObject.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        // Stored values are raw, so a wrapper is compared by its raw() form; a JSObject passed in
        // as is would not match its stored raw counterpart.
        if (value instanceof JSWrapper) {
            value = ((JSWrapper) value).raw();
        }

        return mObject.containsValue(value);
    }

    @Override
    public Object get(Object key) {
        Object value = mObject.get(key);
        // Conversion happens on every read; nothing is cached.
        return JS.convert(value);
    }

    @Override
    public Object put(Object key, Object value) {
        if (value instanceof JSWrapper) {
            value = ((JSWrapper) value).raw();
        }

        Object old;
        // String and Integer keys go through the script property API with this object as start, so
        // they set named or indexed properties; the old value is read first through get, so it
        // comes back converted.
        if (key instanceof String) {
            old = get(key);
            mObject.put(((String) key), mObject, value);
        } else if (key instanceof Integer) {
            old = get(key);
            mObject.put(((int) key), mObject, value);
        } else {
            // Other key types use the Map-style put, and its result is returned without
            // JS.convert.
            old = mObject.put(key, value);
        }

        return old;
    }

    @Override
    public Object remove(Object key) {
        Object old;
        // Same split as put: String and Integer keys are deleted as named or indexed properties
        // after reading the converted old value, other keys use Map-style remove.
        if (key instanceof String) {
            old = get(key);
            mObject.delete(((String) key));
        } else if (key instanceof Integer) {
            old = get(key);
            mObject.delete((int) key);
        } else {
            old = mObject.remove(key);
        }

        return old;
    }

    @Override
    public void putAll(Map<? extends Object, ? extends Object> m) {
        // A null map is ignored; each entry goes through put, so wrapper values are unwrapped one
        // by one.
        if (m != null) {
            Set<? extends Entry<? extends Object, ? extends Object>> entrySet = m.entrySet();
            for (Entry<? extends Object, ? extends Object> entry : entrySet) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public void clear() {
        mObject.clear();
    }

    @Override
    public Set<Object> keySet() {
        // Handed out straight from the backing object, so keys are not converted.
        return mObject.keySet();
    }

    @Override
    public Collection<Object> values() {
        Collection<Object> values = mObject.values();
        // Values are converted only as the iterator yields them; size and iterator removal go to
        // the backing collection.
        return new InnerValueCollection(values);
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        Set<Entry<Object, Object>> set = mObject.entrySet();
        return new InnerEntrySet(set);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the backing object, so a plain Map with the same entries is
        // never equal to a JSObject.
        return this == obj || obj instanceof JSObject && mObject.equals(((JSObject) obj).mObject);
    }

    @Override
    public int hashCode() {
        return mObject.hashCode();
    }

    @Override
    public String toString() {
        return JSWrapper.toString(this);
    }

    public static class JSObjectBuilder {

        private JSObject mObject;

        public JSObjectBuilder() {
            this(null);
        }

        public JSObjectBuilder(JSObject object) {
            this.mObject = object;
            // initialize runs inside this constructor, so a subclass override runs before that
            // subclass's own fields are assigned.
            initialize();
        }

        public JSObjectBuilder put(String key, String value) {
            getObject().put(key, value);
            return this;
        }

        public JSObjectBuilder reset() {
            // Drops the current object so the next put or build starts a fresh one, then runs
            // initialize again.
            mObject = null;
            initialize();
            return this;
        }

        public JSObject build() {
            // Returns the same instance until reset, so after build then put("a", "1") the earlier
            // result also holds a.
            return getObject();
        }

        protected void initialize() {
        }

        private JSObject getObject() {
            if (mObject == null) {
                mObject = new JSObject();
            }
            return mObject;
        }
    }

    /**
     * Read-only entry view: the key passes through, the value is converted on each getValue, and
     * setValue always throws.
     */
    static class InnerEntry<T> implements Entry<T, Object> {

        final Entry<T, Object> mEntry;

        InnerEntry(Entry<T, Object> entry) {
            this.mEntry = entry;
        }

        @Override
        public T getKey() {
            return mEntry.getKey();
        }

        @Override
        public Object getValue() {
            return JS.convert(mEntry.getValue());
        }

        @Override
        public Object setValue(Object value) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean equals(Object obj) {
            // Unwraps another InnerEntry so both sides compare as raw entries; values are compared
            // in raw form, not converted.
            if (obj instanceof  InnerEntry) {
                obj = ((InnerEntry) obj).mEntry;
            }
            return entryEquals(mEntry, obj);
        }

        @Override
        public int hashCode() {
            return mEntry.hashCode();
        }

        @Override
        public String toString() {
            return getKey() + " = " + getValue();
        }
    }

    /**
     * Runs every next result through convert; hasNext and remove delegate, so remove changes the
     * backing collection.
     */
    abstract static class InnerIterator<T> implements Iterator<T> {

        final Iterator<T> mIterator;

        InnerIterator(Iterator<T> iterator) {
            this.mIterator = iterator;
        }

        @Override
        public boolean hasNext() {
            return mIterator.hasNext();
        }

        @Override
        public T next() {
            T next = mIterator.next();
            next = convert(next);
            return next;
        }

        @Override
        public void remove() {
            mIterator.remove();
        }

        protected abstract T convert(T next);
    }

    static class InnerEntrySet extends AbstractSet<Entry<Object, Object>> {

        private final Set<Entry<Object, Object>> mSet;

        InnerEntrySet(Set<Entry<Object, Object>> set) {
            this.mSet = set;
        }

        @Override
        public Iterator<Entry<Object, Object>> iterator() {
            Iterator<Entry<Object, Object>> iterator = mSet.iterator();
            return new InnerIterator<Entry<Object, Object>>(iterator) {

                @Override
                protected Entry<Object, Object> convert(Entry<Object, Object> next) {
                    // Each step allocates a new InnerEntry around the raw entry.
                    return new InnerEntry<>(next);
                }
            };
        }

        @Override
        public int size() {
            return mSet.size();
        }
    }

    static class InnerValueCollection extends AbstractCollection<Object> {

        private final Collection<Object> mCollection;

        InnerValueCollection(Collection<Object> collection) {
            this.mCollection = collection;
        }

        @Override
        public Iterator<Object> iterator() {
            Iterator<Object> iterator = mCollection.iterator();
            return new InnerIterator<Object>(iterator) {

                @Override
                protected Object convert(Object next) {
                    return JS.convert(next);
                }
            };
        }

        @Override
        public int size() {
            return mCollection.size();
        }
    }
}
