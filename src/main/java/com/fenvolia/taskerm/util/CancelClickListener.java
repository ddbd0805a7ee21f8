/*
 * Handles the prompt's negative button by recording a non-recoverable attempt with the localized
 * cancelled text. That completes the shared subject with the attempts gathered so far.
 */
package com.fenvolia.taskerm.util;

import android.content.DialogInterface;

import net.ixletro.android.taskerm.R;

import io.reactivex.subjects.SingleSubject;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final AttemptFailureHandler handler;
    final SingleSubject subject;
    final StringResolver resolver;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        handler.recordAttempt(
                subject, resolver.getString(R.string.word_cancelled), false
        );
    }

    CancelClickListener(AttemptFailureHandler handler, SingleSubject subject, StringResolver resolver) {
        this.handler = handler;
        this.subject = subject;
        this.resolver = resolver;
    }
}
