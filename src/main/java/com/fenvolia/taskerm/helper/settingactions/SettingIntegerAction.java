/*
 * Reads the first action variable as an Integer and writes it through the inherited setInteger
 * path, which turns the status code into a Result.
 */
package com.fenvolia.taskerm.helper.settingactions;

import android.os.Bundle;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class SettingIntegerAction extends SettingWriteAction<ActionInput> {
    public SettingIntegerAction(ExecuteService service, Action action, SecureSettingsActionBase<ActionInput> actionBase) {
        super(service, action, actionBase, new Bundle());
    }

    @Override
    public Result execute(ActionInput input) {
        // If the lookup yields null, applyValue returns the "No value to set" error and no write
        // is attempted.
        return setInteger((Integer) getVar(0, Integer.class));
    }
}
