package com.fenvolia.taskerm.call;

import a.a.d.h;

import b.f.b.k;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

/**
 * Selects ringing events, which are then split by whether they carry a number.
 */
final class RingingFilter<T> implements h<PhoneState> {
    public static final RingingFilter INSTANCE = new RingingFilter();

    RingingFilter() {
    }

    @Override
    public final boolean a(PhoneState it) {
        k.b(it, "it");
        return it.isRinging();
    }
}
