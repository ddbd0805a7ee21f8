/*
 * Converts raw recognition strings and an optional confidence array into a RecognizedSpeeches
 * list, pairing each string with the score at the same index.
 */
package com.fenvolia.taskerm.speech;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.util.Iterator;
import java.util.List;

public final class SpeechResults {
    public static final RecognizedSpeeches fromResults(List results, float[] confidenceScores, Integer maxResults) {
        return buildRecognizedSpeeches(results, confidenceScores, maxResults);
    }

    private static final RecognizedSpeeches buildRecognizedSpeeches(List<String> results, float[] confidenceScores, Integer maxResults) {
        RecognizedSpeeches speeches = new RecognizedSpeeches();

        int index = 0;
        // Keeps at most maxResults items, or 9999 when null; e.g. 5 strings with maxResults 3
        // yield the first 3.
        Iterator iterator = CollectionsKt.take((Iterable) results, maxResults != null ? maxResults.intValue() : 9999).iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            Float confidence;
            if (confidenceScores != null) {
                // Scores are matched by position; a shorter array leaves the rest at 0, e.g. 3
                // strings with 2 scores give the third confidence 0.
                Float score = ArraysKt.getOrNull(confidenceScores, index);
                confidence = score != null ? score : 0.0F;
            } else {
                confidence = 0.0F;
            }

            speeches.add(new RecognizedSpeech((String) item, confidence.floatValue()));
            index++;
        }

        return speeches;
    }
}
