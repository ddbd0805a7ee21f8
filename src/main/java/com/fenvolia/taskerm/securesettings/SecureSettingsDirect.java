/*
 * Provider-based settings access bound to the Secure table; everything but getTable is inherited
 * from ProviderSettings.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;

public final class SecureSettingsDirect extends ProviderSettings {

    /**
     * The Companion holds no members and cannot be constructed outside this class.
     */
    public static final Companion Companion = new Companion();

    private final SettingsTable type;

    public static final class Companion {
        private Companion() {
        }
    }

    public SecureSettingsDirect(Context context) {
        super(context);
        this.type = SettingsTable.Secure;
    }

    @Override
    public SettingsTable getTable() {
        return this.type;
    }
}
