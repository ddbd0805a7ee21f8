/*
 * Describes one setting to read or watch: its table, its key, a mutable enabled flag and an
 * integer minimum and maximum. getUri picks the platform Settings class that matches the table to
 * build the key's content URI.
 */
package com.fenvolia.taskerm.securesettings;

import android.net.Uri;
import android.provider.Settings;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;

public class SecureSetting {
    private final SettingsTable type;
    private final String key;
    private boolean enabled;
    private final int minimum;
    private final int maximum;

    public final Uri getUri() {
        switch (this.type) {
            case Secure:
                return Settings.Secure.getUriFor(this.key);
            case Global:
                return Settings.Global.getUriFor(this.key);
            case System:
                return Settings.System.getUriFor(this.key);
            default:
                // Reached only for a table constant that none of the cases cover; a null type
                // fails earlier with a NullPointerException from the switch.
                throw new NoWhenBranchMatchedException();
        }
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final SettingsTable getType() {
        return this.type;
    }

    public final String getKey() {
        return this.key;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getMinimum() {
        return this.minimum;
    }

    public final int getMaximum() {
        return this.maximum;
    }

    public SecureSetting(SettingsTable type, String key, boolean enabled, int minimum, int maximum) {
        this.type = type;
        this.key = key;
        this.enabled = enabled;
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public SecureSetting(SettingsTable type, String key, boolean enabled, int minimum, int maximum, int mask, DefaultConstructorMarker marker) {
        // Bit 4 forces enabled to false, bit 8 forces minimum to 0 and bit 16 forces maximum to
        // Integer.MAX_VALUE; the marker is ignored.
        this(type, key, (mask & 4) != 0 ? false : enabled, (mask & 8) != 0 ? 0 : minimum, (mask & 16) != 0 ? Integer.MAX_VALUE : maximum);
    }

    public SecureSetting(SettingsTable type, String key, boolean enabled) {
        // Mask 24 sets bits 8 and 16, so the zeros passed here become the range 0 to
        // Integer.MAX_VALUE while enabled is kept.
        this(type, key, enabled, 0, 0, 24, null);
    }

    /**
     * Not enabled, with the unbounded range.
     */
    public SecureSetting(SettingsTable type, String key) {
        this(type, key, false);
    }
}
