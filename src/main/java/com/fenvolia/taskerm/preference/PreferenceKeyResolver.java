package com.fenvolia.taskerm.preference;

import b.f.b.k;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PreferenceKeyResolver<T> {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {

        }

        public Companion(b.f.b.g marker) {
            this();
        }

        @NotNull
        public final String resolveKeyFor(@NotNull b.i.g<?> property, @NotNull String suffix, @Nullable String prefName) {
            k.b(property, "property");
            k.b(suffix, "suffix");
            return resolveKey(property.f(), suffix, prefName);
        }

        @NotNull
        public final String resolveKey(@NotNull String propertyName, @NotNull String suffix, @Nullable String prefName) {
            k.b(propertyName, "name");
            k.b(suffix, "suffix");
            // An explicit prefName replaces the derived name entirely; the suffix is used only
            // when prefName is null. Example: property "x" with suffix "_s" gives "x_s".
            return prefName == null ? propertyName + suffix : prefName;
        }
    }
}
