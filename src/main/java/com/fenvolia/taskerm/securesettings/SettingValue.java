/*
 * Holds a setting's current string value alongside the table, key, read-only flag and range kept
 * by SecureSetting, with equality based on table, key and value.
 */
package com.fenvolia.taskerm.securesettings;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SettingValue extends SecureSetting {
    /**
     * Fixed at construction: true only when the value passed to the constructor is exactly "0" or
     * "1"; setValue does not recompute it.
     */
    private final boolean toggleable;
    @NotNull
    private String value;

    public final void setValue(@NotNull String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.value = value;
    }

    @NotNull
    public final String getValue() {
        return this.value;
    }

    public SettingValue(@NotNull SettingsTable type, @NotNull String key, @NotNull String value, boolean readOnly, int minimum, int maximum) {
        super(type, key, readOnly, minimum, maximum);
        this.value = value;
        this.toggleable = Intrinsics.areEqual((Object) this.value, (Object) "0") || Intrinsics.areEqual((Object) this.value, (Object) "1");
    }

    // Applies the default minimum and maximum for the arguments flagged in mask.
    public SettingValue(SettingsTable type, String key, String value, boolean readOnly, int minimum, int maximum, int mask, DefaultConstructorMarker marker) {
        // Bit 16 marks the minimum as omitted, so it becomes 0, and bit 32 marks the maximum, so
        // it becomes Integer.MAX_VALUE; mask 16 with minimum 5 and maximum 9 yields a range of 0
        // to 9.
        this(type, key, value, readOnly, (mask & 16) != 0 ? 0 : minimum, (mask & 32) != 0 ? Integer.MAX_VALUE : maximum);
    }

    /**
     * The range left at its defaults, 0 to Integer.MAX_VALUE.
     */
    public SettingValue(SettingsTable type, String key, String value, boolean readOnly) {
        // 48 is 16 plus 32, so both range bits are set and the 0 passed for each bound is
        // replaced.
        this(type, key, value, readOnly, 0, 0, 48, null);
    }

    public SettingValue(@NotNull SecureSetting secureSetting, @NotNull String value) {
        // Copies the type, key and range from the given setting and attaches the new value to
        // them.
        this(secureSetting.getType(), secureSetting.getKey(), value, secureSetting.isEnabled(), secureSetting.getMinimum(), secureSetting.getMaximum());
    }

    @NotNull
    public String toString() {
        return this.getKey() + ": " + this.value;
    }

    public boolean equals(@Nullable Object other) {
        if (!(other instanceof SettingValue)) {
            return false;
        } else {
            SettingValue secureSetting = (SettingValue) other;
            boolean result;
            // The read-only flag and the range are ignored, so two values that differ only there
            // are equal; hashCode mixes the same three fields, which keeps equals and hashCode
            // consistent.
            if (Intrinsics.areEqual((Object) secureSetting.getKey(), (Object) this.getKey()) && Intrinsics.areEqual((Object) secureSetting.value, (Object) this.value) && secureSetting.getType() == this.getType()) {
                result = true;
            } else {
                result = false;
            }

            return result;
        }
    }

    public int hashCode() {
        return this.getType().hashCode() ^ this.getKey().hashCode() ^ this.value.hashCode();
    }

    public final boolean isToggleable() {
        return this.toggleable;
    }
}
