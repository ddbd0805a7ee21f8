/*
 * Factory passed to the Lazy in IncomingPhoneStateHandler; invoking it creates the PublishSubject
 * that phone states are published on.
 */
package com.fenvolia.taskerm.call;

import io.reactivex.subjects.PublishSubject;

import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

final class SubjectFactory extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final SubjectFactory INSTANCE = new SubjectFactory();

    SubjectFactory() {
        super(0);
    }

    public final PublishSubject<PhoneState> createSubject() {
        // Each call returns a new subject, and the Lazy calls it once per handler.
        return PublishSubject.create();
    }

    @Override
    public Object invoke() {
        return createSubject();
    }
}
