/*
 * Rx predicate that keeps phone states for which hasIncomingNumber is false, feeding the debounced
 * no-number branch of observePhoneState.
 */
package com.fenvolia.taskerm.call;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

final class NoNumberFilter<T> implements Predicate<PhoneState> {
    public static final NoNumberFilter INSTANCE = new NoNumberFilter();

    NoNumberFilter() {
    }

    @Override
    public final boolean test(PhoneState it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return !it.hasIncomingNumber();
    }
}
