/*
 * Describes the stay on while plugged in action, which targets "stay_on_while_plugged_in" in the
 * Global table. Unlike the other setting helpers shown, it has no runner of its own and uses
 * SettingIntegerAction.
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

public final class StayOnHelper extends BaseSettingHelper {
    @Override
    public SettingIntegerAction createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return new SettingIntegerAction(service, action, this);
    }

    public StayOnHelper() {
        super(new FlaggedMessage(820, R.string.an_stay_on_while_plugged_in, 40, 2, "stay_on", 0, R.string.pl_mode, "", 0, 1));
    }

    @Override
    public SettingValue getSecureSetting(Context context, String value) {
        // The context is ignored; only the value string varies between calls.
        return new SettingValue(SettingsTable.Global, "stay_on_while_plugged_in", value, false, 0, 0, 48, null);
    }
}
