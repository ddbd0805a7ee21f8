/*
 * Runs the return action: it gathers name/value pairs from the running child task (its value under
 * the task's source label, plus its local variables when passthrough is on) and writes each pair
 * into every queued task whose pending ids include this child's result. The Integer payload of the
 * success result is the exit code that getExitCode reads back.
 */
package com.fenvolia.taskerm.action.returnvalue;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.Task;
import net.ixletro.android.taskerm.TaskerVariables;

public final class ReturnExecutor extends ActionRunner<ReturnInput> {
    /**
     * Every path of execute returns success with an Integer payload, so the cast holds for results
     * this class produced.
     */
    @Override
    protected Integer getExitCode(Result result) {
        return (Integer) ((GenericResult) result).getPayload();
    }

    @Override
    public Result execute(ReturnInput returnInput) {
        // Without a running task there is no caller to receive values, so -3 is returned right
        // away.
        Task childTask = getRunningTask();
        if (childTask == null) {
            Logger.error("E", "return: parent task not present");
            return (Result) Results.success(Integer.valueOf(-3));
        }
        HashMap hashMap = new HashMap();
        String sourceLabel = childTask.getSourceLabel();
        String value = returnInput.getValue();
        // A pair is added only when both the label and the value are non-empty; e.g. an empty
        // value puts nothing under the label.
        if (!(sourceLabel == null || sourceLabel.length() == 0) && !(value == null || value.length() == 0)) {
            hashMap.put(sourceLabel, value);
        }
        if (returnInput.getVariablePassthrough()) {
            Bundle variables = childTask.getLocalVars();
            TaskerExtensions.copyBundleToMap(variables, hashMap, true, returnInput.getVariablePassthroughList());
        }
        // An empty map is only warned about: execution goes on, the loop below does nothing and
        // the code ends as -1 or -4.
        if (hashMap.isEmpty()) {
            Logger.warning("E", getAction().getLabel() + ": skipping return of value, parent didn't specify return variable");
        }
        // Stays -1 unless a bad variable name sets it to -3.
        int resultCode = -1;
        boolean variablePassthroughReplace = returnInput.getVariablePassthroughReplace();
        List<Task> queue = getService().queue;
        // The queue stays locked for the whole copy, so the set of waiting callers cannot change
        // while values are written.
        synchronized (queue) {
            for (Iterator it = ((Iterable) MapsKt.toList(hashMap)).iterator(); it.hasNext(); ) {
                Pair pair = (Pair) it.next();
                String name = (String) pair.component1();
                String variableValue = (String) pair.component2();
                List<Task> callers = getService().queue;
                for (Task task : callers) {
                    if (task.hasPendingIds()) {
                        // only callers waiting for this child task get the values
                        if (task.getPendingIds().contains(childTask.getResult())) {
                            Bundle callerVariables = task.getLocalVars();
                            String resolvedName = TaskerVariables.resolveSimpleRef((Context) getService(), name, callerVariables, "exe/doReturn");
                            if (resolvedName == null) {
                                Logger.error("E", "return: bad return variable: " + name);
                                resultCode = -3;
                            } else if (TaskerVariables.isLocalName(name)) {
                                // Local names overwrite the caller's variable only when replace is
                                // on or the caller's current value is empty, so existing values
                                // are kept by default.
                                if (variablePassthroughReplace || TextUtils.isEmpty(task.getVariable(name))) {
                                    task.setVariable(resolvedName, variableValue);
                                }
                            } else {
                                // Non-local names go through storeValue instead of the caller's
                                // own variables.
                                TaskerVariables.storeValue((Context) getService(), resolvedName, variableValue, "doReturn");
                            }
                        }
                    }
                }
            }
        }
        // A -3 from a bad name is kept even when stop is set; otherwise stop turns -1 into -4.
        if (resultCode == -1) {
            resultCode = returnInput.getStop() ? -4 : -1;
        }
        return (Result) Results.success(Integer.valueOf(resultCode));
    }

    public ReturnExecutor(ExecuteService executeService, Action action, Bundle bundle, ActionBase<ReturnInput, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }
}
