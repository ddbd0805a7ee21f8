/*
 * Builds the SecureSetting for the ui_night_mode key in the Secure table; the three trailing
 * constructor arguments take their defaults through mask 28. NightModeController's lazy calls it
 * once and caches the result.
 */
package com.fenvolia.taskerm.display;

import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.securesettings.SecureSetting;
import com.fenvolia.taskerm.securesettings.SettingsTable;

final class NightModeSettingFactory extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final NightModeSettingFactory INSTANCE = new NightModeSettingFactory();

    @Override
    public Object invoke() {
        return create();
    }

    public final SecureSetting create() {
        return new SecureSetting(SettingsTable.Secure, "ui_night_mode", false, 0, 0, 28, null);
    }

    NightModeSettingFactory() {
        super(0);
    }
}
