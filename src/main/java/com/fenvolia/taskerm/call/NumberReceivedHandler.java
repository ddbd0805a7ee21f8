/*
 * Side effect on the numbered-ringing branch that sets the flag shared with NoNumberResultFilter
 * and ResetNumberFlagHandler, so a pending numberless event is dropped.
 */
package com.fenvolia.taskerm.call;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

import net.ixletro.android.taskerm.Logger;

final class NumberReceivedHandler<T> implements Consumer<PhoneState> {
    final Ref.BooleanRef gotNumber;

    NumberReceivedHandler(Ref.BooleanRef gotNumber) {
        this.gotNumber = gotNumber;
    }

    @Override
    public void accept(PhoneState phoneState) {
        markNumberReceived(phoneState);
    }

    public final void markNumberReceived(PhoneState it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // It only ever sets true; clearing is left to ResetNumberFlagHandler after the delay.
        this.gotNumber.element = true;
        Logger.debug("IncomingPhoneStateHandler", "Set Got Number");
    }
}
