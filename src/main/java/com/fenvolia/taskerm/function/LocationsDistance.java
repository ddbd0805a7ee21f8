/*
 * Computes the distance between two points given as text. SystemUtilsKt.parseLocation parses each
 * latitude/longitude pair into a Location, and Location.distanceTo measures from the first to the
 * second. The result, rounded to two places, is returned in OutputLocationsDistance.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;
import android.location.Location;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.SystemUtilsKt;
import com.fenvolia.taskerm.util.TaskerExtensions;

import net.ixletro.android.taskerm.R;

public final class LocationsDistance extends FunctionBase<InputLocationsDistance, OutputLocationsDistance> {

    @Override
    protected Class<InputLocationsDistance> getInputClass() {
        return InputLocationsDistance.class;
    }

    @Override
    public Class<OutputLocationsDistance> getOutputClass() {
        return OutputLocationsDistance.class;
    }

    @Override
    public OutputLocationsDistance doIt(Context context, InputLocationsDistance input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        Location location1 = SystemUtilsKt.parseLocation(input.getLatitude1(), input.getLongitude1());
        Location location2 = SystemUtilsKt.parseLocation(input.getLatitude2(), input.getLongitude2());
        // distanceTo returns meters as a float, which is widened before TaskerExtensions.round
        // applies the two-place rounding.
        double distance = TaskerExtensions.round(location1.distanceTo(location2), 2);
        return new OutputLocationsDistance(distance);
    }

    @Override
    protected int getNameResId() {
        return R.string.locations_distance;
    }

}
