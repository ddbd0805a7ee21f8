/*
 * Describes the power mode action and creates a PowerModeRunner for each run. The setting it
 * targets is "low_power" in the Global table, with the caller's value string passed through
 * unchanged.
 */
package com.fenvolia.taskerm.helper.settingactions;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.R;

public final class PowerModeHelper extends BaseSettingHelper {
    @Override
    public PowerModeRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return new PowerModeRunner(service, action, this);
    }

    public PowerModeHelper() {
        super(new FlaggedMessage(175, R.string.an_power_mode, 104, 1, "power_mode", 0, R.string.pl_mode, "", 0, 1));
    }

    @Override
    public SettingValue getSecureSetting(Context context, String value) {
        // The context is unused here; the SettingValue depends only on the value argument.
        return new SettingValue(SettingsTable.Global, "low_power", value, false, 0, 0, 48, null);
    }
}
