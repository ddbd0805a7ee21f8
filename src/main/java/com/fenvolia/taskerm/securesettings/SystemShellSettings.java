package com.fenvolia.taskerm.securesettings;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

/**
 * Shell-based manager bound to the System table.
 */
public final class SystemShellSettings extends ShellCommandSettings {
    @NotNull
    private final SettingsTable table;

    @NotNull
    public SettingsTable getTable() {
        return this.table;
    }

    public SystemShellSettings(@NotNull Context context) {
        super(context);
        this.table = SettingsTable.System;
    }
}
