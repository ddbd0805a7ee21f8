package com.fenvolia.taskerm.google.speechtotext;

import android.support.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Kept so that the field names match the JSON keys when the response is read back into this type.
 */
@Keep
public final class ResponseRecognize {

    @Keep
    public static final class SpeechRecognitionResult {

        @Keep
        public static final class SpeechRecognitionAlternative {

            /**
             * Kept so the word timing fields bind to their JSON keys.
             */
            @Keep
            public static final class WordInfo {
                /**
                 * Time offset relative to the beginning of the audio,
                 * and corresponding to the end of the spoken word.
                 */
                private final String endTime;
                /**
                 * Time offset relative to the beginning of the audio,
                 * and corresponding to the start of the spoken word.
                 */
                private final String startTime;
                /**
                 * The word corresponding to this set of information.
                 */
                private final String word;

                public final String getEndTime() {
                    return endTime;
                }

                public final String getStartTime() {
                    return startTime;
                }

                public final String getWord() {
                    return word;
                }

                public WordInfo(String endTime, String startTime, String word) {
                    this.endTime = endTime;
                    this.startTime = startTime;
                    this.word = word;
                }

                public WordInfo() {
                    // Mask 7 sets bits 0 to 2, which nulls endTime, startTime and word.
                    this(null, null, null, 7, null);
                }

                // Each set bit in the mask replaces the matching argument with null.
                public WordInfo(String endTime, String startTime, String word, int i, DefaultConstructorMarker defaultConstructorMarker) {
                    // Bits in parameter order: 1 endTime, 2 startTime, 4 word.
                    this((i & 1) != 0 ? (String) null : endTime, (i & 2) != 0 ? (String) null : startTime, (i & 4) != 0 ? (String) null : word);
                }
            }

            /**
             * Transcript text representing the words that the user spoke.
             */
            private final String transcript;
            /**
             * Word-specific information for each recognized word.
             */
            private final WordInfo[] words;
            /**
             * The confidence estimate between 0.0 and 1.0.
             */
            private final Float confidence;

            public final String getTranscript() {
                return transcript;
            }

            public final WordInfo[] getWords() {
                return words;
            }

            public final Float getConfidence() {
                return confidence;
            }

            /**
             * The constructor takes confidence first, which is not the order the fields are
             * declared in; the mask bits follow the parameter order.
             */
            public SpeechRecognitionAlternative(Float confidence, String transcript, WordInfo[] words) {
                this.confidence = confidence;
                this.transcript = transcript;
                this.words = words;
            }

            public SpeechRecognitionAlternative() {
                // Mask 7 leaves confidence, transcript and words all null.
                this(null, null, null, 7, null);
            }

            // Each set bit in the mask replaces the matching argument with null.
            public SpeechRecognitionAlternative(Float confidence, String transcript, WordInfo[] words, int i, DefaultConstructorMarker defaultConstructorMarker) {
                this((i & 1) != 0 ? (Float) null : confidence, (i & 2) != 0 ? (String) null : transcript, (i & 4) != 0 ? (WordInfo[]) null : words);
            }
        }

        /**
         * One or more recognition hypotheses.
         */
        private final SpeechRecognitionAlternative[] alternatives;
        /**
         * For multi-channel audio, this is the channel number corresponding to the
         * recognized result for the audio from that channel.
         */
        private final Integer channelTag;

        public final Integer getChannelTag() {
            return channelTag;
        }

        public final SpeechRecognitionAlternative[] getAlternatives() {
            return alternatives;
        }

        public SpeechRecognitionResult(Integer channelTag, SpeechRecognitionAlternative[] alternatives) {
            this.channelTag = channelTag;
            this.alternatives = alternatives;
        }

        public SpeechRecognitionResult() {
            // Mask 3 nulls both channelTag and alternatives.
            this(null, null, 3, null);
        }

        // Each set bit in the mask replaces the matching argument with null.
        public SpeechRecognitionResult(Integer channelTag, SpeechRecognitionAlternative[] alternatives, int i, DefaultConstructorMarker defaultConstructorMarker) {
            this((i & 1) != 0 ? (Integer) null : channelTag, (i & 2) != 0 ? (SpeechRecognitionAlternative[]) null : alternatives);
        }

    }

    /**
     * Sequential list of transcription results corresponding to
     * sequential portions of audio.
     */
    private final SpeechRecognitionResult[] results;

    public final SpeechRecognitionResult[] getResults() {
        return results;
    }

    public ResponseRecognize(SpeechRecognitionResult[] results) {
        this.results = results;
    }

    public ResponseRecognize() {
        // Mask 1 leaves results null rather than an empty array.
        this(null, 1, null);
    }

    // Each set bit in the mask replaces the matching argument with null.
    public ResponseRecognize(SpeechRecognitionResult[] results, int i, DefaultConstructorMarker defaultConstructorMarker) {
        this((i & 1) != 0 ? (SpeechRecognitionResult[]) null : results);
    }

}
