/*
 * Runs the location picker and turns its answer into an action result. The input becomes
 * PickLocationArgs, pickLocation is awaited on the calling thread, and a picked GeoPoint is
 * wrapped in OutputPickLocation; anything else becomes an error message.
 */
package com.fenvolia.taskerm.action.location;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.location.PickLocationArgs;
import com.fenvolia.taskerm.location.PickLocationKt;
import com.fenvolia.taskerm.location.GeoPoint;
import com.fenvolia.taskerm.util.ThrowableErrorInfo;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.GenericResult;

import net.ixletro.android.taskerm.ExecuteService;

public final class PickLocationAction extends ActionRunner<PickLocationInput> {
    public PickLocationAction(ExecuteService service, net.ixletro.android.taskerm.Action action, Bundle taskVars, ActionBase<PickLocationInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public Result execute(PickLocationInput input) {
        // The third argument is the GeoPoint that getLocationAndRadius parses from the
        // initialLocation text, not the raw string.
        PickLocationArgs pickLocationArgs = new PickLocationArgs(input.getTitle(), input.getSelectRadius(), input.getLocationAndRadius(), input.getMapType());
        // Waits on the picker's result with blockingGet(). A null result and a null payload are handled
        // alike.
        GenericResult<GeoPoint, ThrowableErrorInfo> result = (GenericResult<GeoPoint, ThrowableErrorInfo>) PickLocationKt.pickLocation(getService(), pickLocationArgs).blockingGet();
        if (result != null) {
            GeoPoint payload = result.getPayload();
            if (payload != null) {
                return Results.success(new OutputPickLocation(payload));
            }
        }
        // Any error info the result carries is not passed on; only this fixed message is returned.
        return Results.errorMessage("Location not picked");
    }
}
