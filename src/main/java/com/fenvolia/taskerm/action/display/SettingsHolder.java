/*
 * Keeps one RotationOverlay in a static field shared by every caller. It stays null until
 * setSettings is called, and each call replaces the previous value.
 */
package com.fenvolia.taskerm.action.display;

public final class SettingsHolder {
    static RotationOverlay settings;

    public static final RotationOverlay getSettings() {
        return settings;
    }

    public static final void setSettings(RotationOverlay settings) {
        SettingsHolder.settings = settings;
    }
}
