/*
 * Command-based settings access bound to the System table, with command execution inherited from
 * CommandSettingsProvider.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;

public final class SystemSettingsAccess extends CommandSettingsProvider {
    private final SettingsTable type;

    public SystemSettingsAccess(Context context) {
        super(context);
        this.type = SettingsTable.System;
    }

    @Override
    public SettingsTable getTable() {
        return this.type;
    }
}
