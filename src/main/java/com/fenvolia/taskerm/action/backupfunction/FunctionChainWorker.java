/*
 * Executes the function action by running each parsed function call in turn on the service and
 * returning one result for the whole chain. The worker reports itself as asynchronous for every
 * input.
 */
package com.fenvolia.taskerm.action.backupfunction;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class FunctionChainWorker extends ActionRunner<FunctionActionInput> {

    public FunctionChainWorker(ExecuteService executeService, Action action, Bundle bundle, ActionBase<FunctionActionInput, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
        Intrinsics.checkParameterIsNotNull(executeService, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(bundle, "taskVars");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }

    public boolean runsAsync() {
        // Returns true regardless of input.
        return true;
    }

    @Override
    public Result execute(FunctionActionInput functionActionInput) {
        Intrinsics.checkParameterIsNotNull(functionActionInput, "input");
        List<FunctionCall> functions = functionActionInput.getFunctions$app_marketNoTrialRelease();
        Collection<FunctionCall> collection = functions;
        Result successResult = null;
        // A null list and an empty list are treated alike: the action fails instead of succeeding
        // with nothing run.
        if (collection == null || collection.isEmpty()) {
            return (Result) Results.errorMessage("No valid functions found in input");
        }
        // Runs each function in order, stopping at the first failure
        for (FunctionCall functionCall : functions) {
            // Each call receives the service and its own parameters; a failing result is returned
            // unchanged, so the caller sees that function's own error.
            Result resultDoIt = functionCall.getFunction().doIt(getService(), functionCall.getParameters());
            if (!resultDoIt.isSuccess()) {
                return resultDoIt;
            }
            // Keeps the latest success, so when calls A, B and C all succeed, the action returns
            // C's result.
            successResult = resultDoIt;
        }
        return successResult != null ? successResult : (Result) new SuccessResult();
    }
}
