// Stand-in for Google Play services' ActivityTransitionResult (com.google.android.gms.location): a
// batch of activity transitions carried by an intent. Nothing detects transitions here, so an
// intent carries them only where they are given, as an ArrayList of ActivityTransitionEvent in the
// extra EXTRA_TRANSITION_EVENTS.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.List;

public class ActivityTransitionResult {
    public static final String EXTRA_TRANSITION_EVENTS = "com.google.android.gms.location.EXTRA_TRANSITION_EVENTS";

    private final List<ActivityTransitionEvent> transitionEvents;

    private ActivityTransitionResult(List<ActivityTransitionEvent> transitionEvents) {
        this.transitionEvents = transitionEvents;
    }

    /** Null when the intent carries no transitions. */
    @SuppressWarnings("unchecked")
    public static ActivityTransitionResult extractResult(Intent intent) {
        // The events come from a serialized List extra, not from the library's own parcelled
        // result.
        Serializable events = intent == null ? null : intent.getSerializableExtra(EXTRA_TRANSITION_EVENTS);
        return events instanceof List ? new ActivityTransitionResult((List<ActivityTransitionEvent>) events) : null;
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return transitionEvents;
    }
}
