/*
 * Holds the result list and AttemptResults shared with the biometric flow. It records each failure
 * by running an AttemptCheckAction through RxUtils.runOrFail with the same subject. The dialog
 * reference gives the check its attempt limit and its cancellation signal.
 */
package com.fenvolia.taskerm.util;

import com.fenvolia.taskerm.rx.RxUtils;

import java.util.ArrayList;

import io.reactivex.subjects.SingleSubject;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

final
class AttemptFailureHandler extends Lambda implements Function3 {
    final BiometricDialog.ActionBiometricDialog dialog;
    final ArrayList list;
    final AttemptResults attempts;

    /**
     * Auth errors, failed matches, help messages and negative-button presses all arrive here. The
     * recoverable flag marks entries that should not end the wait on their own.
     */
    public final void recordAttempt(SingleSubject subject, String message, boolean recoverable) {
        RxUtils.runOrFail(subject, new AttemptCheckAction(this, subject, message, recoverable));
    }

    @Override
    public Object invoke(Object p1, Object p2, Object p3) {
        recordAttempt((SingleSubject) p1, (String) p2, ((Boolean) p3).booleanValue());
        return Unit.INSTANCE;
    }

    AttemptFailureHandler(BiometricDialog.ActionBiometricDialog dialog, ArrayList list, AttemptResults attempts) {
        super(3);
        this.dialog = dialog;
        this.list = list;
        this.attempts = attempts;
    }
}
