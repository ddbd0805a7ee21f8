// Stand-in for Google Play services' MapsInitializer (com.google.android.gms.maps): readies the
// maps classes before a map is shown. The stand-in has no renderer or tiles to load, and its
// camera factories and map types work without it, so there is nothing to do.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static void initialize(Context context) {
    }
}
