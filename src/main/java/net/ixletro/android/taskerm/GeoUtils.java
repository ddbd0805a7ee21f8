/*
 * Turns a map position into a two-number array, latitude first, in the order that
 * LocationContext.parseCoordinates uses.
 */
package net.ixletro.android.taskerm;

import com.google.android.gms.maps.model.LatLng;

/**
 * Map positions as plain numbers.
 */
public class GeoUtils {

    /** {latitude, longitude}, as LocationContext.parseCoordinates gives them. */
    public static double[] toCoords(LatLng position) {
        return new double[] { position.latitude, position.longitude };
    }
}
