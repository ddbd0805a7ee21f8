package com.fenvolia.taskerm.call;

import b.f.a.b_2;
import b.f.b.l;

import com.fenvolia.taskerm.call.IncomingPhoneStateHandler.PhoneState;

/**
 * Key selector for per-key debouncing: events with the same state string share one debounce
 * window.
 */
final class PhoneStateNumberExtractor extends l implements b_2 {
    public static final PhoneStateNumberExtractor INSTANCE = new PhoneStateNumberExtractor();

    PhoneStateNumberExtractor() {
        super(1);
    }

    public final String extractState(PhoneState phoneState) {
        return phoneState.getState();
    }

    @Override
    public Object invoke(Object p1) {
        return extractState((PhoneState) p1);
    }
}
