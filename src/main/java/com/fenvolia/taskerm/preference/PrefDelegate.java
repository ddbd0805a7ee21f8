/*
 * Base class for Kotlin property delegates backed by preferences. getValue and setValue turn the
 * property into a key with getPreferenceKey and hand that key to the subclass's readValue and
 * writeValue. The default given at construction is passed along on every read.
 */
package com.fenvolia.taskerm.preference;

import android.content.Context;

import kotlin.reflect.KProperty;

public abstract class PrefDelegate<T> extends BasePreference<T> {

    private final T defaultValue;

    public PrefDelegate(Context context, T defaultValue, String suffix, String prefName) {
        super(context, suffix, prefName);
        this.defaultValue = defaultValue;
    }

    /**
     * The default is handed in so that the subclass decides what a read returns when nothing is
     * stored.
     */
    protected abstract T readValue(String key, T defaultValue);

    protected abstract void writeValue(String key, T value);

    /**
     * The key is derived from the property on each call, never cached.
     */
    public final T getValue(Object thisRef, KProperty<?> property) {
        return readValue(getPreferenceKey(property), defaultValue);
    }

    public final void setValue(Object thisRef, KProperty<?> property, T value) {
        writeValue(getPreferenceKey(property), value);
    }
}
