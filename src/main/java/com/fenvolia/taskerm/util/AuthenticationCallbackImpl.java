/*
 * Routes BiometricPrompt callbacks into the shared attempt bookkeeping. Errors end the wait.
 * Failed matches and help messages are recorded as recoverable, so the prompt keeps going until
 * the attempt limit. Success is handed to AttemptResultSubscriber. Null messages fall back to a
 * localized unknown word or to fixed text.
 */
package com.fenvolia.taskerm.util;

import android.hardware.biometrics.BiometricPrompt;

import net.ixletro.android.taskerm.R;

import io.reactivex.subjects.SingleSubject;

public final class AuthenticationCallbackImpl extends BiometricPrompt.AuthenticationCallback {
    final AttemptFailureHandler handler;
    final SingleSubject subject;
    final StringResolver resolver;
    final AttemptResultSubscriber resultSubscriber;

    /**
     * Errors are final, and the message is the system text or, when that is null, the resolved
     * unknown string.
     */
    @Override
    public void onAuthenticationError(int code, final CharSequence errString) {
        handler.recordAttempt(
                subject,
                (errString != null ? errString.toString() : null) != null ? (errString != null ? errString.toString() : null) : resolver.getString(R.string.word_unknown),
                false
        );
    }

    /**
     * A non-matching biometric counts toward the limit but does not complete the wait by itself.
     */
    @Override
    public void onAuthenticationFailed() {
        handler.recordAttempt(
                subject,
                "Not Recognized",
                true
        );
    }

    @Override
    public void onAuthenticationHelp(int code, final CharSequence helpString) {
        handler.recordAttempt(
                subject,
                (helpString != null ? helpString.toString() : null) != null ? (helpString != null ? helpString.toString() : null) : "Something's wrong with the fingerprint sensor",
                true
        );
    }

    /**
     * The AuthenticationResult itself is ignored, and only the fact of success is recorded.
     */
    @Override
    public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
        resultSubscriber.attachResult(subject);
    }

    AuthenticationCallbackImpl(AttemptFailureHandler handler, SingleSubject subject, StringResolver resolver, AttemptResultSubscriber resultSubscriber) {
        this.handler = handler;
        this.subject = subject;
        this.resolver = resolver;
        this.resultSubscriber = resultSubscriber;
    }
}
