package com.fenvolia.taskerm.call;

import a.a.d.h;

import b.f.b.k;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

/**
 * Passes ringing events that carry a non-empty incoming number.
 */
final class HasNumberFilter<T> implements h<PhoneState> {
    public static final HasNumberFilter INSTANCE = new HasNumberFilter();

    HasNumberFilter() {
    }

    @Override
    public final boolean a(PhoneState it) {
        k.b(it, "it");
        return it.hasIncomingNumber();
    }
}
