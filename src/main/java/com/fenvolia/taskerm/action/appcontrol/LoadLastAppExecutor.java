/*
 * Relaunches the most recent app. It asks ContextUtils for the last app's component and launches
 * that component's package, and reports an error when there is none.
 */
package com.fenvolia.taskerm.action.appcontrol;

import android.content.ComponentName;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class LoadLastAppExecutor extends ActionRunner<LoadLastAppInput> {
    public LoadLastAppExecutor(ExecuteService service, Action action, Bundle taskVars, ActionBase<LoadLastAppInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }


    public boolean requiresRoot() {
        return false;
    }

    @Override
    protected int getDefaultResult() {
        return -1;
    }

    @Override
    public Result execute(LoadLastAppInput input) {
        ComponentName lastAppComponent = ContextUtils.getLastAppComponent(getService());
        // A missing component and a component without a package name both end with the same error
        // message, so callers see one failure case.
        if (lastAppComponent == null) {
            return Results.errorMessage("Couldn't find a last app to launch");
        }
        String packageName = lastAppComponent.getPackageName();
        if (packageName == null) {
            return Results.errorMessage("Couldn't find a last app to launch");
        }
        // Success is returned right after the launch request, without checking whether the app
        // opened.
        ContextUtils.launchApp(getService(), packageName);
        return new SuccessResult();
    }
}
