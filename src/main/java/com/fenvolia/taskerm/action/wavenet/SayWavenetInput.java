/*
 * Holds the arguments of the say-with-WaveNet action, each field bound by its InputOutputArg
 * index, with getters and setters that SayWavenetExecute reads. As an ApiKeyHolder it resolves the
 * key from overrideApiKey, or from the stored access key when that is null or empty.
 */
package com.fenvolia.taskerm.action.wavenet;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import android.content.Context;

import com.fenvolia.taskerm.action.ApiKeyHolder;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SayWavenetInput implements ApiKeyHolder {
    @Override
    public String getApiKey(Context context) {
        // Delegates to ApiKeyDefaults, which reads getOverrideApiKey on this object first.
        return ApiKeyDefaults.resolveApiKey(SayWavenetInput.this, context);
    }

    /**
     * Text to speak; SayWavenetExecute fails with "No text to say" when it is null.
     */
    @InputOutputArg(getIndex = 0)
    private String text;
    /**
     * Voice name, wrapped in WaveNetVoiceByName; null fails the run with "No voice set".
     */
    @InputOutputArg(getIndex = 1)
    private String voice;
    /**
     * Sound stream passed to the speech request and to the audio focus request; null is passed on
     * unchanged.
     */
    @InputOutputArg(getIndex = 2)
    private Integer stream;
    /**
     * Execute subtracts 20 from this value, so 0 to 40 maps to -20 to 20 and values outside that
     * range are clamped.
     */
    @InputOutputArg(getIndex = 3)
    private Integer pitch;
    /**
     * Speed in eighths: 8 gives factor 1.0 and 16 gives 2.0.
     */
    @InputOutputArg(getIndex = 4)
    private Integer speed;
    /**
     * Only Boolean.TRUE makes the run return before the speech ends; null behaves as false.
     */
    @InputOutputArg(getIndex = 5)
    private Boolean continueImmediately;
    /**
     * When set, the audio is saved to this path instead of played, and audio focus is not
     * requested.
     */
    @InputOutputArg(getIndex = 6)
    private String file;
    @InputOutputArg(getIndex = 7)
    private String overrideApiKey;


    /**
     * Only Boolean.TRUE requests audio focus before playback; null leaves focus alone.
     */
    @InputOutputArg(getIndex = 8)
    private Boolean respectAudioFocus;

    public SayWavenetInput(String text, String voice, Integer stream, Integer pitch, Integer speed,
                           Boolean continueImmediately, String file, String overrideApiKey,
                           Boolean respectAudioFocus) {
        this.text = text;
        this.voice = voice;
        this.stream = stream;
        this.pitch = pitch;
        this.speed = speed;
        this.continueImmediately = continueImmediately;
        this.file = file;
        this.overrideApiKey = overrideApiKey;
        this.respectAudioFocus = respectAudioFocus;
    }

    public SayWavenetInput(String text, String voice, Integer stream, Integer pitch, Integer speed,
                           Boolean continueImmediately, String file, String overrideApiKey,
                           Boolean respectAudioFocus, int mask, DefaultConstructorMarker marker) {
        // Each mask bit, from 1 for text up to 0x100 for respectAudioFocus, replaces one argument
        // with null. Mask 0x41 nulls text and file, and 511 nulls all nine.
        this((mask & 1) != 0 ? (String) null : text, (mask & 2) != 0 ? (String) null : voice,
                (mask & 4) != 0 ? (Integer) null : stream, (mask & 8) != 0 ? (Integer) null : pitch,
                (mask & 0x10) != 0 ? (Integer) null : speed, (mask & 0x20) != 0 ? (Boolean) null : continueImmediately,
                (mask & 0x40) != 0 ? (String) null : file, (mask & 0x80) != 0 ? (String) null : overrideApiKey,
                (mask & 0x100) != 0 ? (Boolean) null : respectAudioFocus);
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final String getVoice() {
        return voice;
    }

    public final void setVoice(String voice) {
        this.voice = voice;
    }

    public final Integer getStream() {
        return stream;
    }

    public final void setStream(Integer stream) {
        this.stream = stream;
    }

    public final Integer getPitch() {
        return pitch;
    }

    public final void setPitch(Integer pitch) {
        this.pitch = pitch;
    }

    public final Integer getSpeed() {
        return speed;
    }

    public final void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public final Boolean getContinueImmediately() {
        return continueImmediately;
    }

    public final void setContinueImmediately(Boolean continueImmediately) {
        this.continueImmediately = continueImmediately;
    }

    public final String getFile() {
        return file;
    }

    public final void setFile(String file) {
        this.file = file;
    }

    @Override
    public String getOverrideApiKey() {
        return overrideApiKey;
    }

    public void setOverrideApiKey(String overrideApiKey) {
        this.overrideApiKey = overrideApiKey;
    }

    public final Boolean getRespectAudioFocus() {
        return respectAudioFocus;
    }

    public final void setRespectAudioFocus(Boolean respectAudioFocus) {
        this.respectAudioFocus = respectAudioFocus;
    }


    public SayWavenetInput() {
        this((String) null, (String) null, (Integer) null, (Integer) null, (Integer) null, (Boolean) null, (String) null, (String) null, (Boolean) null, 511, null);
    }

}
