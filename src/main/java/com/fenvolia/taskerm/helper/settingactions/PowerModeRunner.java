/*
 * Runs the power mode action by reading argument 0 as an Integer through getVar and passing it to
 * toggleInteger rather than setInteger.
 */
package com.fenvolia.taskerm.helper.settingactions;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class PowerModeRunner extends SettingWriteAction<ActionInput> {
    public PowerModeRunner(ExecuteService service, Action action, SecureSettingsActionBase<ActionInput> actionBase) {
        super(service, action, actionBase);
    }

    @Override
    public Result execute(ActionInput input) {
        // The cast assumes getVar returned an Integer or null; any other type throws
        // ClassCastException.
        return toggleInteger((Integer) getVar(0, Integer.class));
    }
}
