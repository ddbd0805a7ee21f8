/*
 * Last gate on the debounced numberless-ringing branch: it passes a state only while no numbered
 * ringing state has set the shared flag, and logs the decision.
 */
package com.fenvolia.taskerm.call;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

import net.ixletro.android.taskerm.Logger;

final class NoNumberResultFilter<T> implements Predicate<PhoneState> {
    final Ref.BooleanRef gotNumber;

    NoNumberResultFilter(Ref.BooleanRef gotNumber) {
        this.gotNumber = gotNumber;
    }

    @Override
    public final boolean test(PhoneState it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // The flag is read at test time, so a number that arrives during the one-second debounce
        // drops the numberless event.
        boolean noNumber = !this.gotNumber.element;
        Logger.debug("IncomingPhoneStateHandler", "No number result: " + noNumber);
        return noNumber;
    }
}
