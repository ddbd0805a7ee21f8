package com.fenvolia.taskerm.tts.wavenet;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NamedVoice extends WaveNetVoice {
    public final Voice getVoice() {
        return this.voice;
    }

    /**
     * Must chain through WaveNetVoice's marker constructor, because its no-argument one is private.
     */
    protected NamedVoice() {
        super((DefaultConstructorMarker) null);
    }

    private Voice voice;
}
