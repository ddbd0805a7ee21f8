/*
 * Holds the array of voices returned by the voice-listing call. The array may be null.
 */
package com.fenvolia.taskerm.tts.wavenet;

import android.support.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class ResponseVoices {
    private final Voice[] voices;

    public ResponseVoices(Voice[] voices) {
        this.voices = voices;
    }

    // Bit 1 of defaultsMask replaces voices with null
    public ResponseVoices(Voice[] voices, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? (Voice[]) null : voices);
    }

    public final Voice[] getVoices() {
        return this.voices;
    }

    /**
     * Mask 1 forces voices to null, so an instance built this way returns null from getVoices.
     */
    public ResponseVoices() {
        this((Voice[]) null, 1, (DefaultConstructorMarker) null);
    }
}
