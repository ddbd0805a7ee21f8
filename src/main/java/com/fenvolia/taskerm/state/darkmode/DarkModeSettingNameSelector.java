/*
 * Maps each SecureSetting to its key. StateMonitorDarkMode passes this mapping to addListeners, so
 * each night mode setting is listened for by its key name.
 */
package com.fenvolia.taskerm.state.darkmode;

import com.fenvolia.taskerm.securesettings.SecureSetting;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DarkModeSettingNameSelector extends Lambda<String> implements Function1<SecureSetting, String> {
    /**
     * Stateless, so one shared instance is used.
     */
    public static final DarkModeSettingNameSelector INSTANCE = new DarkModeSettingNameSelector();

    DarkModeSettingNameSelector() {
        super(1);
    }

    @Override
    public String invoke(SecureSetting secureSetting) {
        return getSettingName(secureSetting);
    }

    public final String getSettingName(SecureSetting secureSetting) {
        // Throws on a null setting before reading getKey.
        Intrinsics.checkParameterIsNotNull(secureSetting, "it");
        return secureSetting.getKey();
    }
}
