/*
 * Bundles the audio settings, the input and the chosen voice into the body of TextToSpeechApi's
 * synthesize call. All three parts are required: each one is checked for null at construction, and
 * the fields are final.
 */
package com.fenvolia.taskerm.tts.wavenet;

import android.support.annotation.Keep;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class RequestSynthesize {
    private final AudioConfig audioConfig;
    private final Input input;
    private final Voice voice;

    public RequestSynthesize(AudioConfig audioConfig, Input input, Voice voice) {
        Intrinsics.checkParameterIsNotNull(audioConfig, "audioConfig");
        Intrinsics.checkParameterIsNotNull(input, "input");
        Intrinsics.checkParameterIsNotNull(voice, "voice");
        this.audioConfig = audioConfig;
        this.input = input;
        this.voice = voice;
    }

    public final AudioConfig getAudioConfig() {
        return this.audioConfig;
    }

    public final Input getInput() {
        return this.input;
    }

    public final Voice getVoice() {
        return this.voice;
    }
}
