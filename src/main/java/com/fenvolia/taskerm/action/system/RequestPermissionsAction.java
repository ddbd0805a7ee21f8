/*
 * Runs the request-permissions action. If none of the listed permissions needs requesting, it
 * succeeds at once. Otherwise it runs an activity that asks for the missing permissions, waits for
 * it, and returns that activity's Result unchanged.
 */
package com.fenvolia.taskerm.action.system;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestMissingPermissions;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import java.util.Arrays;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class RequestPermissionsAction extends ActionRunner<PermissionsInput> {
    public RequestPermissionsAction(ExecuteService executeService, Action action, Bundle bundle, ActionBase<PermissionsInput, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }

    @Override
    public Result execute(PermissionsInput permissionsInput) {
        String[] permissions = permissionsInput.getPermissions();
        // PermissionRequester is only used here as a check, and nothing is requested on this path.
        if (new PermissionRequester(getService(), 241, permissions).hasNoPermissionsToRequest()) {
            return (Result) new SuccessResult();
        }
        // Blocks the calling thread until the activity run completes.
        Object b = new GenericActionActivityRequestMissingPermissions(permissions).run(getService()).blockingGet();
        return (Result) b;
    }
}
