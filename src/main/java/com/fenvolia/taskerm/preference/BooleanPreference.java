/*
 * Boolean preference kept in the default SharedPreferences. Reads fall back to the constructor
 * value, and both reads and writes go through PreferenceUtils.
 */
package com.fenvolia.taskerm.preference;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public class BooleanPreference extends TypedPreference<Boolean> {
    public BooleanPreference(@NotNull Context context, boolean value, @NotNull String suffix, @NotNull String prefName) {
        super(context, value, suffix, prefName);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(suffix, "suffix");
        Intrinsics.checkNotNullParameter(prefName, "prefName");
    }

    /**
     * Default-argument constructor: bit 2 of mask replaces value with false and bit 4 replaces
     * suffix with an empty string, so mask 6 applies both.
     */
    public BooleanPreference(Context context, boolean value, String suffix, String prefName, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? false : value, (mask & 4) != 0 ? "" : suffix, prefName);
    }

    @Override
    public Boolean readValue(@NotNull String key, Boolean value) {
        return this.readBoolean(key, (Boolean)value);
    }

    @Override
    public void writeValue(@NotNull String key, Boolean value) {
        this.writeBoolean(key, (Boolean)value);
    }

    @NotNull
    protected Boolean readBoolean(@NotNull String key, boolean value) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Flag 4 makes PreferenceUtils.getBoolean ignore the null store and use getPreferences,
        // the default SharedPreferences; an absent key yields value.
        return PreferenceUtils.getBoolean(this.getContext(), key, value, null, 4, null);
    }

    protected void writeBoolean(@NotNull String key, boolean bool) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Uses the same flag 4 routing as readBoolean, so reads and writes hit the same store.
        PreferenceUtils.setBoolean(this.getContext(), key, bool, null, 4, null);
    }
}
