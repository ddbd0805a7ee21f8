/*
 * Preference shaped as a Kotlin property delegate. getValue reads the property's key with the
 * constructor value as fallback, setValue writes to it, and subclasses supply the typed storage
 * through readValue and writeValue.
 */
package com.fenvolia.taskerm.preference;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TypedPreference<T> extends BasePreference<T> {
    /**
     * The fallback returned whenever the key is absent; this class never writes it to storage.
     */
    private final T value;

    @Nullable
    public final T getValue(@Nullable Object thisRef, @NotNull kotlin.reflect.KProperty<?> property) {
        Intrinsics.checkNotNullParameter(property, "property");
        return this.readValue(this.getPreferenceKey(property), this.value);
    }

    public final void setValue(@Nullable Object thisRef, @NotNull kotlin.reflect.KProperty<?> property, @Nullable T value) {
        Intrinsics.checkNotNullParameter(property, "property");
        // Each read and write computes the key again through getPreferenceKey, so nothing is
        // cached between calls.
        this.writeValue(this.getPreferenceKey(property), (T)value);
    }

    @Nullable
    protected abstract T readValue(@NotNull String key, T defaultValue);

    protected abstract void writeValue(@NotNull String key, T value);

    public TypedPreference(@NotNull Context context, T value, @NotNull String suffix, @NotNull String prefName) {
        super(context, suffix, prefName);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(suffix, "suffix");
        Intrinsics.checkNotNullParameter(prefName, "prefName");
        this.value = value;
    }
}
