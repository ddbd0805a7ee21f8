// Stand-in for Google Play services' LocationServices (com.google.android.gms.location): where the
// fused location client comes from.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
