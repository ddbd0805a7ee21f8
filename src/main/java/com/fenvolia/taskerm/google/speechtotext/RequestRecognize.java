package com.fenvolia.taskerm.google.speechtotext;

import android.support.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * Holder for the nested request types of a recognize call. It has no state of its own; the types
 * inside it carry the data.
 */
public final class RequestRecognize {

    /**
     * Kept from shrinking and renaming so that the field names survive and still match the JSON
     * keys of the request body.
     */
    @Keep
    public static final class RecognitionAudio {

        /**
         * The audio data bytes encoded as specified in
         * `RecognitionConfig`.
         */
        private final String content;

        /**
         * URI that points to a file that contains audio data bytes as specified in
         * `RecognitionConfig`.
         */
        private final String uri;

        public final String getContent() {
            return content;
        }

        public final String getUri() {
            return uri;
        }

        public RecognitionAudio(String content, String uri) {
            this.content = content;
            this.uri = uri;
        }

        public RecognitionAudio() {
            // Mask 3 sets bits 0 and 1, so both content and uri start as null; a caller is
            // expected to fill exactly the one it uses.
            this(null, null, 3, null);
        }

        // Each set bit in the mask replaces the matching argument with null.
        public RecognitionAudio(String content, String uri, int i, DefaultConstructorMarker defaultConstructorMarker) {
            // Bit 0 (value 1) clears content and bit 1 (value 2) clears uri. For example, mask 2
            // keeps the given content and drops the uri.
            this((i & 1) != 0 ? (String) null : content, (i & 2) != 0 ? (String) null : uri);
        }
    }

    /**
     * All fields are nullable boxed types, so an unset option can be left out of the request
     * instead of being sent as zero or false.
     */
    @Keep
    public static final class RecognitionConfig {
        /**
         * Constant names are sent as the encoding value, so renaming a constant changes what goes
         * on the wire.
         */
        @Keep
        public enum Encoding {
            /**
             * Not specified.
             */
            ENCODING_UNSPECIFIED("Not specified."),

            /**
             * Uncompressed 16-bit signed little-endian samples (Linear PCM).
             */
            LINEAR16("Uncompressed 16-bit signed little-endian samples (Linear PCM)."),

            /**
             * `FLAC` (Free Lossless Audio
             * Codec) is the recommended encoding because it is
             * lossless--therefore recognition is not compromised--and
             * requires only about half the bandwidth of `LINEAR16`. `FLAC` stream
             * encoding supports 16-bit and 24-bit samples, however, not all fields
             * in `STREAMINFO` are supported.
             */
            FLAC("`FLAC` (Free Lossless AudioCodec) is the recommended encoding because it islossless--therefore recognition is not compromised--and requires only about half the bandwidth of `LINEAR16`. `FLAC` stream encoding supports 16-bit and 24-bit samples, however, not all fields in `STREAMINFO` are supported."),

            /**
             * 8-bit samples that compand 14-bit audio samples using G.711 PCMU/mu-law.
             */
            MULAW("8-bit samples that compand 14-bit audio samples using G.711 PCMU/mu-law."),

            /**
             * Adaptive Multi-Rate Narrowband codec. `sample_rate_hertz` must be 8000.
             */
            AMR("Adaptive Multi-Rate Narrowband codec. `sample_rate_hertz` must be 8000."),

            /**
             * Adaptive Multi-Rate Wideband codec. `sample_rate_hertz` must be 16000.
             */
            AMR_WB("Adaptive Multi-Rate Wideband codec. `sample_rate_hertz` must be 16000."),

            /**
             * Opus encoded audio frames in Ogg container. `sample_rate_hertz` must be one
             * of 8000, 12000, 16000, 24000, or 48000.
             */
            OGG_OPUS("Opus encoded audio frames in Ogg container ([OggOpus](https://wiki.xiph.org/OggOpus)). `sample_rate_hertz` must be one of 8000, 12000, 16000, 24000, or 48000."),

