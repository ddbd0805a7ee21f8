/*
 * Base for preference holders. It stores the Context, a suffix and an explicit name, and turns a
 * Kotlin property into its storage key through PreferenceKeyResolver.
 */
package com.fenvolia.taskerm.preference;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public abstract class BasePreference<T> {
    @NotNull
    private final Context context;
    @NotNull
    private final String suffix;
    @NotNull
    private final String prefName;

    @NotNull
    protected final Context getContext() {
        return this.context;
    }

    public BasePreference(@NotNull Context context, @NotNull String suffix, @NotNull String prefName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(suffix, "suffix");
        Intrinsics.checkNotNullParameter(prefName, "prefName");
        this.context = context;
        this.suffix = suffix;
        this.prefName = prefName;
    }

    @NotNull
    public final String getPreferenceKey(@NotNull kotlin.reflect.KProperty<?> property) {
        Intrinsics.checkNotNullParameter(property, "property");
        // The constructor rejects a null prefName, so the resolver always returns prefName here;
        // neither the property name nor the suffix changes the key.
        return PreferenceKeyResolver.companion.resolveKeyFor(property, this.suffix, this.prefName);
    }
}
