/*
 * Base for actions whose input is an IntentActionInput. createHelper delegates to createRunner,
 * which wraps this action, together with the service, the action record and the task variables, in
 * a new IntentActionRunner. The runner therefore follows the wait and cancel rules chosen by the
 * input type. Subclasses supply the input and edit helper.
 */
package com.fenvolia.taskerm.action.settings;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;

public abstract class NotificationActionBase<TInput extends IntentActionInput, THelperEdit extends ActionEditBase<TInput>> extends ActionBase {
    public IntentActionRunner<TInput> createRunner(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
        // A new runner is built on every call, and none is cached here.
        return new IntentActionRunner<>(service, action, taskVars, this);
    }

    @Override // com.fenvolia.taskerm.action.ActionBase
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return (ActionRunner) createRunner(service, action, taskVars);
    }

    /**
     * The spec reaches the superclass before it is null-checked.
     */
    public NotificationActionBase(FlaggedMessage spec) {
        super(spec);
        Intrinsics.checkParameterIsNotNull(spec, "spec");
    }
}
