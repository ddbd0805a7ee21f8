/*
 * Holder pairing a channel key with an enabled flag and an importance level, with a constructor
 * that can default the last two.
 */
package com.fenvolia.taskerm.notification;

import android.annotation.TargetApi;

import kotlin.jvm.internal.DefaultConstructorMarker;

@TargetApi(26)
public final class NotificationChannelKey {
    private final String key;
    private final boolean enabled;
    private final int importance;

    public final String getKey() {
        return this.key;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final int getImportance() {
        return this.importance;
    }

    public NotificationChannelKey(String key, boolean enabled, int importance) {
        this.key = key;
        this.enabled = enabled;
        this.importance = importance;
    }

    // Each bit set in defaultsMask replaces the matching parameter with its default value
    public NotificationChannelKey(String key, boolean enabled, int importance, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 2 turns enabled into false and bit 4 turns importance into 0. For example, mask 6
        // with (k, true, 4) gives (k, false, 0).
        this(key, (defaultsMask & 2) != 0 ? false : enabled, (defaultsMask & 4) != 0 ? 0 : importance);
    }
}
