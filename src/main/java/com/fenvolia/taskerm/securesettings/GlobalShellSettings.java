/*
 * Binds the shell-command settings manager to the Global table, so its commands name the global
 * table, as in settings get global 'key'.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public final class GlobalShellSettings extends ShellCommandSettings {
    @NotNull
    private final SettingsTable table;

    @NotNull
    public SettingsTable getTable() {
        return this.table;
    }

    public GlobalShellSettings(@NotNull Context context) {
        super(context);
        this.table = SettingsTable.Global;
    }
}