            /**
             * Speex encoding with a header byte in each block, as in MIME type
             * `audio/x-speex-with-header-byte`. Only Speex
             * wideband is supported. `sample_rate_hertz` must be 16000.
             */
            SPEEX_WITH_HEADER_BYTE("Although the use of lossy encodings is not recommended, if a very low bitrate encoding is required, `OGG_OPUS` is highly preferred over Speex encoding. The [Speex](https://speex.org/)  encoding supported by Cloud Speech API has a header byte in each block, as in MIME type `audio/x-speex-with-header-byte`. It is a variant of the RTP Speex encoding defined in [RFC 5574](https://tools.ietf.org/html/rfc5574). The stream is a sequence of blocks, one block per RTP packet. Each block starts with a byte containing the length of the block, in bytes, followed by one or more frames of Speex data, padded to an integral number of bytes (octets) as specified in RFC 5574. In other words, each RTP header is replaced with a single byte containing the block length. Only Speex wideband is supported. `sample_rate_hertz` must be 16000.");

            private final String description;

            /**
             * The description is always a non-null literal here; the check throws if a null is
             * passed in.
             */
            Encoding(final String description) {
                // Rejects a null description at construction, so getDescription never returns
                // null.
                Intrinsics.checkParameterIsNotNull(description, "description");
                this.description = description;
            }

            public final String getDescription() {
                return this.description;
            }
        }

        /**
         * Type of device the speech was recorded on.
         */
        @Keep
        public enum RecordingDeviceType {
            /**
             * The recording device is unknown.
             */
            RECORDING_DEVICE_TYPE_UNSPECIFIED("The recording device is unknown."),
            /**
             * Speech was recorded on a smartphone.
             */
            SMARTPHONE("Speech was recorded on a smartphone."),
            /**
             * Speech was recorded using a personal computer or tablet.
             */
            PC("Speech was recorded using a personal computer or tablet."),
            /**
             * Speech was recorded over a phone line.
             */
            PHONE_LINE("Speech was recorded over a phone line."),
            /**
             * Speech was recorded in a vehicle.
             */
            VEHICLE("Speech was recorded in a vehicle."),
            /**
             * Speech was recorded outdoors.
             */
            OTHER_OUTDOOR_DEVICE("Speech was recorded outdoors."),
            /**
             * Speech was recorded indoors.
             */
            OTHER_INDOOR_DEVICE("Speech was recorded indoors.");

            private final String description;

            RecordingDeviceType(final String description) {
                Intrinsics.checkParameterIsNotNull(description, "description");
                this.description = description;
            }

            public final String getDescription() {
                return this.description;
            }
        }

        /**
         * Original media types
         */
        @Keep
        public enum OriginalMediaType {
            /**
             * Unknown original media type.
             */
            ORIGINAL_MEDIA_TYPE_UNSPECIFIED("Unknown original media type."),
            /**
             * The speech data is an audio recording.
             */
            AUDIO("The speech data is an audio recording."),
            /**
             * The speech data originally recorded on a video.
             */
            VIDEO("The speech data originally recorded on a video.");

            private final String description;

            OriginalMediaType(final String description) {
                Intrinsics.checkParameterIsNotNull(description, "description");
                this.description = description;
            }

            public final String getDescription() {
                return this.description;
            }
        }

        /**
         * Distance between the speaker and the microphone.
         */
        @Keep
        public enum MicrophoneDistance {
            /**
             * Audio type is not known.
             */
            MICROPHONE_DISTANCE_UNSPECIFIED("Audio type is not known."),
            /**
             * The audio was captured from a closely placed microphone. Eg. phone,
             * dictaphone, or handheld microphone. Generally if there speaker is within
             * 1 meter of the microphone.
             */
            NEARFIELD("The audio was captured from a closely placed microphone. Eg. phone,dictaphone, or handheld microphone. Generally if there speaker is within1 meter of the microphone."),
            /**
             * The speaker if within 3 meters of the microphone.
             */
            MIDFIELD("The speaker if within 3 meters of the microphone."),
            /**
             * The speaker is more than 3 meters away from the microphone.
             */
            FARFIELD("The speaker is more than 3 meters away from the microphone.");

            private final String description;

            MicrophoneDistance(String description) {
                Intrinsics.checkParameterIsNotNull(description, "description");
                this.description = description;
            }

