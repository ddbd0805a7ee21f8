/*
 * Integer preference kept in the default SharedPreferences. It returns the constructor value when
 * the key is absent and writes through PreferenceUtils.
 */
package com.fenvolia.taskerm.preference;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class IntPreference extends TypedPreference<Integer> {
    public IntPreference(@NotNull Context context, int value, @NotNull String suffix, @NotNull String prefName) {
        super(context, value, suffix, prefName);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(suffix, "suffix");
        Intrinsics.checkNotNullParameter(prefName, "prefName");
    }

    /**
     * Default-argument constructor: bit 2 of mask replaces value with 0 and bit 4 replaces suffix
     * with an empty string, so mask 4 keeps value but drops the suffix.
     */
    public IntPreference(Context context, int value, String suffix, String prefName, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? 0 : value, (mask & 4) != 0 ? "" : suffix, prefName);
    }

    @Override
    @NotNull
    public final Integer readValue(@NotNull String key, Integer value) {
        return this.readInt(key, (Integer)value);
    }

    @Override
    public void writeValue(@NotNull String key, Integer value) {
        this.writeInt(key, (Integer)value);
    }

    @NotNull
    protected final Integer readInt(@NotNull String key, int value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Flag 4 puts getPreferences in place of the null store, as writeInt does, so both sides
        // use the default SharedPreferences.
        return PreferenceUtils.getInt(this.getContext(), key, value, null, 4, null);
    }

    protected final void writeInt(@NotNull String key, int n) {
        Intrinsics.checkNotNullParameter(key, "key");
        PreferenceUtils.setInt(this.getContext(), key, n, null, 4, null);
    }
}
