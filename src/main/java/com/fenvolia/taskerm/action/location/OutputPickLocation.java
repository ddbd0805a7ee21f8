/*
 * Exposes a picked GeoPoint as task output variables under the "pl" prefix. Latitude and longitude
 * are formatted with TaskerExtensions.formatNumber, while GeoPoint builds the map URL itself.
 */
package com.fenvolia.taskerm.action.location;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.location.GeoPoint;
import com.fenvolia.taskerm.util.TaskerExtensions;

@TaskerOutputObject(varPrefix = "pl")
public final class OutputPickLocation {
    private final GeoPoint locationAndRadius;

    public OutputPickLocation(GeoPoint locationAndRadius) {
        this.locationAndRadius = locationAndRadius;
    }

    @TaskerOutputVariable(labelResId = 2131168237, name = "latitude")
    public final String getLatitude() {
        return TaskerExtensions.formatNumber(this.locationAndRadius.getLatitude());
    }

    @TaskerOutputVariable(labelResId = 2131168240, name = "longitude")
    public final String getLongitude() {
        return TaskerExtensions.formatNumber(this.locationAndRadius.getLongitude());
    }

    @TaskerOutputVariable(labelResId = 2131168238, name = "coordinates")
    public final String getLatitudeLongitude() {
        // Joined with a bare comma, for example "10.5,-3.2".
        return getLatitude() + "," + getLongitude();
    }

    @TaskerOutputVariable(labelResId = 2131166363, name = "radius")
    public final String getRadius() {
        Integer radius = this.locationAndRadius.getRadius();
        // With no radius on the point, the variable is null instead of a number; otherwise the
        // whole number is written, such as "250".
        if (radius != null) {
            return String.valueOf(radius.intValue());
        }
        return null;
    }

    @TaskerOutputVariable(labelResId = 2131168179, name = "map_url")
    public final String getMapUrl() {
        // Unlike the coordinate variables, this string does not go through formatNumber.
        return this.locationAndRadius.toMapUrl();
    }
}
