package com.fenvolia.taskerm.retrofit;

import java.util.concurrent.TimeUnit;

/**
 * Pairs a duration with its TimeUnit for OkHttp's callTimeout. The amount is not range-checked
 * here, and OkHttp rejects negative values.
 */
public final class Timeout {
    private final long amount;
    private final TimeUnit unit;

    public Timeout(long amount, TimeUnit timeUnit) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(timeUnit, "timeUnit");
        this.amount = amount;
        this.unit = timeUnit;
    }

    public final long getAmount() {
        return this.amount;
    }

    public final TimeUnit getUnit() {
        return this.unit;
    }
}
