/*
 * Describes a circle of a given radius around a Location and turns it into map CircleOptions. The
 * options use fixed stroke and fill colors and a stroke width of one.
 */
package com.fenvolia.taskerm.location;

import android.location.Location;

import com.google.android.gms.maps.model.CircleOptions;

public final class RadiusCircle {
	private final Location location;
	private final double radius;

	public RadiusCircle(Location location, double radius) {
		this.location = location;
		this.radius = radius;
	}

	/**
	 * Widens an integer radius to double; the explicit casts select the double constructor instead
	 * of recursing into this one.
	 */
	public RadiusCircle(Location location, int radius) {
		this((Location) location, (double) radius);
	}

	public final CircleOptions toCircleOptions() {
		CircleOptions circleOptions = new CircleOptions();
		circleOptions.center(LocationMaps.toLatLng(this.location));
		circleOptions.radius(this.radius);
		circleOptions.strokeColor(-16777216);
		circleOptions.fillColor(822018048);
		circleOptions.strokeWidth(1.0f);
		return circleOptions;
	}

	public final float getRadiusInPixels() {
		return LocationMaps.getZoomForCircle(toCircleOptions());
	}
}
