/*
 * Defines the return action: it builds a ReturnExecutor to run it, a ReturnEdit to edit its
 * arguments and an empty ReturnInput for new instances, and hands its argument layout to
 * ActionBase as a FlaggedMessage.
 */
package com.fenvolia.taskerm.action.returnvalue;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class ReturnAction extends ActionBase {
    /**
     * Reported by getVersionCode, boxed as an Integer.
     */
    private final int actionCode = 5232;

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        // Each framework hook delegates to a typed factory below, so the generic base calls get
        // the concrete return-action types.
        return newExecutor(service, action, taskVars);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        return newEdit((ActionEdit) edit);
    }

    @Override
    public Object createInput() {
        return newInput();
    }

    public ReturnExecutor newExecutor(ExecuteService service, Action action, Bundle taskVars) {
        return new ReturnExecutor(service, action, taskVars, this);
    }

    public ReturnEdit newEdit(ActionEdit actionEdit) {
        return new ReturnEdit(actionEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.actionCode);
    }

    public ReturnInput newInput() {
        // Mask 31 sets all five low bits, so every ReturnInput field starts null and the Boolean
        // getters fall back to their defaults.
        return new ReturnInput(null, null, null, null, null, 31, null);
    }

    public ReturnAction() {
        super(new FlaggedMessage(126, R.string.an_return, 105, 0, "return", 1, R.string.pl_value, "t:1", 0, 1, 3, R.string.pl_stop, "true", 0, 1, 3, R.string.pl_local_variable_passthrough, "false", 0, 1, 3, R.string.pl_local_variable_replace_on_passthrough, "false", 0, 1, 1, R.string.pl_local_variable_passthrough_limit, "t:1:?", 0, 1));
    }
}
