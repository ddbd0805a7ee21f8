package com.fenvolia.taskerm.call;

import a.a.d.e_2;

import b.f.b.k;
import b.f.b.w;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

import net.ixletro.android.taskerm.Logger;

/**
 * Sets the got-number flag so the delayed numberless ringing event for the same call is dropped.
 */
final class NumberReceivedHandler<T> implements e_2<PhoneState> {
    final w.a_2 $gotNumber;

    NumberReceivedHandler(w.a_2 $gotNumber) {
        this.$gotNumber = $gotNumber;
    }

    @Override
    public void accept(PhoneState phoneState) {
        markNumberReceived(phoneState);
    }

    public final void markNumberReceived(PhoneState it) {
        k.b(it, "it");
        this.$gotNumber.a = true;
        Logger.debug("IncomingPhoneStateHandler", "Set Got Number");
    }
}
