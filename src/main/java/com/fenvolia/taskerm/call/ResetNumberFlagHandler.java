package com.fenvolia.taskerm.call;

import a.a.d.e_2;

import b.f.b.k;
import b.f.b.w;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

import net.ixletro.android.taskerm.Logger;

/**
 * Clears the got-number flag once a ringing event has passed through the delayed stream.
 */
final class ResetNumberFlagHandler<T> implements e_2<PhoneState> {
    final w.a_2 $gotNumber;

    ResetNumberFlagHandler(w.a_2 $gotNumber) {
        this.$gotNumber = $gotNumber;
    }

    @Override
    public void accept(PhoneState phoneState) {
        resetNumberFlag(phoneState);
    }

    public final void resetNumberFlag(PhoneState it) {
        k.b(it, "it");
        // Non-ringing events leave the flag alone, since only ringing sets it.
        if (it.isRinging()) {
            this.$gotNumber.a = false;
            Logger.debug("IncomingPhoneStateHandler", "Reset Got Number");
        }
    }
}
