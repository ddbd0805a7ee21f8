/*
 * Describes the action that sets the default SMS app. It creates an SmsDefaultAppAction for each
 * run and targets the "sms_default_application" key in the Secure table.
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

public final class SetSmsAppHelper extends BaseSettingHelper {
    @Override
    public SmsDefaultAppAction createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return new SmsDefaultAppAction(service, action, this);
    }

    public SetSmsAppHelper() {
        super(new FlaggedMessage(252, R.string.an_set_sms_app, 90, 0, "set_sms_app", 2, R.string.pl_app, "", 0, 1));
    }

    @Override
    public SettingValue getSecureSetting(Context context, String value) {
        // The value string passes through as given; the context is not used, so the table and key
        // are the same on every call.
        return new SettingValue(SettingsTable.Secure, "sms_default_application", value, false, 0, 0, 48, null);
    }
}
