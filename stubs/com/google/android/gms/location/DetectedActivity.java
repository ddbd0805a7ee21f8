// Stand-in for Google Play services' DetectedActivity (com.google.android.gms.location): what the
// user is doing, by the activity codes of ActivityType.
package com.google.android.gms.location;

public class DetectedActivity {
    private final int type;

    /**
     * No confidence is kept, unlike the library's DetectedActivity.
     */
    DetectedActivity(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
