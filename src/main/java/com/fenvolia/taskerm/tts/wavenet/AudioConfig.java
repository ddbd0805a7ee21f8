/*
 * Holds the audio settings for one synthesis request. The encoding is required and checked for
 * null. Pitch, speaking rate, volume gain and sample rate are optional and may each be null. The
 * mask constructor lets a caller drop any of those four optional values by setting its bit.
 */
package com.fenvolia.taskerm.tts.wavenet;

import android.support.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Keep
public final class AudioConfig {
    private final AudioEncoding audioEncoding;
    private final Float pitch;

    public AudioConfig(AudioEncoding audioEncoding, Float pitch, Float speakingRate, Integer volumeGainDb, Integer sampleRateHertz) {
        // Throws at construction when audioEncoding is null, so getAudioEncoding never returns
        // null.
        Intrinsics.checkParameterIsNotNull(audioEncoding, "audioEncoding");
        this.audioEncoding = audioEncoding;
        this.pitch = pitch;
        this.speakingRate = speakingRate;
        this.volumeGainDb = volumeGainDb;
        this.sampleRateHertz = sampleRateHertz;
    }

    // Each bit set in defaultsMask replaces the matching optional argument with null
    public AudioConfig(AudioEncoding audioEncoding, Float pitch, Float speakingRate, Integer volumeGainDb, Integer sampleRateHertz, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 is never tested, so audioEncoding always passes through. For example, mask 10 (2 +
        // 8) nulls pitch and volumeGainDb and keeps speakingRate and sampleRateHertz as given.
        this(audioEncoding, (defaultsMask & 2) != 0 ? (Float) null : pitch, (defaultsMask & 4) != 0 ? (Float) null : speakingRate, (defaultsMask & 8) != 0 ? (Integer) null : volumeGainDb, (defaultsMask & 16) != 0 ? (Integer) null : sampleRateHertz);
    }

    public final AudioEncoding getAudioEncoding() {
        return this.audioEncoding;
    }

    public final Float getPitch() {
        return this.pitch;
    }

    public final Float getSpeakingRate() {
        return this.speakingRate;
    }

    public final Integer getVolumeGainDb() {
        return this.volumeGainDb;
    }

    public final Integer getSampleRateHertz() {
        return this.sampleRateHertz;
    }

    private final Float speakingRate;
    private final Integer volumeGainDb;
    private final Integer sampleRateHertz;
}
