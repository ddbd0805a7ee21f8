/*
 * Reads the current state from the Toggler and lets the input's ToggleMode pick the target. It
 * writes the target only when it differs from the current state, and the output carries the target
 * either way.
 */
package com.fenvolia.taskerm.action;

import android.os.Bundle;

import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

/**
 * Runner that applies a ToggleMode to the current state and reports the resulting state.
 */
public final class ToggleExecute extends ActionRunner<ToggleState> {
    private final com.fenvolia.taskerm.action.Toggler toggler;

    public ToggleExecute(ExecuteService service, Action action, Bundle taskVars,
                com.fenvolia.taskerm.action.Toggler toggler, ActionBase<ToggleState, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
        this.toggler = toggler;
    }

    @Override
    public Result execute(ToggleState input) {
        boolean before = toggler.getState();
        boolean after = input.getToggle().isActive(before);

        // When the mode yields the current state, setState is skipped and success is reported with
        // that state.
        if (before == after) return Results.success(new NewStateOutput(after));

        Result result = toggler.setState(after);
        // A failed setState result is returned unchanged, so new_state is reported only after a
        // successful write.
        if (!result.isSuccess()) return result;

        return Results.success(new NewStateOutput(after));
    }

}
