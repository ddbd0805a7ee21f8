/*
 * Key function for the per-key throttle in observePhoneState; it returns the state string, so
 * throttling groups events by state.
 */
package com.fenvolia.taskerm.call;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

final class PhoneStateNumberExtractor extends Lambda implements Function1 {
    public static final PhoneStateNumberExtractor INSTANCE = new PhoneStateNumberExtractor();

    PhoneStateNumberExtractor() {
        super(1);
    }

    public final String extractState(PhoneState phoneState) {
        return phoneState.getState();
    }

    @Override
    public Object invoke(Object p1) {
        // An argument that is not a PhoneState fails the cast with ClassCastException.
        return extractState((PhoneState) p1);
    }
}
