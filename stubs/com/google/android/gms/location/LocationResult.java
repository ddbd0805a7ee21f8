// Stand-in for Google Play services' LocationResult (com.google.android.gms.location): one fix
// delivered by a fused location client.
package com.google.android.gms.location;

import android.location.Location;

public final class LocationResult {
    /**
     * Holds one fix, where the library's result holds a list of fixes.
     */
    private final Location location;

    LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
