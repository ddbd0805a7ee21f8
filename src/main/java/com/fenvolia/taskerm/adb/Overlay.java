/*
 * Value for one overlay package with its enabled state and category. It can be shown as short text
 * or as coloured HTML, and it can be turned into a cmd overlay command.
 */
package com.fenvolia.taskerm.adb;

import com.fenvolia.taskerm.util.TextUtils2;

public final class Overlay {
    private final boolean enabled;
    private final String name;
    private final String category;

    public final String getName() {
        return this.name;
    }

    /**
     * Strips com.android. first and then com.google.android., so "com.android.theme.icon" becomes
     * "theme.icon". A name starting with com.google.android. passes the first step unchanged and
     * is stripped by the second.
     */
    private final String stripPrefixes(String value) {
        return TextUtils2.removePrefix(TextUtils2.removePrefix(value, "com.android."), "com.google.android.");
    }

    public final String getPackageName() {
        return stripPrefixes(this.name);
    }

    public final String getShortCategory() {
        return stripPrefixes(this.category);
    }

    @Override
    public String toString() {
        return getShortCategory() + " - " + getPackageName();
    }

    public final String toHtml() {
        // Enabled overlays are shown in green and disabled ones in gray.
        return "<font color=\"" + (this.enabled ? "green" : "gray") + "\">" + toString() + "</font>";
    }

    /**
     * Uses the full name, not the stripped one: enabling com.android.theme.icon gives "cmd overlay
     * enable com.android.theme.icon".
     */
    public final String toOverlayCommand(boolean enable) {
        return "cmd overlay " + (enable ? "enable" : "disable") + ' ' + this.name;
    }

    public Overlay(boolean enabled, String name, String category) {
        this.enabled = enabled;
        this.name = name;
        this.category = category;
    }
}
