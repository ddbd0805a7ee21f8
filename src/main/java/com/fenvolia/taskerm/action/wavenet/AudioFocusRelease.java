/*
 * Runs when a speak Single finishes and abandons audio focus; it does nothing when focus was never
 * requested and the helper is null.
 */
package com.fenvolia.taskerm.action.wavenet;

import com.fenvolia.taskerm.audio.AudioFocusHelper;

import io.reactivex.functions.Action;

final class AudioFocusRelease implements Action {
    @Override
    public final void run() {
        if (this.audioFocus != null) {
            this.audioFocus.abandonFocus();
        }
    }

    final AudioFocusHelper audioFocus;

    AudioFocusRelease(AudioFocusHelper audioFocusHelper) {
        this.audioFocus = audioFocusHelper;
    }
}
