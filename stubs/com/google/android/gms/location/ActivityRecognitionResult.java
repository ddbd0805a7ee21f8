// Stand-in for Google Play services' ActivityRecognitionResult (com.google.android.gms.location):
// an activity recognition update carried by an intent. Nothing recognises activities here, so an
// intent carries one only where it is given, as an int extra EXTRA_ACTIVITY_TYPE (an ActivityType code).
package com.google.android.gms.location;

import android.content.Intent;

public class ActivityRecognitionResult {
    public static final String EXTRA_ACTIVITY_TYPE = "com.google.android.gms.location.EXTRA_ACTIVITY_TYPE";

    private final DetectedActivity mostProbableActivity;

    private ActivityRecognitionResult(DetectedActivity mostProbableActivity) {
        this.mostProbableActivity = mostProbableActivity;
    }

    /** Null when the intent carries no update. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_ACTIVITY_TYPE)) return null;
        // Reads only an int type code, so the activity has no confidence and the result has no
        // list of other likely activities, as the library's would.
        return new ActivityRecognitionResult(new DetectedActivity(intent.getIntExtra(EXTRA_ACTIVITY_TYPE, 0)));
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }
}
