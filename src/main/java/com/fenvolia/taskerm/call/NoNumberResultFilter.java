package com.fenvolia.taskerm.call;

import a.a.d.h;

import b.f.b.k;
import b.f.b.w;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

import net.ixletro.android.taskerm.Logger;

/**
 * Drops a numberless ringing event when a numbered one was already seen for the same call.
 */
final class NoNumberResultFilter<T> implements h<PhoneState> {
    final w.a_2 $gotNumber;

    NoNumberResultFilter(w.a_2 $gotNumber) {
        this.$gotNumber = $gotNumber;
    }

    @Override
    public final boolean a(PhoneState it) {
        k.b(it, "it");
        boolean noNumber = !this.$gotNumber.a;
        Logger.debug("IncomingPhoneStateHandler", "No number result: " + noNumber);
        return noNumber;
    }
}
