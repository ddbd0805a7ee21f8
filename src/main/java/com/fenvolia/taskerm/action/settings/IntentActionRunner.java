/*
 * Runs intent-based actions, using the execute service as the Context both to build the intent and
 * to start it. When the input asks to wait, the intent goes through
 * GenericActionActivityForResultForIntent and the calling thread blocks until its Single yields a
 * Result. If the input does not ask for errors on cancel, both a delivered result and any error
 * are mapped to a SuccessResult. Without waiting, the activity is simply started and success is
 * returned at once, or a MessageError if the launch throws.
 */
package com.fenvolia.taskerm.action.settings;

import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivityForResultForIntent;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import io.reactivex.Single;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class IntentActionRunner<TInput extends IntentActionInput> extends ActionRunner<TInput> {
    @Override // com.fenvolia.taskerm.helper.settingactions.ActionRunner
    public Result execute(TInput input) {
        Intrinsics.checkParameterIsNotNull(input, "input");
        Intent intent = input.getIntent(getService());
        if (input.getWaitForResult()) {
            Single single = new GenericActionActivityForResultForIntent(intent).run(getService());
            if (!input.getErrorOnCancel()) {
                // Any outcome, cancel or error included, counts as success
                single = single.flatMap(SuccessResultMapper.INSTANCE).onErrorResumeNext(ErrorResultMapper.INSTANCE);
                Intrinsics.checkExpressionValueIsNotNull(single, "single.flatMap { Single.\u2026(SimpleResultSuccess()) }");
            }
            // blockingGet blocks until the Single finishes. When errorOnCancel is true, no mapping
            // is applied, so an error from the Single is rethrown here instead of being returned
            // as a Result.
            Object blockingGet = single.blockingGet();
            Intrinsics.checkExpressionValueIsNotNull(blockingGet, "single.blockingGet()");
            return (Result) blockingGet;
        }
        try {
            // Nothing is read back from the launched activity, so reaching the next line counts as
            // success.
            getService().startActivity(intent);
            return new SuccessResult();
        } catch (Exception e) {
            // Any exception from startActivity is caught and turned into an error Result rather
            // than propagated.
            Result simpleResultError = new MessageError((Throwable) e);
            return simpleResultError;
        }
    }

    public IntentActionRunner(ExecuteService service, Action action, Bundle taskVars, ActionBase<TInput, ?, ?> actionBase) {
        // The arguments reach the superclass before the null checks below run.
        super(service, action, taskVars, actionBase);
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }
}
