// Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms.maps.model): the
// image of a marker, a bitmap or a drawable resource. The stand-in map draws nothing; a marker keeps it.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
