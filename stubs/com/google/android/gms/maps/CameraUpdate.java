// Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps): a move of a map's
// camera to a target, a zoom level or both (made by CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /** Null keeps the camera's target. */
    private final LatLng target;
    /** NaN keeps the camera's zoom. */
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        // Only the target and zoom move, since there is no tilt or bearing here.
        return new CameraPosition.Builder().target(target != null ? target : camera.target).zoom(Float.isNaN(zoom) ? camera.zoom : zoom).build();
    }
}
