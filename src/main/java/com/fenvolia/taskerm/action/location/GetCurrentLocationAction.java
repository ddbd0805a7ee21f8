package com.fenvolia.taskerm.action.location;

import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.location.ComparisonOperator;
import com.fenvolia.taskerm.location.LocationGetter;
import com.fenvolia.taskerm.location.LocationMaps;
import com.fenvolia.taskerm.location.LocationMode;
import com.fenvolia.taskerm.location.ThresholdPredicate;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.ixletro.android.taskerm.ExecuteService;

public final class GetCurrentLocationAction extends ActionRunner<GetCurrentLocationInput> {
    public GetCurrentLocationAction(ExecuteService service, net.ixletro.android.taskerm.Action action, Bundle taskVars, ActionBase<GetCurrentLocationInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public Result execute(GetCurrentLocationInput input) throws Settings.SettingNotFoundException {
        // Without Play Services the action fails before any location setting is read or changed,
        // so nothing needs restoring.
        if (!ContextUtils.isPlayServicesAvailable(getService())) {
            return Results.errorMessage("Need Google Play Services for this action");
        }
        // Stays null unless this run switched location on; the finally block restores the mode
        // only in that case.
        LocationMode previousMode = null;
        try {
            if (!ContextUtils.isLocationEnabled(getService())) {
                // A null flag counts as false, so location is switched on only when the input asks
                // for it explicitly.
                if (!Intrinsics.areEqual(input.getEnableLocationIfNeeded(), true)) {
                    return Results.errorMessage("Location is off so location can't be gotten");
                }
                PermissionRequester permissionRequester = PermissionRequester.forWriteSecureSettingsPermissions(getService());
                if (!permissionRequester.isAllGranted()) {
                    // Starts the permission request, but this run still fails; the action has to
                    // be run again after the grant.
                    permissionRequester.requestNormalPermissions().blockingGet();
                    return Results.errorMessage("Can't enable location without secure settings permission");
                }
                // The mode is captured before it is changed so the finally block can put it back.
                previousMode = LocationMaps.getLocationMode(getService());
                if (!((Boolean) LocationMaps.changeLocationMode(getService(), LocationMode.HighAccuracy, 0L, 2, null).blockingGet()).booleanValue()) {
                    return Results.errorMessage("Couldn't enable location.");
                }
            }
            LocationGetter locationGetter = new LocationGetter(getService());
            String minAccuracyInput = input.getMinAccuracy();
            Integer minAccuracy = minAccuracyInput != null ? StringsKt.toIntOrNull(minAccuracyInput) : null;
            String minAccuracySpeedInput = input.getMinAccuracySpeed();
            Integer minAccuracySpeed = minAccuracySpeedInput != null ? StringsKt.toIntOrNull(minAccuracySpeedInput) : null;
            ThresholdPredicate speed = ComparisonOperator.companion.parse(input.getSpeed());
            ThresholdPredicate altitude = ComparisonOperator.companion.parse(input.getAltitude());
            LocationGetter.LocationFilter.NearArea nearLocation = LocationGetter.LocationFilter.NearArea.companion.parse(input.getNearLocation());
            Integer timeout = input.getTimeout();
            // With no timeout given, 360 is used. The call waits on the result with blockingGet() before the
            // output is built.
            Location result = (Location) locationGetter.getCurrentLocation(new LocationGetter.LocationFilter(minAccuracy, speed, altitude, nearLocation, Long.valueOf(timeout != null ? (long) timeout.intValue() : 360), input.getGetLastLocationIfTimeout(), minAccuracySpeed)).blockingGet();
            return Results.success(new OutputGetCurrentLocation(result));
        } finally {
            // Runs on every exit after the mode was captured, including the error return when
            // switching to high accuracy fails.
            if (previousMode != null) {
                LocationMaps.setLocationMode(getService(), previousMode);
            }
        }
    }
}
