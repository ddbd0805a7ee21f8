package com.fenvolia.taskerm.call;

import a.a.k.b_2;

import b.f.b.l;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

/**
 * Lazily builds the publish subject that phone states are pushed into; created on first use.
 */
final class SubjectFactory extends l implements b.f.a.a_2 {
    public static final SubjectFactory INSTANCE = new SubjectFactory();

    SubjectFactory() {
        super(0);
    }

    public final b_2<PhoneState> createSubject() {
        return b_2.j();
    }

    @Override
    public Object invoke() {
        return createSubject();
    }
}
