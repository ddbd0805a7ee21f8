/*
 * Binds the provider-backed settings manager to the Global table, so reads, writes and deletes all
 * go through the Settings.Global functions.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public final class GlobalProviderSettings extends ProviderSettings {
    @NotNull
    private final SettingsTable table;

    @NotNull
    public SettingsTable getTable() {
        return this.table;
    }

    public GlobalProviderSettings(@NotNull Context context) {
        super(context);
        this.table = SettingsTable.Global;
    }
}
