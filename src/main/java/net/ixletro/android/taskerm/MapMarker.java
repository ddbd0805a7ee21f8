/*
 * Holds the settings for one Google Maps marker and its optional radius circle, and puts them on a
 * map. Setters only store values until addToMap creates the Circle and the Marker; after that,
 * setPosition and updateRadius also move or resize the live objects. The static helpers find
 * markers in a list by label or by coordinates and take each match off both the list and the map.
 */
package net.ixletro.android.taskerm;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MapMarker {
	public static final int circleColor = Color.argb(120, 255, 210, 0);
	public static final int areaColor =  Color.argb(60, 60, 150, 255);

	private Circle circle = null;
	private Marker marker = null;
	/**
	 * -1 means no circle; addToMap draws a circle only when the radius is above zero.
	 */
	private float radius = -1;
	private String label = null;
	private LatLng position;
	private int color = circleColor;
	private Bitmap icon = null;
	private int iconResId = -1;

	public MapMarker(LatLng position) {
		this.position = position;
	}

	// style is not used
	public MapMarker(LatLng position, float radius, int color, String label, int style) {
		this.position = position;
		this.label = label;
		this.radius = radius;
		this.color = color;
	}

	public float getRadius() {
		return radius;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Only stores the value, so a circle already on the map keeps its old size, unlike with
	 * updateRadius.
	 */
	public void setRadius(float metres) {
		radius = metres;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void updateRadius(float metres) {
		if (circle != null)
			circle.setRadius(metres);
		radius = metres;
	}

	public void setPositionCoords(double lat, double lng) {
		setPosition(LocationContext.toLatLng(lat, lng));
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setPosition(LatLng position) {
		if (circle != null)
			circle.setCenter(position);
		if (marker != null)
			marker.setPosition(position);
		this.position = position;
	}

	/**
	 * Draws the circle with a stroke 20 alpha units more opaque than the fill, capped at 255; for
	 * example, the default fill alpha 120 gives a stroke alpha of 140. A bitmap icon takes
	 * precedence over iconResId, and with neither the map's default marker icon is used.
	 */
	public void addToMap(GoogleMap googleMap) {
		{
			if (radius > 0) {
				CircleOptions co = new CircleOptions();

				co.center(position).radius(radius)
					.strokeColor(Color.argb(Math.min(Color.alpha(color) + 20, 255), Color.red(color), Color.green(color), Color.blue(color)))
					.fillColor(color);
				circle = googleMap.addCircle(co);
			}

			MarkerOptions mo = new MarkerOptions();

			if (label != null)
				mo.title(label);

			if (icon != null) {
				BitmapDescriptor bmd = BitmapDescriptorFactory.fromBitmap(icon);
				// A null descriptor is logged, and the marker keeps the default icon.
				if (bmd == null)
					Logger.logWarning("MI", "null bitmapdescriptor");
				else
					mo.icon(bmd);
			} else {
				if (iconResId != -1) {
					mo.icon(BitmapDescriptorFactory.fromResource(iconResId));
				}
			}

			mo.position(position);

			marker = googleMap.addMarker(mo);
		}
	}

	public boolean isOnMap() {
		return marker != null;
	}

	/**
	 * Requires addToMap to have run with a positive radius, because circle is null otherwise.
	 */
	public void showCircle() {
		circle.setVisible(true);
	}

	public void hideCircle() {
		circle.setVisible(false);
	}

	/**
	 * Requires addToMap to have run first, because marker is null until then.
	 */
	public void showMarker() {
		marker.setVisible(true);
	}

	public void setDraggable(boolean draggable) {
		marker.setDraggable(draggable);
	}


	public void removeMarker() {
		marker.remove();
	}


	public String getLabel() { return label; }

	public LatLng getPosition() { return position; }

	public void removeFromMap() {
		if (marker != null)
			marker.remove();
		if (circle != null)
			circle.remove();
	}

	public static void removeAll(List<MapMarker> mapMarkers, boolean clear) {
		for(MapMarker mm: mapMarkers)
			mm.removeFromMap();
		if (clear)
			mapMarkers.clear();
	}

	/**
	 * Iterates from the end, so removing index i does not shift markers still to be visited;
	 * markers with a null label never match.
	 */
	public static int removeByLabel(List<MapMarker> markers, String label) {
		int count = 0;
		for(int i=markers.size()-1; i>=0; i--) {
			MapMarker marker = markers.get(i);
			String thisLabel = marker.getLabel();
			if (thisLabel != null && thisLabel.equals(label)) {
				markers.remove(i).removeFromMap();
				count++;
			}
		}
		return count;
	}

	/**
	 * label must not be null; markers with a null label are skipped, and the index of the first
	 * match is returned.
	 */
	public static int indexOfLabel(List<MapMarker> markers, String label) {
		int ix=0;
		for(MapMarker marker: markers) {
			if (label.equals(marker.getLabel()))
				return ix;
			ix++;
		}

		return -1;
	}

	public static boolean containsLocation(List<MapMarker> markers, String location) {
		return indexOfLocation(markers, location) != -1;
	}

	/**
	 * Removes only the first marker at those coordinates.
	 */
	public static boolean removeLocation(List<MapMarker> markers, String location) {
		int ix = indexOfLocation(markers, location);
		if (ix != -1) {
			markers.remove(ix).removeFromMap();
			return true;
		} else
			return false;
	}

	/**
	 * Compares the parsed coordinates with each marker's coordinates by exact double equality,
	 * with no tolerance. A null list returns -1.
	 */
	private static int indexOfLocation(List<MapMarker> markers, String location) {
		if (markers != null) {
			double[] vals = LocationContext.parseCoordinates(location);

			int ix=0;
			for(MapMarker marker: markers) {
				double[] ds = GeoUtils.toCoords(marker.getPosition());

				if (ds[0] == vals[0] && ds[1] == vals[1])
					return ix;
				ix++;
			}
		}
		return -1;
	}
}
