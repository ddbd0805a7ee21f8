// Stand-in for Google Play services' GooglePlayServicesUtil (com.google.android.gms.common): the
// older static form of GoogleApiAvailability's check.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
