// Stand-in for Google Play services' FusedLocationProviderClient (com.google.android.gms.location):
// hands on the fixes of Android's own LocationManager. A request listens to the provider that its
// priority names (GPS for high accuracy, the network for balanced and low power, the passive
// provider for no power), first handing on that provider's last known fix, if it has one.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns nothing here, where the library's client returns a Task. The request's fastest
     * interval is never read.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        // Only the priority picks the single provider: 100 gives GPS, 105 the passive one, and any
        // other code, such as 102 or 104, the network.
        String provider = request.priority == 100 ? LocationManager.GPS_PROVIDER : request.priority == 105 ? LocationManager.PASSIVE_PROVIDER : LocationManager.NETWORK_PROVIDER;
        final LocationListener listener = location -> callback.onLocationResult(new LocationResult(location));
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        final Location last = locationManager.getLastKnownLocation(provider);
        locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, looper);
        if (last != null)
            new Handler(looper).post(() -> {
                synchronized (listeners) {
                    if (listeners.get(callback) != listener) return;
                }
                listener.onLocationChanged(last);
            });
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) locationManager.removeUpdates(listener);
    }
}
