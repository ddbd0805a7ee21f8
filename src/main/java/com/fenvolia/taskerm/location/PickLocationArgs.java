/*
 * Carries the optional inputs for picking a location: a name, whether to start from the current
 * location, an initial GeoPoint, and a map type. Any field may be null. PickLocationKt serializes
 * an instance to JSON before starting the pick.
 */
package com.fenvolia.taskerm.location;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PickLocationArgs {
	private final String name;
	private final Boolean useCurrentLocation;
	private final GeoPoint location;
	private final MapType mapType;

	public final MapType getMapType() {
		return this.mapType;
	}

	public final GeoPoint getLocation() {
		return this.location;
	}

	public final Boolean getUseCurrentLocation() {
		return this.useCurrentLocation;
	}

	public final String getName() {
		return this.name;
	}

	public PickLocationArgs(String name, Boolean useCurrentLocation, GeoPoint location, MapType mapType) {
		this.name = name;
		this.useCurrentLocation = useCurrentLocation;
		this.location = location;
		this.mapType = mapType;
	}

	public PickLocationArgs(String str, Boolean bool, GeoPoint geoPoint, MapType mapType, int i, DefaultConstructorMarker marker) {
		this((i & 1) != 0 ? (String) null : str, (i & 2) != 0 ? (Boolean) null : bool, (i & 4) != 0 ? (GeoPoint) null : geoPoint,
				(i & 8) != 0 ? (MapType) null : mapType);
	}

	public PickLocationArgs() {
		// Mask 15 is 1|2|4|8, so all four bits are set and every field defaults to null.
		this(null, null, null, null, 15, null);
	}
}
