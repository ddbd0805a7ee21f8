/*
 * Pairs a Location with a zoom level and builds a map CameraUpdate centered on that location's
 * latitude and longitude. A new CameraUpdate is created on each getCameraUpdate call.
 */
package com.fenvolia.taskerm.location;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

public final class LocationCameraUpdate {
	private final Location location;
	private final float zoom;

	public final CameraUpdate getCameraUpdate() {
		return CameraUpdateFactory.newLatLngZoom(new LatLng(this.location.getLatitude(), this.location.getLongitude()), this.zoom);
	}

	public LocationCameraUpdate(Location location, float zoom) {
		this.location = location;
		this.zoom = zoom;
	}
}
