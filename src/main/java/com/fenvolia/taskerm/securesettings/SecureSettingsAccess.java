/*
 * Command-based settings access bound to the Secure table, with command execution inherited from
 * CommandSettingsProvider.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;

public final class SecureSettingsAccess extends CommandSettingsProvider {
    private final SettingsTable type;

    public SecureSettingsAccess(Context context) {
        super(context);
        this.type = SettingsTable.Secure;
    }

    @Override
    public SettingsTable getTable() {
        return this.type;
    }
}
