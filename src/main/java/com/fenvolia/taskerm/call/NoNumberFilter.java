package com.fenvolia.taskerm.call;

import a.a.d.h;

import b.f.b.k;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

/**
 * Passes ringing events whose number is null or empty.
 */
final class NoNumberFilter<T> implements h<PhoneState> {
    public static final NoNumberFilter INSTANCE = new NoNumberFilter();

    NoNumberFilter() {
    }

    @Override
    public final boolean a(PhoneState it) {
        k.b(it, "it");
        return !it.hasIncomingNumber();
    }
}
