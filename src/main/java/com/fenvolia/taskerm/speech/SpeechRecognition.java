/*
 * Runs Android speech recognition and returns the ranked candidates as an RxJava Single.
 * recognizeWithArgs picks one of two paths: launching the system recognition activity through an
 * Intent and parsing the returned extras, or driving a SpeechRecognizer directly and bridging its
 * listener callbacks into a SingleSubject. Both paths build their request with
 * RecognitionArgs.buildIntent and convert raw strings and scores through
 * SpeechResults.fromResults. Progress and error strings from the recognizer path are passed to the
 * optional callback given to the constructor.
 */
package com.fenvolia.taskerm.speech;

import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.subjects.SingleSubject;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ScreenState;
import com.fenvolia.taskerm.util.SystemUtilsKt;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.io.Serializable;
import java.util.ArrayList;

public final class SpeechRecognition {
    private final Context context;
    private final Function1<String, Unit> onResult;

    /**
     * Static accessors let the anonymous listener and lambdas below reach the context and the
     * message callback.
     */
    public static final Context getContext(SpeechRecognition speechRecognition) {
        return speechRecognition.context;
    }

    public static final void reportMessage(SpeechRecognition speechRecognition, String msg) {
        speechRecognition.invokeCallback(msg);
    }

    /**
     * Messages are dropped when no callback was supplied.
     */
    private final void invokeCallback(String msg) {
        Function1<String, Unit> callback = this.onResult;
        if (callback != null) {
            callback.invoke(msg);
        }
    }

    // Uses the recognition dialog when allowed and the screen is on, otherwise a background recognizer.
    public final Single<RecognizedSpeeches> recognizeWithArgs(ExtendedRecognitionArgs args) {
        // For example, onlineRequired=true always takes the recognizer path, and
        // onlineRequired=false with the screen off also does; only false with the screen on uses
        // the dialog.
        return !args.isOnlineRequired() && new ScreenState(this.context).isScreenOn() ? this.recognizeWithIntent(args)
                : this.recognizeWithRecognizer(args);
    }

    /**
     * Starts the recognition activity for a result and maps the returned Intent to candidates; an
     * exception thrown while parsing ends the Single with that error.
     */
    public final Single<RecognizedSpeeches> recognizeWithIntent(final RecognitionArgs args) {
        return TaskerExtensions.runForResult(args.buildIntent(), this.context).map(new Function<Intent, RecognizedSpeeches>() {
            @Override
            public RecognizedSpeeches apply(Intent intent) {
                return this.parseResults(intent);
            }


            private RecognizedSpeeches parseResults(Intent it) {
                // Stays null when the confidence extra is absent or cannot be read, in which case
                // every candidate gets confidence 0.
                Object scores = null;

                ArrayList<String> text;
                // A failure reading the extra is treated the same as a missing one, producing the
                // no-results error below.
                try {
                    text = it.getStringArrayListExtra("android.speech.extra.RESULTS");
                } catch (Throwable e) {
                    text = null;
                }

                if (text == null) {
                    throw new RuntimeException("Could not get text from speech: no results");
                } else {
                    try {
                        scores = it.getFloatArrayExtra("android.speech.extra.CONFIDENCE_SCORES");
                    } catch (Throwable e) {
                    }

                    // maxResults caps how many candidates are kept; null allows up to 9999.
                    return SpeechResults.fromResults(text, (float[]) scores, args.getMaxResults());
                }
            }
        });
    }

