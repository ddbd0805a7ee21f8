/*
 * Holds a latitude and longitude with an optional integer radius. It converts that point to a
 * Location, a "lat,lng" string, or a map web address. Points can be built from numbers, from a
 * Location, from two coordinate strings via parseLocation, or by the companion parser from
 * comma-separated text.
 */
package com.fenvolia.taskerm.location;

import android.location.Location;

import com.fenvolia.taskerm.util.SystemUtilsKt;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

import java.util.List;

public final class GeoPoint {
	public static final GeoPointParser companion = new GeoPointParser(null);
	private final double latitude;
	private final Integer radius;
	private final double longitude;

	public final Integer getRadius() {
		return this.radius;
	}

	public final double getLongitude() {
		return this.longitude;
	}

	public final double getLatitude() {
		return this.latitude;
	}

	public GeoPoint(double latitude, double longitude, Integer radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public GeoPoint(String lat, String lon, Integer radius) {
		this(SystemUtilsKt.parseLocation(lat, lon), radius);
	}

	public GeoPoint(Location location, Integer radius) {
		this(location.getLatitude(), location.getLongitude(), radius);
	}

	public final Location toLocation() {
		return SystemUtilsKt.createLocation(this.latitude, this.longitude);
	}

	public final String toLatLngString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(TaskerExtensions.formatNumber(this.latitude));
		stringBuilder.append(",");
		stringBuilder.append(TaskerExtensions.formatNumber(this.longitude));
		return stringBuilder.toString();
	}

	/**
	 * The same lat,lng string serves as both the map center and the query marker. The zoom is
	 * appended as a float, so a point without a radius ends in "&z=16.0".
	 */
	public final String toMapUrl() {
		float zoomLevel;
		if (this.radius != null) {
			zoomLevel = LocationMaps.getZoomLevel(this.radius.intValue());
		} else {
			zoomLevel = 16.0f;
		}
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("https://www.google.com/maps?ll=");
		stringBuilder.append(toLatLngString());
		stringBuilder.append("&q=");
		stringBuilder.append(toLatLngString());
		stringBuilder.append("&z=");
		stringBuilder.append(zoomLevel);
		String stringBuilder2 = stringBuilder.toString();
		return stringBuilder2;
	}

	public static final class GeoPointParser {
		private GeoPointParser() {
		}

		public GeoPointParser(DefaultConstructorMarker marker) {
			this();
		}

		// parses "latitude,longitude[,radius]"
		public final GeoPoint parse(String text) {
			// The text is split on every comma. "40.7,-74.0" gives two parts and no radius, while
			// "40.7,-74.0,150.6" gives a radius of 151 after rounding. Four or more parts drop the
			// radius, because only a size of exactly 3 reads it.
			List list = text != null ? StringsKt.split((CharSequence) text, new String[]{","}, false, 0) : null;
			GeoPoint geoPoint = null;
			if (list == null || list.size() < 2) {
				return null;
			}
			String str = (String) list.get(0);
			String str2 = (String) list.get(1);
			String str3 = list.size() == 3 ? (String) list.get(2) : null;
			try {
				// A radius that is not a number becomes a null radius rather than a failure. Any
				// exception while turning the coordinate strings into a point makes parse return
				// null.
				Double parsedRadius = str3 != null ? StringsKt.toDoubleOrNull(str3) : null;
				return new GeoPoint(str, str2, parsedRadius != null ? Integer.valueOf(MathKt.roundToInt(parsedRadius.doubleValue())) : null);
			} catch (Exception unused) {
				return geoPoint;
			}
		}
	}
}
