/*
 * Records one failed authentication attempt and decides whether that attempt ends the wait. It
 * appends the message to the handler's shared result list and compares the list size with the
 * dialog's attempt limit. It completes the shared SingleSubject with the handler's AttemptResults
 * when the limit is reached or when the failure is not recoverable.
 */
package com.fenvolia.taskerm.util;

import android.os.CancellationSignal;

import io.reactivex.subjects.SingleSubject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final
class AttemptCheckAction extends Lambda implements Function0 {
    final AttemptFailureHandler handler;
    final SingleSubject subject;
    final String message;
    final boolean recoverable;

    /**
     * Example with a limit of 3: after the third error is appended the size is 3, so the prompt's
     * signal is cancelled, an extra message is added and the subject completes. Before the limit,
     * only non-recoverable errors complete it.
     */
    private final void checkAttempts() {
        handler.list.add(new MessageError(message));
        if (handler.list.size() >= handler.dialog.getNumberOfAttempts()) {
            // Cancelling closes the system prompt, so it stops reporting attempts once the subject
            // has completed.
            final CancellationSignal cancellationSignal = handler.dialog.cancellationSignal;
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }

            handler.list.add(new MessageError("Exceeded number of attempts"));
            subject.onSuccess(handler.attempts);
        } else if (!recoverable) {
            // recoverable failures leave the prompt open for another attempt
            subject.onSuccess(handler.attempts);
        }
    }

    @Override
    public Object invoke() {
        checkAttempts();
        return Unit.INSTANCE;
    }

    AttemptCheckAction(AttemptFailureHandler handler, SingleSubject subject, String message, boolean recoverable) {
        super(0);
        this.handler = handler;
        this.subject = subject;
        this.message = message;
        this.recoverable = recoverable;
    }
}
