/*
 * A WaveNet voice given only by its name, which WaveNetRequest.voiceName returns as it is.
 */
package com.fenvolia.taskerm.tts.wavenet;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WaveNetVoiceByName extends WaveNetVoice {
    private final String name;

    /**
     * The name is required. A null throws after the superclass constructor runs, before name is
     * stored.
     */
    public WaveNetVoiceByName(String name) {
        // The marker's value is never read by the superclass; null only selects the public
        // constructor.
        super((DefaultConstructorMarker) null);
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }
}