    /**
     * Creates, starts and tears down a SpeechRecognizer for one recognition. The returned Single
     * finishes when the listener calls onResults or a non-ignored onError; the recognizer start is
     * scheduled as soon as this method runs, not when the Single is subscribed.
     */
    public final Single<RecognizedSpeeches> recognizeWithRecognizer(final RecognitionArgs args) {
        final SingleSubject<RecognizedSpeeches> result = SingleSubject.create();
        // Start time used to ignore an early no-match error.
        final long startTime = SystemUtilsKt.getCurrentTimeMillis();
        final RecognitionListener listener = new RecognitionListener() {
            public void onReadyForSpeech(Bundle params) {
                SpeechRecognition.reportMessage(SpeechRecognition.this, "onReadyForSpeech");
            }

            public void onBeginningOfSpeech() {
                SpeechRecognition.reportMessage(SpeechRecognition.this, "onBeginningOfSpeech");
            }

            public void onBufferReceived(byte[] buffer) {
            }

            public void onEndOfSpeech() {
                SpeechRecognition.reportMessage(SpeechRecognition.this, "onEndOfSpeech");
            }

            public void onError(int error) {
                SpeechRecognition.reportMessage(SpeechRecognition.this, "Error: " + error);
                // A no-match error (code 7) within 500 ms of starting is only logged and the
                // Single stays pending for a later callback; e.g. at 300 ms it is ignored, at 600
                // ms it is posted as an error.
                if (error == 7 && SystemUtilsKt.getCurrentTimeMillis() - startTime < 500L) {
                    SpeechRecognition.reportMessage(SpeechRecognition.this, "ERROR_NO_MATCH too soon. Ignoring.");
                } else {
                    RxUtils.postError(result, "Error recognizing speech: " + this.getErrorMessage(error));
                }

            }


            public void onPartialResults(Bundle partialResults) {
            }

            public void onResults(Bundle bundle) {
                ArrayList<String> resultsList = this.getResultsList(bundle);
                // A missing or unreadable results list becomes an error rather than an empty
                // success.
                if (resultsList == null) {
                    RxUtils.postError(result, "Could not get text from speech: no results");
                } else {
                    // Confidence scores may be null here; SpeechResults then assigns 0 to each
                    // candidate.
                    result.onSuccess(SpeechResults.fromResults(resultsList, this.getConfidenceScores(bundle),
                            args.getMaxResults()));
                }

            }

            public void onEvent(int type, Bundle params) {
                SpeechRecognition.reportMessage(SpeechRecognition.this, "onEvent: " + type);
            }

            public void onRmsChanged(float rmsdB) {
            }

            // A null bundle or missing key yields null; the lookup runs inside
            // TaskerExtensions.tryOrNull with null as the fallback.
            private final ArrayList<String> getResultsList(final Bundle bundle) {
                return TaskerExtensions.tryOrNull(null,
                        () -> bundle != null ? bundle.getStringArrayList("results_recognition") : null);
            }

            private final float[] getConfidenceScores(final Bundle bundle) {
                return TaskerExtensions.tryOrNull(null,
                        () -> bundle != null ? bundle.getFloatArray("confidence_scores") : null);
            }

            // Maps SpeechRecognizer error constants to readable text; any code not listed becomes
            // Unknown Error.
            private final String getErrorMessage(int error) {
                String message;
                switch (error) {
                    case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                        message = "Network operation timed out";
                        break;
                    case SpeechRecognizer.ERROR_NETWORK:
                        message = "Other network related errors";
                        break;
                    case SpeechRecognizer.ERROR_AUDIO:
                        message = "Audio recording error";
                        break;
                    case SpeechRecognizer.ERROR_SERVER:
                        message = "Server sends error status";
                        break;
                    case SpeechRecognizer.ERROR_CLIENT:
                        message = "Other client side errors";
                        break;
                    case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                        message = "No speech input";
                        break;
                    case SpeechRecognizer.ERROR_NO_MATCH:
                        message = "No recognition result matched";
                        break;
                    case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                        message = "RecognitionService busy";
                        break;
                    case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                        message = "Insufficient permissions";
                        break;
                    default:
                        message = "Unknown Error";
                }

                return message;
            }
        };
        // A Ref holder lets the main-thread lambda publish the recognizer to the cleanup action;
        // it is null until that lambda has run, and cleanup skips a null recognizer.
        final Ref.ObjectRef<SpeechRecognizer> recognizerRef = new Ref.ObjectRef<>();
        recognizerRef.element = null;
        // The recognizer has to be created and started on the main thread.
        RxUtils.runOnMainThread((Function0<Unit>) () -> {
            SpeechRecognizer recognizer = SpeechRecognizer.createSpeechRecognizer(SpeechRecognition.getContext(SpeechRecognition.this));
            recognizer.setRecognitionListener(listener);
            recognizer.startListening(args.buildIntent());
            recognizerRef.element = recognizer;
            return Unit.INSTANCE;
        });
        // Cleanup runs once the Single terminates or its subscriber disposes. Clearing the
        // listener first stops further callbacks from reaching this listener before the recognizer
        // is stopped, cancelled and destroyed.
        Single<RecognizedSpeeches> speeches = result.doFinally(new Action() {
            @Override
            public final void run() {
                SpeechRecognizer recognizer = recognizerRef.element;
                if (recognizer != null) {
                    try {
                        recognizer.setRecognitionListener(null);
                        recognizer.stopListening();
                        recognizer.cancel();
                        recognizer.destroy();
                    } catch (Throwable e) {
                        // Teardown failures are only reported as messages, so they never change
                        // the Single's outcome.
                        SpeechRecognition.reportMessage(SpeechRecognition.this, "Error disposing speechRecognizer: " + e);
                    }
                }
            }
        });
        return speeches;
    }

