/*
 * Binds the shell-command settings manager to the Secure table, so its commands name the secure
 * table, as in settings get secure 'key'.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public final class SecureShellSettings extends ShellCommandSettings {
    @NotNull
    private final SettingsTable table;

    @NotNull
    public SettingsTable getTable() {
        return this.table;
    }

    public SecureShellSettings(@NotNull Context context) {
        super(context);
        this.table = SettingsTable.Secure;
    }
}
