/*
 * Derives preference keys: an explicit name wins, otherwise the key is the property name followed
 * by the suffix. The logic sits in the static companion instance.
 */
package com.fenvolia.taskerm.preference;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreferenceKeyResolver<T> {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {

        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final String resolveKeyFor(@NotNull kotlin.reflect.KProperty<?> property, @NotNull String suffix, @Nullable String prefName) {
            Intrinsics.checkNotNullParameter(property, "property");
            Intrinsics.checkNotNullParameter(suffix, "suffix");
            return resolveKey(property.getName(), suffix, prefName);
        }

        @NotNull
        public final String resolveKey(@NotNull String propertyName, @NotNull String suffix, @Nullable String prefName) {
            Intrinsics.checkNotNullParameter(propertyName, "name");
            Intrinsics.checkNotNullParameter(suffix, "suffix");
            // Example: name "count" with suffix "Max" and a null prefName gives "countMax". A
            // non-null prefName is returned unchanged, even when it is empty.
            return prefName == null ? propertyName + suffix : prefName;
        }
    }
}