            public final String getDescription() {
                return this.description;
            }
        }

        /**
         * Use case categories that the audio recognition request can be described as.
         */
        @Keep
        public enum InteractionType {
            /**
             * Use case is either unknown or is something other than one of the other
             * values below.
             */
            INTERACTION_TYPE_UNSPECIFIED("Use case is either unknown or is something other than one of the othervalues below."),
            /**
             * Multiple people in a conversation or discussion. For example in a
             * meeting with two or more people actively participating. Typically
             * all the primary people speaking would be in the same room (if not,
             * see PHONE_CALL)
             */
            DISCUSSION("Multiple people in a conversation or discussion. For example in ameeting with two or more people actively participating. Typically all the primary people speaking would be in the same room (if not, see PHONE_CALL)"),
            /**
             * One or more persons lecturing or presenting to others, mostly
             * uninterrupted.
             */
            PRESENTATION("One or more persons lecturing or presenting to others, mostly uninterrupted."),
            /**
             * A phone-call or video-conference in which two or more people, who are
             * not in the same room, are actively participating.
             */
            PHONE_CALL("A phone-call or video-conference in which two or more people, who are not in the same room, are actively participating."),
            /**
             * A recorded message intended for another person to listen to.
             */
            VOICEMAIL("A recorded message intended for another person to listen to."),
            /**
             * Professionally produced audio (eg. TV Show, Podcast).
             */
            PROFESSIONALLY_PRODUCED("Professionally produced audio (eg. TV Show, Podcast)."),
            /**
             * Transcribe spoken questions and queries into text.
             */
            VOICE_SEARCH("Transcribe spoken questions and queries into text."),
            /**
             * Transcribe voice commands, such as for controlling a device.
             */
            VOICE_COMMAND("Transcribe voice commands, such as for controlling a device."),
            /**
             * Transcribe speech to text to create a written document, such as a
             * text-message, email or report.
             */
            DICTATION("Transcribe speech to text to create a written document, such as a text-message, email or report.");

            private final String description;

            InteractionType(String description) {
                Intrinsics.checkParameterIsNotNull(description, "description");
                this.description = description;
            }

            public final String getDescription() {
                return this.description;
            }
        }

        /**
         * Optional description of where the audio came from. Every field may be null.
         */
        @Keep
        public static final class RecognitionMetadata {
            private final String audioTopic;
            private final InteractionType interactionType;
            private final MicrophoneDistance microphoneDistance;
            private final String obfuscatedId;
            private final OriginalMediaType originalMediaType;
            private final String originalMimeType;
            /**
             * Boxed so that null means not given rather than code zero.
             */
            private final Integer industryNaicsCodeOfAudio;
            private final RecordingDeviceType recordingDeviceType;
            private final String recordingDeviceName;

            public final InteractionType getInteractionType() {
                return interactionType;
            }

            public final String getAudioTopic() {
                return audioTopic;
            }

            public final String getOriginalMimeType() {
                return originalMimeType;
            }

            public final String getRecordingDeviceName() {
                return recordingDeviceName;
            }

            public final MicrophoneDistance getMicrophoneDistance() {
                return microphoneDistance;
            }

            public final Integer getIndustryNaicsCodeOfAudio() {
                return industryNaicsCodeOfAudio;
            }

            public final OriginalMediaType getOriginalMediaType() {
                return originalMediaType;
            }

            public final RecordingDeviceType getRecordingDeviceType() {
                return recordingDeviceType;
            }

            public final String getObfuscatedId() {
                return obfuscatedId;
            }

            public RecognitionMetadata(
                    final InteractionType interactionType,
                    final String audioTopic,
                    final String originalMimeType,
                    final String recordingDeviceName,
                    final MicrophoneDistance microphoneDistance,
                    final Integer industryNaicsCodeOfAudio,
                    final OriginalMediaType originalMediaType,
                    final RecordingDeviceType recordingDeviceType,
                    final String obfuscatedId) {
                this.interactionType = interactionType;
                this.audioTopic = audioTopic;
                this.originalMimeType = originalMimeType;
                this.recordingDeviceName = recordingDeviceName;
                this.microphoneDistance = microphoneDistance;
                this.industryNaicsCodeOfAudio = industryNaicsCodeOfAudio;
                this.originalMediaType = originalMediaType;
                this.recordingDeviceType = recordingDeviceType;
                this.obfuscatedId = obfuscatedId;
            }

