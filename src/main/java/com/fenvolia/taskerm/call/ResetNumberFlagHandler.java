/*
 * Runs on the three-second-delayed copy of the phone-state stream and clears the shared number
 * flag after a ringing state, readying it for the next call.
 */
package com.fenvolia.taskerm.call;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

import net.ixletro.android.taskerm.Logger;

final class ResetNumberFlagHandler<T> implements Consumer<PhoneState> {
    final Ref.BooleanRef gotNumber;

    ResetNumberFlagHandler(Ref.BooleanRef gotNumber) {
        this.gotNumber = gotNumber;
    }

    @Override
    public void accept(PhoneState phoneState) {
        resetNumberFlag(phoneState);
    }

    public final void resetNumberFlag(PhoneState it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Idle and off-hook states leave the flag as it is, so only ringing events reset it.
        if (it.isRinging()) {
            this.gotNumber.element = false;
            Logger.debug("IncomingPhoneStateHandler", "Reset Got Number");
        }
    }
}
