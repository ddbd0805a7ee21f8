/*
 * Holds the audioContent string from a synthesize response, which may be null.
 */
package com.fenvolia.taskerm.tts.wavenet;

import android.support.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class ResponseSynthesize {
    private final String audioContent;

    public ResponseSynthesize(String audioContent) {
        this.audioContent = audioContent;
    }

    // Bit 1 of defaultsMask replaces audioContent with null
    public ResponseSynthesize(String audioContent, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? (String) null : audioContent);
    }

    public final String getAudioContent() {
        return this.audioContent;
    }

    /**
     * Passes mask 1, so the mask constructor forces audioContent to null. This gives a no-argument
     * way to build an instance whose getAudioContent returns null.
     */
    public ResponseSynthesize() {
        this((String) null, 1, (DefaultConstructorMarker) null);
    }
}
