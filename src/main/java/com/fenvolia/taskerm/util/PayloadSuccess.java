/*
 * Successful Result that carries a payload; the success flag itself comes from SuccessResult.
 */
package com.fenvolia.taskerm.util;

public final class PayloadSuccess<TPayload> extends SuccessResult {
    private final TPayload payload;

    public final TPayload getPayload() {
        return this.payload;
    }

    public PayloadSuccess(TPayload payload) {
        this.payload = payload;
    }
}
