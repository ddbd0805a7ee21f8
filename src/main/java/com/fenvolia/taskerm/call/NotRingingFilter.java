/*
 * Rx predicate that keeps every state other than ringing, which observePhoneState passes through
 * without waiting for a number.
 */
package com.fenvolia.taskerm.call;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

final class NotRingingFilter<T> implements Predicate<PhoneState> {
    public static final NotRingingFilter INSTANCE = new NotRingingFilter();

    NotRingingFilter() {
    }

    @Override
    public final boolean test(PhoneState it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return !it.isRinging();
    }
}
