/*
 * Runs the location mode action by reading argument 0 as an Integer and writing it with
 * setInteger, unlike the power mode runner, which passes its argument to toggleInteger.
 */
package com.fenvolia.taskerm.helper.settingactions;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class LocationModeRunner extends SettingWriteAction<ActionInput> {
    public LocationModeRunner(ExecuteService service, Action action, SecureSettingsActionBase<ActionInput> actionBase) {
        super(service, action, actionBase);
    }

    @Override
    public Result execute(ActionInput input) {
        return setInteger((Integer) getVar(0, Integer.class));
    }
}
