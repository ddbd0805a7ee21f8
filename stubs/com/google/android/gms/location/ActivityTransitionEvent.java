// Stand-in for Google Play services' ActivityTransitionEvent (com.google.android.gms.location): the
// user entered (transition type 0) or left (1) an activity (an ActivityType code) at a given time.
package com.google.android.gms.location;

import java.io.Serializable;

public class ActivityTransitionEvent implements Serializable {
    private final int activityType;
    private final int transitionType;
    /**
     * Kept, but no getter returns it here; the library's event returns its time through
     * getElapsedRealTimeNanos.
     */
    private final long time;

    public ActivityTransitionEvent(int activityType, int transitionType, long time) {
        this.activityType = activityType;
        this.transitionType = transitionType;
        this.time = time;
    }

    public int getActivityType() {
        return activityType;
    }

    public int getTransitionType() {
        return transitionType;
    }
}
