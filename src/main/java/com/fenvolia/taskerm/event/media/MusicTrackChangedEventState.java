/*
 * Trigger state for the music track changed event, typed to MusicTrackChangedData. It changes
 * EventInstance's argument check for the play state argument alone and passes every other case on
 * to super.
 */
package com.fenvolia.taskerm.event.media;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventInstance;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.jvm.internal.Intrinsics;

public final class MusicTrackChangedEventState extends EventInstance<MusicTrackChangedData> {
    // a play state of Both on argument 5 matches any state
    @Override
    public Boolean evaluate(int impStateId, int playStateInt) {
        if (impStateId == 5) {
            // Example: with impStateId 5, an index that enumFromIndex maps to Both returns true at
            // once; Playing or NotPlaying falls through to super.evaluate.
            PlayState playState = (PlayState) TaskerExtensions.enumFromIndex(playStateInt, PlayState.class);
            if (playState == PlayState.Both) {
                return true;
            }
        }

        return super.evaluate(impStateId, playStateInt);
    }

    public MusicTrackChangedEventState(MusicTrackChangedEvent eventBase) {
        super((Event) eventBase);
        Intrinsics.checkParameterIsNotNull(eventBase, "eventBase");
    }
}
