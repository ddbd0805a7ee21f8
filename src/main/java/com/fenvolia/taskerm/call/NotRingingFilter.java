package com.fenvolia.taskerm.call;

import a.a.d.h;

import b.f.b.k;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

/**
 * Lets every state except ringing through with no waiting for a number.
 */
final class NotRingingFilter<T> implements h<PhoneState> {
    public static final NotRingingFilter INSTANCE = new NotRingingFilter();

    NotRingingFilter() {
    }

    @Override
    public final boolean a(PhoneState it) {
        k.b(it, "it");
        return !it.isRinging();
    }
}