    public SpeechRecognition(Context context, Function1<? super String, Unit> onResult) {
        this.context = context;
        this.onResult = (Function1<String, Unit>) onResult;
    }

    /**
     * Request settings shared by both recognition paths; buildIntent turns them into the
     * RECOGNIZE_SPEECH intent and getMaxResults also caps the parsed candidates.
     */
    public static class RecognitionArgs {
        private final Context context;
        private final String prompt;
        private final Integer maxResults;
        private final LanguageModel model;
        private final String language;

        public final Integer getMaxResults() {
            return this.maxResults;
        }

        /**
         * A null model yields a null model extra; the throw is reached only by an enum constant
         * not covered here.
         */
        private final String getModelName() {
            String model;
            if (this.model == null) {
                model = null;
            } else {
                switch (this.model) {
                    case FreeForm:
                        model = "free_form";
                        break;
                    case WebSearch:
                        model = "web_search";
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
            }

            return model;
        }

        /**
         * maxResults is cast to Serializable so a null Integer still selects a putExtra overload;
         * the language extra is added only when non-empty.
         */
        public final Intent buildIntent() {
            Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            intent.putExtra("calling_package", this.context.getPackageName());
            intent.putExtra("android.speech.extra.PROMPT", this.prompt);
            intent.putExtra("android.speech.extra.MAX_RESULTS", (Serializable) this.maxResults);
            intent.putExtra("android.speech.extra.LANGUAGE_MODEL", this.getModelName());
            if (!TextUtils.isEmpty(this.language)) {
                intent.putExtra("android.speech.extra.LANGUAGE", this.language);
            }

            return intent;
        }

        public RecognitionArgs(Context context, String prompt, Integer maxResults,
                               LanguageModel model, String language) {
            this.context = context;
            this.prompt = prompt;
            this.maxResults = maxResults;
            this.model = model;
            this.language = language;
        }


    }

    /**
     * Recognition models; getModelName maps each to the extra value sent in the intent.
     */
    public static enum LanguageModel {
        FreeForm,
        WebSearch;

        private LanguageModel() {
        }


    }

    /**
     * Adds the onlineRequired flag, which only recognizeWithArgs reads to force the recognizer
     * path.
     */
    public static final class ExtendedRecognitionArgs extends RecognitionArgs {
        private final boolean onlineRequired;

        public final boolean isOnlineRequired() {
            return this.onlineRequired;
        }

        public ExtendedRecognitionArgs(Context context, String prompt,
                                       Integer maxResults, LanguageModel model, String language, boolean onlineRequired) {
            super(context, prompt, maxResults, model, language);

            this.onlineRequired = onlineRequired;
        }


    }
}
