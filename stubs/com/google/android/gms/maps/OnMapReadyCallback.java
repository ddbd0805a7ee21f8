// Stand-in for Google Play services' OnMapReadyCallback (com.google.android.gms.maps): receives a
// MapView's map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
