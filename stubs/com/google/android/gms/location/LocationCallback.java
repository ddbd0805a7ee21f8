// Stand-in for Google Play services' LocationCallback (com.google.android.gms.location): receives
// the fixes that a fused location client delivers.
package com.google.android.gms.location;

public abstract class LocationCallback {
    /**
     * Abstract here, so every subclass must override it; in the library this is an empty method.
     */
    public abstract void onLocationResult(LocationResult result);
}