            public RecognitionMetadata() {
                // 511 is the nine low bits (2^9 - 1), one for each field, so the no-argument form
                // leaves all nine fields null.
                this(null, null, null, null, null, null, null, null, null, 511, null);
            }

            // Each set bit in the mask replaces the matching argument with null.
            public RecognitionMetadata(InteractionType interactionType, String audioTopic, String originalMimeType, String recordingDeviceName, MicrophoneDistance microphoneDistance, Integer industryNaicsCodeOfAudio, OriginalMediaType originalMediaType, RecordingDeviceType recordingDeviceType, String obfuscatedId, int i, DefaultConstructorMarker defaultConstructorMarker) {
                this((i & 1) != 0 ? (InteractionType) null : interactionType, (i & 2) != 0 ? (String) null : audioTopic, (i & 4) != 0 ? (String) null : originalMimeType, (i & 8) != 0 ? (String) null : recordingDeviceName, (i & 16) != 0 ? (MicrophoneDistance) null : microphoneDistance, (i & 32) != 0 ? (Integer) null : industryNaicsCodeOfAudio, (i & 64) != 0 ? (OriginalMediaType) null : originalMediaType, (i & 128) != 0 ? (RecordingDeviceType) null : recordingDeviceType, (i & 256) != 0 ? (String) null : obfuscatedId);
            }
        }

        /**
         * Groups phrase hints. Each phrase is a free-form map, so its keys are passed through
         * unchecked.
         */
        @Keep
        public final static class SpeechContext {
            private final HashMap<String, Object>[] phrases;

            public final HashMap<String, Object>[] getPhrases() {
                return this.phrases;
            }

            public SpeechContext(HashMap<String, Object>[] phrases) {
                this.phrases = phrases;
            }

            public SpeechContext() {
                // Mask 1 clears the only argument, so phrases starts as null rather than as an
                // empty array.
                this(null, 1, null);
            }

            // Each set bit in the mask replaces the matching argument with null.
            public SpeechContext(HashMap[] phrases, int i, DefaultConstructorMarker defaultConstructorMarker) {
                // Uses raw HashMap arrays. The cast to the generic array type is unchecked.
                this((i & 1) != 0 ? (HashMap[]) null : phrases);
            }
        }

        /**
         * The encoding of the audio data sent in the request.
         */
        private final Encoding encoding;
        /**
         * Sample rate in Hertz of the audio data.
         */
        private final Integer sampleRateHertz;
        /**
         * The number of channels in the input audio data.
         */
        private final Integer audioChannelCount;
        /**
         * Whether each channel is recognized separately.
         */
        private final Boolean enableSeparateRecognitionPerChannel;
        /**
         * The language of the supplied audio as a BCP-47 language tag.
         */
        private final String languageCode;
        /**
         * Maximum number of recognition hypotheses to be returned.
         */
        private final Integer maxAlternatives;
        /**
         * Whether profanities are filtered out of the results.
         */
        private final Boolean profanityFilter;
        /**
         * Phrase hints that give context to the speech recognition.
         */
        private final SpeechContext[] speechContexts;
        /**
         * Whether the result includes start and end time offsets for each word.
         */
        private final Boolean enableWordTimeOffsets;
        /**
         * Whether punctuation is added to recognition result hypotheses.
         */
        private final Boolean enableAutomaticPunctuation;
        /**
         * Metadata regarding this request.
         */
        private final RecognitionMetadata metadata;
        /**
         * Which model to select for the given request.
         */
        private final String model;
        /**
         * Whether to use an enhanced model for speech recognition.
         */
        private final Boolean useEnhanced;

        public final Encoding getEncoding() {
            return encoding;
        }

        public final Integer getSampleRateHertz() {
            return sampleRateHertz;
        }

