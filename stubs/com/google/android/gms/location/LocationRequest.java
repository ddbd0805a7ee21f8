// Stand-in for Google Play services' LocationRequest (com.google.android.gms.location): how often
// and how precisely a fused location client is to deliver fixes.
package com.google.android.gms.location;

public class LocationRequest {
    /**
     * Starts at 0 here, where the library's request defaults to an hour.
     */
    long interval;
    long fastestInterval;
    /** 100 high accuracy, 102 balanced, 104 low power, 105 no power (as LocationPriority's codes). */
    int priority = 102;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
