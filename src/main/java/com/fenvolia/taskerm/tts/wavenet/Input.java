/*
 * Carries the words to speak as plain text, SSML or both. Neither field is checked for null, and
 * both are passed on as given.
 */
package com.fenvolia.taskerm.tts.wavenet;

import android.support.annotation.Keep;

@Keep
public final class Input {
    private final String ssml;

    public Input(String text, String ssml) {
        this.text = text;
        this.ssml = ssml;
    }

    public final String getSsml() {
        return this.ssml;
    }

    public final String getText() {
        return this.text;
    }

    private final String text;
}
