// Stand-in for Google Play services' CameraPosition (com.google.android.gms.maps.model): where a
// map's camera looks and how far it is zoomed in. A position built without a target keeps the
// camera's present target when it is applied (see CameraUpdateFactory.newCameraPosition).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            // Builds even with no target, which the library's builder refuses. Tilt and bearing
            // are absent here.
            return new CameraPosition(target, zoom);
        }
    }
}