        public final Integer getAudioChannelCount() {
            return audioChannelCount;
        }

        public final Boolean getEnableSeparateRecognitionPerChannel() {
            return enableSeparateRecognitionPerChannel;
        }

        public final String getLanguageCode() {
            return languageCode;
        }

        public final Integer getMaxAlternatives() {
            return maxAlternatives;
        }

        public final Boolean getProfanityFilter() {
            return profanityFilter;
        }

        public final SpeechContext[] getSpeechContexts() {
            return speechContexts;
        }

        public final Boolean getEnableWordTimeOffsets() {
            return enableWordTimeOffsets;
        }

        public final Boolean getEnableAutomaticPunctuation() {
            return enableAutomaticPunctuation;
        }

        public final RecognitionMetadata getMetadata() {
            return metadata;
        }

        public final String getModel() {
            return model;
        }

        public final Boolean getUseEnhanced() {
            return useEnhanced;
        }

        /**
         * The parameter order differs from the field order, and the masked constructor's bits
         * follow this parameter order, not the field order.
         */
        public RecognitionConfig(
                final Boolean enableAutomaticPunctuation,
                final Integer maxAlternatives,
                final Encoding encoding,
                final SpeechContext[] speechContexts,
                final String model,
                final Integer audioChannelCount,
                final Boolean enableWordTimeOffsets,
                final String languageCode,
                final Boolean profanityFilter,
                final Boolean useEnhanced,
                final RecognitionMetadata metadata,
                final Integer sampleRateHertz,
                final Boolean enableSeparateRecognitionPerChannel) {
            this.enableAutomaticPunctuation = enableAutomaticPunctuation;
            this.maxAlternatives = maxAlternatives;
            this.encoding = encoding;
            this.speechContexts = speechContexts;
            this.model = model;
            this.audioChannelCount = audioChannelCount;
            this.enableWordTimeOffsets = enableWordTimeOffsets;
            this.languageCode = languageCode;
            this.profanityFilter = profanityFilter;
            this.useEnhanced = useEnhanced;
            this.metadata = metadata;
            this.sampleRateHertz = sampleRateHertz;
            this.enableSeparateRecognitionPerChannel = enableSeparateRecognitionPerChannel;
        }

        public RecognitionConfig() {
            // 8191 is 2^13 - 1, one bit per parameter, so every option starts null.
            this(null, null, null, null, null, null, null, null, null, null, null, null, null, 8191, null);
        }

        // Each set bit in the mask replaces the matching argument with null.
        public RecognitionConfig(Boolean enableAutomaticPunctuation, Integer maxAlternatives, Encoding encoding, SpeechContext[] speechContexts, String model, Integer audioChannelCount, Boolean enableWordTimeOffsets, String languageCode, Boolean profanityFilter, Boolean useEnhanced, RecognitionMetadata metadata, Integer sampleRateHertz, Boolean enableSeparateRecognitionPerChannel, int i, DefaultConstructorMarker defaultConstructorMarker) {
            // Bit values double in parameter order. For example, 4 clears encoding, 128 clears
            // languageCode and 4096 clears enableSeparateRecognitionPerChannel. Adding a parameter
            // means shifting this mask.
            this((i & 1) != 0 ? (Boolean) null : enableAutomaticPunctuation, (i & 2) != 0 ? (Integer) null : maxAlternatives, (i & 4) != 0 ? (Encoding) null : encoding, (i & 8) != 0 ? (SpeechContext[]) null : speechContexts, (i & 16) != 0 ? (String) null : model, (i & 32) != 0 ? (Integer) null : audioChannelCount, (i & 64) != 0 ? (Boolean) null : enableWordTimeOffsets, (i & 128) != 0 ? (String) null : languageCode, (i & 256) != 0 ? (Boolean) null : profanityFilter, (i & 512) != 0 ? (Boolean) null : useEnhanced, (i & 1024) != 0 ? (RecognitionMetadata) null : metadata, (i & 2048) != 0 ? (Integer) null : sampleRateHertz, (i & 4096) != 0 ? (Boolean) null : enableSeparateRecognitionPerChannel);
        }
    }
}
