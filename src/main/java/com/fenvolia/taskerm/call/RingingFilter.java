/*
 * Rx predicate that keeps only ringing states; observePhoneState then splits these by whether a
 * number is present.
 */
package com.fenvolia.taskerm.call;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

final class RingingFilter<T> implements Predicate<PhoneState> {
    public static final RingingFilter INSTANCE = new RingingFilter();

    RingingFilter() {
    }

    @Override
    public final boolean test(PhoneState it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.isRinging();
    }
}
