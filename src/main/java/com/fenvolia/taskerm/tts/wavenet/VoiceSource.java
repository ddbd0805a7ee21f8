package com.fenvolia.taskerm.tts.wavenet;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class VoiceSource {
    /**
     * Private, so every subclass has to go through the public marker constructor below.
     */
    private VoiceSource() {
    }

    public VoiceSource(DefaultConstructorMarker marker) {
        this();
    }
}
