/*
 * Completes the biometric wait on success by appending a SuccessResult to the shared list and
 * emitting the shared AttemptResults. The emitted value therefore carries every earlier failure
 * followed by the success. The work runs inside RxUtils.runOrFail on the same subject used for
 * failures.
 */
package com.fenvolia.taskerm.util;

import com.fenvolia.taskerm.rx.RxUtils;

import java.util.ArrayList;

import io.reactivex.subjects.SingleSubject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AttemptResultSubscriber extends Lambda implements Function1 {
    final ArrayList list;
    final AttemptResults attempts;

    public final void attachResult(final SingleSubject subject) {
        RxUtils.runOrFail(subject, new Function0() {
            @Override
            public Object invoke() {
                notifySuccess();
                return Unit.INSTANCE;
            }

            // The success is appended before onSuccess, so subscribers already see it in attempts
            // when they receive the value.
            private void notifySuccess() {
                list.add(new SuccessResult());
                subject.onSuccess(attempts);
            }

        });
    }

    @Override
    public Object invoke(Object p1) {
        attachResult((SingleSubject) p1);
        return Unit.INSTANCE;
    }

    AttemptResultSubscriber(ArrayList list, AttemptResults attempts) {
        super(1);
        this.list = list;
        this.attempts = attempts;
    }
}
