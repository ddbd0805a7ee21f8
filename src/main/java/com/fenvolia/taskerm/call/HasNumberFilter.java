/*
 * Rx predicate that keeps only phone states whose incoming number is present; observePhoneState
 * uses the shared instance to pick the numbered ringing branch.
 */
package com.fenvolia.taskerm.call;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

final class HasNumberFilter<T> implements Predicate<PhoneState> {
    public static final HasNumberFilter INSTANCE = new HasNumberFilter();

    HasNumberFilter() {
    }

    @Override
    public final boolean test(PhoneState it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.hasIncomingNumber();
    }
}
