/*
 * Immutable pair of a recognized text string and its confidence score, one for each speech
 * recognition candidate.
 */
package com.fenvolia.taskerm.speech;

public final class RecognizedSpeech {
    private final String text;

    public RecognizedSpeech(String text, float confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public final String getText() {
        return this.text;
    }

    private final float confidence;

    public final float getConfidence() {
        return this.confidence;
    }


}
