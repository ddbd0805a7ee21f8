/*
 * Narrows a raw HashMap to String keys and SingleSubject<Result> values. Each Object-typed read or
 * remove method is overridden as final and, after an instanceof check, forwards to a typed public
 * method that calls the HashMap implementation directly. An argument of the wrong type gets false,
 * null or the given default back without a lookup. The typed methods let callers work without
 * casts.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.subjects.SingleSubject;

import com.fenvolia.taskerm.util.Result;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ActionRegistry extends HashMap {
    @Override
    public final boolean remove(Object key, Object value) {
        // Both the key and the value must match the typed shape; otherwise nothing is removed and
        // false comes back.
        if(key instanceof String && value instanceof SingleSubject) {
            return removeEntry((String) key, (SingleSubject<Result>) value);
        }
        return false;
    }

    @Override
    public final Object get(Object key) {
        if(key instanceof String) {
            return lookup((String) key);
        }
        return null;
    }

    public SingleSubject<Result> lookup(String key) {
        // The unchecked cast relies on every stored value being a SingleSubject<Result>; a missing
        // key yields null.
        return (SingleSubject<Result>) super.get(key);
    }

    public boolean removeEntry(String key, SingleSubject<Result> value) {
        return super.remove(key, value);
    }

    @Override
    public final Object remove(Object key) {
        if(key instanceof String) {
            return removeByKey((String) key);
        }
        return null;
    }

    public SingleSubject<Result> removeByKey(String key) {
        return (SingleSubject<Result>) super.remove(key);
    }

    /**
     * Like the other view methods, this returns HashMap's live view, so removing through it
     * changes the map itself.
     */
    @Override
    public final Set<Map.Entry<String,SingleSubject<Result>>> entrySet() {
        return entries();
    }

    public Set<Map.Entry<String,SingleSubject<Result>>> entries() {
        return (Set<Map.Entry<String,SingleSubject<Result>>>) super.entrySet();
    }

    @Override
    public final Set<String> keySet() {
        return keys();
    }

    public Set<String> keys() {
        return (Set<String>)super.keySet();
    }

    @Override
    public final Collection<SingleSubject<Result>> values() {
        return valueList();
    }

    public Collection<SingleSubject<Result>> valueList() {
        return (Collection<SingleSubject<Result>>) super.values();
    }

    @Override
    public final boolean containsValue(Object value) {
        if(value instanceof SingleSubject) {
            return hasValue((SingleSubject<Result>) value);
        }
        return false;
    }

    public boolean hasValue(SingleSubject<Result> value) {
        return super.containsValue(value);
    }

    @Override
    public final boolean containsKey(Object key) {
        if(key instanceof String) {
            return hasKey((String) key);
        }
        return false;
    }

    public boolean hasKey(String key) {
        return super.containsKey(key);
    }

    @Override
    public final Object getOrDefault(Object key, Object defaultValue) {
        // A non-String key cannot match a typed entry, so the default is returned unchanged
        // without a lookup.
        if(key instanceof String) {
            return findOrDefault((String) key, (SingleSubject<Result>) defaultValue);
        }
        return defaultValue;
    }

    public SingleSubject<Result> findOrDefault(String key, SingleSubject<Result> defaultValue) {
        return (SingleSubject<Result>) super.getOrDefault(key, defaultValue);
    }

    @Override
    public final int size() {
        return count();
    }

    /**
     * Reads HashMap's count directly, so size() and count() always give the same number.
     */
    public int count() {
        return super.size();
    }
}
