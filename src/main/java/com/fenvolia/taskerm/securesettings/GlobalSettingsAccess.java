/*
 * Command-based settings access bound to the Global table, with command execution inherited from
 * CommandSettingsProvider.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;

public final class GlobalSettingsAccess extends CommandSettingsProvider {
    private final SettingsTable type;

    public GlobalSettingsAccess(Context context) {
        super(context);
        this.type = SettingsTable.Global;
    }

    @Override
    public SettingsTable getTable() {
        return this.type;
    }
}
