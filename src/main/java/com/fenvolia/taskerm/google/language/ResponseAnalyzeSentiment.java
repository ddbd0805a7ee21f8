/*
 * Models a sentiment analysis reply: the detected language, an array of sentences each pairing a
 * text span with its sentiment, and a sentiment for the whole document that reuses the nested
 * Sentiment type. Every field at every level is final and nullable. Each no-argument constructor
 * nulls all of its fields through a mask with one bit per argument: 3 for two fields, 7 for three.
 */
package com.fenvolia.taskerm.google.language;

import android.support.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class ResponseAnalyzeSentiment {
    private final Sentence.Sentiment documentSentiment;
    private final String language;
    private final Sentence[] sentences;

    @Keep
    public static final class Sentence {
        private final Sentiment sentiment;
        private final TextSpan text;

        @Keep
        public static final class TextSpan {
            /**
             * Integer rather than int, so a missing offset stays null instead of reading as 0.
             */
            private final Integer beginOffset;
            private final String content;

            public TextSpan() {
                this(null, null, 3, null);
            }

            public TextSpan(Integer beginOffset, String content) {
                this.beginOffset = beginOffset;
                this.content = content;
            }

            // Each bit set in mask replaces the matching argument with null.
            public TextSpan(Integer beginOffset, String content, int mask, DefaultConstructorMarker marker) {
                this((mask & 1) != 0 ? null : beginOffset, (mask & 2) != 0 ? null : content);
            }

            public final Integer getBeginOffset() {
                return this.beginOffset;
            }

            public final String getContent() {
                return this.content;
            }
        }

        @Keep
        public static final class Sentiment {
            /**
             * Float rather than float, so a missing score or magnitude stays null. These raw
             * values are separate from the integer scores held by OutputAnalyzeSentiment.
             */
            private final Float magnitude;
            private final Float score;

            public Sentiment() {
                this(null, null, 3, null);
            }

            /**
             * Parameters come score first, then magnitude, which is the reverse of the field
             * declaration order, so positional callers must follow this signature.
             */
            public Sentiment(Float score, Float magnitude) {
                this.score = score;
                this.magnitude = magnitude;
            }

            // Each bit set in mask replaces the matching argument with null.
            public Sentiment(Float score, Float magnitude, int mask, DefaultConstructorMarker marker) {
                this((mask & 1) != 0 ? null : score, (mask & 2) != 0 ? null : magnitude);
            }

            public final Float getScore() {
                return this.score;
            }

            public final Float getMagnitude() {
                return this.magnitude;
            }
        }

        public Sentence() {
            this(null, null, 3, null);
        }

        /**
         * Takes the span first and the sentiment second; the masked constructor below uses bit 1
         * for the span and bit 2 for the sentiment.
         */
        public Sentence(TextSpan textSpan, Sentiment sentiment) {
            this.text = textSpan;
            this.sentiment = sentiment;
        }

        // Each bit set in mask replaces the matching argument with null.
        public Sentence(TextSpan textSpan, Sentiment sentiment, int mask, DefaultConstructorMarker marker) {
            this((mask & 1) != 0 ? null : textSpan, (mask & 2) != 0 ? null : sentiment);
        }

        public final TextSpan getText() {
            return this.text;
        }

        public final Sentiment getSentiment() {
            return this.sentiment;
        }
    }

    public ResponseAnalyzeSentiment() {
        this(null, null, null, 7, null);
    }

    /**
     * The sentences array is kept by reference, so a caller that changes it later also changes
     * what getSentences returns.
     */
    public ResponseAnalyzeSentiment(String language, Sentence[] sentences, Sentence.Sentiment documentSentiment) {
        this.language = language;
        this.sentences = sentences;
        this.documentSentiment = documentSentiment;
    }

    // Each bit set in mask replaces the matching argument with null.
    public ResponseAnalyzeSentiment(String language, Sentence[] sentences, Sentence.Sentiment documentSentiment, int mask, DefaultConstructorMarker marker) {
        // Mask 7 nulls all three arguments. Mask 4 alone drops only documentSentiment and keeps
        // language and sentences.
        this((mask & 1) != 0 ? null : language, (mask & 2) != 0 ? null : sentences, (mask & 4) != 0 ? null : documentSentiment);
    }

    public final String getLanguage() {
        return this.language;
    }

    public final Sentence[] getSentences() {
        return this.sentences;
    }

    public final Sentence.Sentiment getDocumentSentiment() {
        return this.documentSentiment;
    }
}
