/*
 * Describes the notification pulse action and builds a NotificationPulseRunner for each run. Its
 * setting is the "notification_light_pulse" key in the System table, unlike the Global and Secure
 * tables used by the power mode, stay on and SMS app helpers.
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

public final class NotificationPulseHelper extends BaseSettingHelper {
    @Override
    public NotificationPulseRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return new NotificationPulseRunner(service, action, this);
    }

    public NotificationPulseHelper() {
        super(new FlaggedMessage(259, R.string.an_notification_pulse, 20, 2, "notification_pulse", 3, R.string.pl_set, "", 0, 1));
    }

    @Override
    public SettingValue getSecureSetting(Context context, String value) {
        // The context is ignored, so every call returns the same table and key; only the value
        // changes.
        return new SettingValue(SettingsTable.System, "notification_light_pulse", value, false, 0, 0, 48, null);
    }
}
