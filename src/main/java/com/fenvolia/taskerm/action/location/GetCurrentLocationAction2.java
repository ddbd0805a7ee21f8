/*
 * Defines the get-current-location action: its argument layout, default input, required
 * permissions, version code, and the helpers that edit and run it. The editor gets a
 * GetCurrentLocationEdit and each execution gets a new GetCurrentLocationAction, both bound back
 * to this definition. The permissions are the location permissions from PermissionRequester,
 * whatever the input holds.
 */
package com.fenvolia.taskerm.action.location;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class GetCurrentLocationAction2 extends ActionBase {
    /**
     * Returned by getVersionCode; PickLocationAction2 holds the same value.
     */
    private final int actionCode = 5213;

    public GetCurrentLocationAction2() {
        // The order of the labelled arguments fixes the indices GetCurrentLocationEdit checks:
        // speed at 3, altitude at 4, near location at 5 and the enable-location switch at 6.
        super(new FlaggedMessage(366, R.string.an_get_current_location, 60, 4, "get_current_location", 5, R.string.pl_output_variables, "", 1, 0, 0, R.string.pl_timeout_seconds, "5:360:30", 0, 0, 1, R.string.pl_minimum_accuracy, "t:1:?", 0, 1, 1, R.string.pl_speed_meters_second, "t:1:?", 0, 1, 1, R.string.location_altitude, "t:1:?", 0, 1, 1, R.string.near_location, "locradi:1:?", 0, 1, 3, R.string.pl_enable_location_if_needed, "", 0, 0, 3, R.string.pl_get_last_location_if_timeout, "", 0, 0, 1, R.string.pl_minimum_accuracy_speed, "t:1:?", 0, 1));
    }

    @Override
    public GetCurrentLocationInput createInput() {
        return new GetCurrentLocationInput(null, null, null, null, null, null, null, null, null, 511, null);
    }

    @Override
    public String[] getPermissions(Context context, Object input) {
        // The input is never consulted. The result is always the location
        // permissions.
        return getVariableNamesFor(context, (GetCurrentLocationInput) input);
    }

    public String[] getVariableNamesFor(Context context, GetCurrentLocationInput input) {
        return PermissionRequester.Companion.getLocationPermissions();
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // The cast requires an ActionEdit; any other HasArgsEdit throws ClassCastException here.
        return (ActionArgsHelper) createEditFor((ActionEdit) edit);
    }

    public GetCurrentLocationEdit createEditFor(ActionEdit actionEdit) {
        return new GetCurrentLocationEdit(actionEdit, this);
    }

    @Override
    public GetCurrentLocationAction createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return new GetCurrentLocationAction(service, action, taskVars, this);
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.actionCode);
    }
}
