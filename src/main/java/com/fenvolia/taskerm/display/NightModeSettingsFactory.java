/*
 * Builds the array of night-mode settings: the companion's shared ui_night_mode setting, plus
 * ui_night_mode_override in the Secure table and display_night_theme in the System table.
 */
package com.fenvolia.taskerm.display;

import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.securesettings.SecureSetting;
import com.fenvolia.taskerm.securesettings.SettingsTable;

final class NightModeSettingsFactory extends Lambda<SecureSetting[]> implements kotlin.jvm.functions.Function0<SecureSetting[]> {
    public static final NightModeSettingsFactory INSTANCE = new NightModeSettingsFactory();

    @Override
    public SecureSetting[] invoke() {
        return create();
    }

    public final SecureSetting[] create() {
        // Reuses the companion's object instead of creating a second ui_night_mode setting, and
        // defaults the trailing arguments with mask 28 as the single-setting factory does.
        return new SecureSetting[]{NightModeController.companion.getNightModeSetting(), new SecureSetting(SettingsTable.Secure, "ui_night_mode_override", false, 0, 0, 28, null), new SecureSetting(SettingsTable.System, "display_night_theme", false, 0, 0, 28, null)};
    }

    NightModeSettingsFactory() {
        super(0);
    }
}
