/*
 * Exposes a Location as task output variables under the "gl" prefix, with one annotated getter per
 * variable. Coordinates are formatted with TaskerExtensions.formatNumber, while optional readings
 * go through formatNumberIf together with the Location's matching has-flag. The accuracy variables
 * for speed, altitude and bearing require API 26. The map URL is derived from the formatted
 * coordinates plus the horizontal accuracy.
 */
package com.fenvolia.taskerm.action.location;

import android.annotation.TargetApi;
import android.location.Location;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.location.GeoPoint;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.math.MathKt;

@TaskerOutputObject(varPrefix = "gl")
public final class OutputGetCurrentLocation {
    private final Location location;

    public OutputGetCurrentLocation(Location location) {
        this.location = location;
    }

    public final Location getLocation() {
        return this.location;
    }

    @TaskerOutputVariable(labelResId = 2131168237, name = "latitude")
    public final String getLatitude() {
        return TaskerExtensions.formatNumber(this.location.getLatitude());
    }

    @TaskerOutputVariable(labelResId = 2131168240, name = "longitude")
    public final String getLongitude() {
        return TaskerExtensions.formatNumber(this.location.getLongitude());
    }

    @TaskerOutputVariable(labelResId = 2131168238, name = "coordinates")
    public final String getLatitudeLongitude() {
        // Built from the formatted strings, so latitude "10.5" and longitude "-3.2" give
        // "10.5,-3.2" with no space.
        return getLatitude() + "," + getLongitude();
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168235, labelResId = 2131168239, name = "coordinates_accuracy")
    public final String getAccuracy() {
        // Location reports 0 for readings it does not have, so the has-flag is passed along to
        // tell such a zero from a real value. The getters below that use formatNumberIf follow the
        // same pattern.
        return TaskerExtensions.formatNumberIf(this.location.getAccuracy(), this.location.hasAccuracy());
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168236, labelResId = 2131167147, name = "speed")
    public final String getSpeed() {
        return TaskerExtensions.formatNumberIf(this.location.getSpeed(), this.location.hasSpeed());
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168236, labelResId = 2131167147, minApi = 26, name = "speed_accuracy")
    @TargetApi(26)
    public final String getSpeedAccuracy() {
        // The has-check and getter used here exist only from API 26, hence minApi 26 on the
        // variable and TargetApi on the method.
        return TaskerExtensions.formatNumberIf(this.location.getSpeedAccuracyMetersPerSecond(), this.location.hasSpeedAccuracy());
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168235, labelResId = 2131168230, name = "altitude")
    public final String getAltitude() {
        return TaskerExtensions.formatNumberIf(this.location.getAltitude(), this.location.hasAltitude());
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168235, labelResId = 2131168231, minApi = 26, name = "altitude_accuracy")
    @TargetApi(26)
    public final String getAltitudeAccuracy() {
        return TaskerExtensions.formatNumberIf(this.location.getVerticalAccuracyMeters(), this.location.hasVerticalAccuracy());
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168233, labelResId = 2131168232, name = "bearing")
    public final String getBearing() {
        return TaskerExtensions.formatNumberIf(this.location.getBearing(), this.location.hasBearing());
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168234, labelResId = 2131168229, minApi = 26, name = "bearing_accuracy")
    @TargetApi(26)
    public final String getBearingAccuracy() {
        return TaskerExtensions.formatNumberIf(this.location.getBearingAccuracyDegrees(), this.location.hasBearingAccuracy());
    }

    @TaskerOutputVariable(htmlLabelResId = 2131168241, labelResId = 2131167187, minApi = 26, name = "time_seconds")
    public final String getTime() {
        // getTime is in milliseconds since the epoch, and integer division drops the remainder, so
        // 1500 ms becomes "1".
        return String.valueOf(this.location.getTime() / 1000);
    }

    @TaskerOutputVariable(labelResId = 2131168179, name = "map_url")
    public final String getMapUrl() {
        // The accuracy is rounded to a whole number with roundToInt, so 12.5 becomes 13. It is
        // passed to GeoPoint together with the already formatted coordinates.
        return new GeoPoint(getLatitude(), getLongitude(), Integer.valueOf(MathKt.roundToInt(this.location.getAccuracy()))).toMapUrl();
    }
}
