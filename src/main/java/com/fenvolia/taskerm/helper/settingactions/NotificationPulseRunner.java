/*
 * Runs the notification pulse action: it reads argument 0 as a BooleanValue, boxes its value with
 * Integer.valueOf and hands it to toggleInteger.
 */
package com.fenvolia.taskerm.helper.settingactions;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.BooleanValue;
import net.ixletro.android.taskerm.ExecuteService;

public final class NotificationPulseRunner extends SettingWriteAction<ActionInput> {
    public NotificationPulseRunner(ExecuteService service, Action action, SecureSettingsActionBase<ActionInput> actionBase) {
        super(service, action, actionBase);
    }

    @Override
    public Result execute(ActionInput input) {
        // Unlike the location and power mode runners, this reads the argument through
        // getAction().getBoolArg, not getVar.
        BooleanValue boolArg = getAction().getBoolArg(0);
        return toggleInteger(Integer.valueOf(boolArg.getValue()));
    }
}
