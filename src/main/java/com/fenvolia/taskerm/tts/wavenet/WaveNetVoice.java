/*
 * Common base type of the voice kinds a WaveNetRequest takes; subclasses reach its private
 * constructor through the marker one.
 */
package com.fenvolia.taskerm.tts.wavenet;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class WaveNetVoice {
    /**
     * Private, so every subclass has to go through the public marker constructor below.
     */
    private WaveNetVoice() {
    }

    public WaveNetVoice(DefaultConstructorMarker marker) {
        this();
    }
}
