/*
 * Writes an integer setting for the reset-density action. execute reads the action's first
 * argument as an Integer and passes it to the inherited setInteger, whose Result becomes the
 * action's result. The constructor only forwards the service, the action and the settings
 * definition to SettingWriteAction, which holds the write logic.
 */
package com.fenvolia.taskerm.action.display;

import android.os.Bundle;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionInput;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.helper.settingactions.SettingWriteAction;
import com.fenvolia.taskerm.util.Result;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class DisplayDensityResetExecute extends SettingWriteAction<ActionInput> {
    private boolean finished;

    public boolean shouldSkip() {
        return this.finished;
    }

    /**
     * No range or null check is done here, so the value from getVar reaches setInteger exactly as
     * read.
     */
    @Override
    public Result execute(ActionInput actionInput) {
        return setInteger((Integer) getVar(0, Integer.class));
    }

    public DisplayDensityResetExecute(ExecuteService executeService, Action action, SecureSettingsActionBase<ActionInput> secureSettingsActionBase) {
        super(executeService, action, secureSettingsActionBase);
    }
}
